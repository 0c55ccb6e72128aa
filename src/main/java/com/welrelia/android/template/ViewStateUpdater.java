/*
 * A Runnable that sets the preview button's background and shows the loading view only while the
 * state is loading. It is meant to run on the thread that owns the views.
 */
package com.welrelia.android.template;

import android.view.View;

final class ViewStateUpdater implements Runnable {
    final ViewHolder holder;
    final int backgroundRes;
    final PlaybackState state;

    ViewStateUpdater(ViewHolder holder, int backgroundRes, PlaybackState state) {
        this.holder = holder;
        this.backgroundRes = backgroundRes;
        this.state = state;
    }

    @Override
    public final void run() {
        boolean loading = true;
        this.holder.previewButton.setBackgroundResource(this.backgroundRes);
        if (!this.state.equals(PlaybackState.loading)) {
            loading = false;
        }
        // INVISIBLE keeps the loading view's space in the layout.
        this.holder.loadingView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }
}
