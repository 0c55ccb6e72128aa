package com.welrelia.android.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrelia.android.antistresslite.R;
import com.welrelia.android.resources.IdResources;
import com.welrelia.android.resources.LayoutResources;

/**
 * A panel with a photo, a transparent WebView over it, and an optional button that toggles the
 * WebView.
 */
public final class PhotoPanel extends InflatedLayout {
    WebView webView;
    private ImageView photoView;
    private ImageButton toggleButton;

    public PhotoPanel(Context context) {
        super(context, R.layout.photolayout);
        LayoutResources layoutResources = SharedResources.defaultTheme;
        LinearLayout linearLayout = this.layout;
        IdResources idResources = SharedResources.uiStrings;
        this.photoView = (ImageView) linearLayout.findViewById(R.id.photoView);
        linearLayout = this.layout;
        idResources = SharedResources.uiStrings;
        this.webView = (WebView) linearLayout.findViewById(R.id.webView);
        // The transparent background keeps the photo visible under the web text.
        this.webView.setBackgroundColor(0);
        linearLayout = this.layout;
        idResources = SharedResources.uiStrings;
        this.toggleButton = (ImageButton) linearLayout.findViewById(R.id.button);
        // The layout may lack the button. Without it, the WebView keeps its initial visibility.
        if (this.toggleButton != null) {
            this.toggleButton.setOnClickListener(new PhotoToggleListener(this));
        }
        this.context = context;
    }

    public final void setImage(Bitmap bitmap) {
        this.photoView.setImageBitmap(bitmap);
    }

    /**
     * Replaces any earlier click listener on the photo.
     */
    public final void setPhotoClickListener(View.OnClickListener listener) {
        this.photoView.setOnClickListener(listener);
    }
}
