/*
 * Inflates the audio panel layout and keeps references to its views, with setters that fill in the
 * text, the cover and the playback state. Text changes and the preview icon are applied through
 * TextUpdater and ViewStateUpdater, which are posted with runOnUiThread. The getters hand out the
 * buy and preview buttons so that callers can attach their own handling.
 */
package com.welrelia.android.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelia.android.antistresslite.R;

/**
 * The audio menu's detail panel: cover, texts, the preview button and the buy button. Text and
 * state changes are posted to the UI thread, so the player thread may call them.
 */
public final class ViewHolder extends InflatedLayout {
    TextView title;
    TextView subtitle;
    TextView body;
    TextView footer;
    View previewButton;
    View loadingView;
    private ImageView cover;
    private Button buyButton;
    /**
     * Starts as play, so a getPlaybackState call made before any setPlaybackState reports play.
     */
    private PlaybackState playbackState = PlaybackState.play;

    public ViewHolder(Activity activity) {
        super(activity, R.layout.audiopanel);
        this.title = (TextView) layout.findViewById(R.id.audioItemTitle);
        this.subtitle = (TextView) layout.findViewById(R.id.audioItemSubtitle);
        this.body = (TextView) layout.findViewById(R.id.audioItemBody);
        this.footer = (TextView) layout.findViewById(R.id.audioItemFooter);
        this.previewButton = layout.findViewById(R.id.audioItemPlay);
        this.loadingView = layout.findViewById(R.id.audioItemLoading);
        this.cover = (ImageView) layout.findViewById(R.id.audioItemCover);
        this.buyButton = (Button) layout.findViewById(R.id.audioItemBuy);
    }

    /**
     * Title, duration as subtitle, description as body, price as footer.
     */
    public final void setDetails(String title, String description, String price, String duration) {
        ((Activity) context).runOnUiThread(new TextUpdater(this, title, duration, description, price));
    }

    /**
     * Unlike the other setters, this one changes the view directly, so it must be called on the UI
     * thread.
     */
    public final void setCover(Bitmap bitmap) {
        this.cover.setImageBitmap(bitmap);
    }

    public final PlaybackState getPlaybackState() {
        return playbackState;
    }

    /**
     * The preview button shows pause while playing (stop), play otherwise.
     */
    public final void setPlaybackState(PlaybackState state) {
        // The state is stored on the caller's thread before the icon update is posted, so
        // getPlaybackState already reports the new state while the old icon may still show.
        this.playbackState = state;
        // Only stop maps to the pause drawable; play and every other state show the play drawable.
        int res = state == PlaybackState.stop ? R.drawable.movie_pause : R.drawable.movie_play;
        ((Activity) context).runOnUiThread(new ViewStateUpdater(this, res, state));
    }

    /**
     * The panel attaches no listener to the buy button; callers get it here and wire it
     * themselves.
     */
    public final Button getButton() {
        return buyButton;
    }

    public final View getPreviewButton() {
        return previewButton;
    }
}
