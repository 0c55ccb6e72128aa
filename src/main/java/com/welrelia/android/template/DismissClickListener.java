/*
 * Button handler made by NotificationBuilder.addButton: it dismisses the builder's current dialog
 * first, then runs the button's task.
 */
package com.welrelia.android.template;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final NotificationBuilder builder;
    final Runnable action;

    DismissClickListener(NotificationBuilder builder, Runnable action) {
        this.builder = builder;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        this.builder.dialog.dismiss();
        this.action.run();
    }
}
