/*
 * A dialog with a title, a transparent WebView for the message, a progress bar and a row for
 * buttons, all taken from the notification layout. NotificationBuilder fills the package-visible
 * views.
 */
package com.welrelia.android.template;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrelia.android.antistresslite.R;

public final class NotificationDialog extends Dialog {
    TextView titleView;
    WebView webView;
    LinearLayout buttonLayout;
    private ProgressBar progressBar;

    private NotificationDialog(Context context) {
        // Uses the ThemeNotif style instead of the default dialog theme.
        super(context, R.style.ThemeNotif);
        // FEATURE_NO_TITLE must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification);
        this.titleView = (TextView) findViewById(R.id.notifTitle);
        this.webView = (WebView) findViewById(R.id.notifWebView);
        // Transparent, so the dialog's themed background shows behind the HTML.
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.buttonLayout = (LinearLayout) findViewById(R.id.notifButtonLayout);
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    NotificationDialog(Context context, byte b) {
        this(context);
    }

    public final void setProgressVisible(boolean visible) {
        // Hides with INVISIBLE, so the bar keeps its space and the layout does not shift.
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
