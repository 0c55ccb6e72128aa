/*
 * A Runnable that copies four captured strings into the title, subtitle, body and footer views of
 * a ViewHolder. Text computed elsewhere can then be applied on the thread that owns those views.
 */
package com.welrelia.android.template;

final class TextUpdater implements Runnable {
    final ViewHolder holder;
    final String title;
    final String subtitle;
    final String body;
    final String footer;

    TextUpdater(ViewHolder holder, String title, String subtitle, String body, String footer) {
        this.holder = holder;
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
        this.footer = footer;
    }

    @Override
    public final void run() {
        this.holder.title.setText(this.title);
        this.holder.subtitle.setText(this.subtitle);
        this.holder.body.setText(this.body);
        this.holder.footer.setText(this.footer);
    }
}
