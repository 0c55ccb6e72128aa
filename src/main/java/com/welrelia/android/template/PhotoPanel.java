/*
 * An inflated panel holding a photo view, a transparent WebView and an optional button. The button
 * toggles the WebView through PhotoToggleListener, and callers set the bitmap and the photo's
 * click handler.
 */
package com.welrelia.android.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welrelia.android.antistresslite.R;

public final class PhotoPanel extends InflatedLayout {
    WebView webView;
    private ImageView photoView;
    private ImageButton toggleButton;

    public PhotoPanel(Context context) {
        super(context, R.layout.photolayout);
        this.photoView = (ImageView) this.layout.findViewById(R.id.photoView);
        this.webView = (WebView) this.layout.findViewById(R.id.webView);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.toggleButton = (ImageButton) this.layout.findViewById(R.id.button);
        // The layout may lack the button, so the toggle is wired only when the button is found.
        if (this.toggleButton != null) {
            this.toggleButton.setOnClickListener(new PhotoToggleListener(this));
        }
        // Stores the context in the inherited field after the views are wired.
        this.context = context;
    }

    public final void setImage(Bitmap bitmap) {
        this.photoView.setImageBitmap(bitmap);
    }

    public final void setPhotoClickListener(View.OnClickListener listener) {
        this.photoView.setOnClickListener(listener);
    }
}
