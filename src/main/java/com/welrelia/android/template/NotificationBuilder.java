/*
 * Collects a title, an HTML message, buttons and a progress flag; create() then builds and shows a
 * NotificationDialog from them. The dialog is kept in a field so that button listeners can dismiss
 * it. Progress changes made after create() also reach the shown dialog through it.
 */
package com.welrelia.android.template;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class NotificationBuilder {
    NotificationDialog dialog;
    private String title;
    private String message;
    private Context context;
    private List buttons;
    private boolean progressVisible;

    public NotificationBuilder(Context context) {
        this.context = context;
        this.buttons = new ArrayList();
    }

    public final NotificationDialog create() {
        this.dialog = new NotificationDialog(this.context, (byte) 0);
        this.dialog.titleView.setText(this.title);
        // The message is placed unescaped inside the HTML body, so markup in it is rendered. The
        // inline style sets white paragraph text and a link colour, and about:blank is the base
        // for relative links.
        this.dialog.webView.loadDataWithBaseURL("about:blank", "<html><head><style>\np { color:white; font-size:1em; }\na { color:#B4D584; }\n</style></head><body>" + this.message + "</body></html>", "text/html", "UTF-8", null);
        for (Button button : (List<Button>) this.buttons) {
            this.dialog.buttonLayout.addView(button);
        }
        this.dialog.show();
        // Progress is applied after show(), from the flag remembered by setProgressVisible.
        this.dialog.setProgressVisible(this.progressVisible);
        return this.dialog;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each button dismisses the dialog, then runs onDismissTask. Buttons must
     * be added before create().
     */
    public final void addButton(String buttonTitle, Runnable onDismissTask) {
        Button button = new Button(this.context);
        button.setText(buttonTitle);
        button.setOnClickListener(new DismissClickListener(this, onDismissTask));
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.buttons.add(button);
    }

    public final void setProgressVisible(boolean visible) {
        if (this.dialog != null) {
            this.dialog.setProgressVisible(visible);
        }
        // Remembered even before create(), so the next dialog starts with this setting.
        this.progressVisible = visible;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
