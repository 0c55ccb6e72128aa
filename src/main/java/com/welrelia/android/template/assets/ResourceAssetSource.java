/*
 * Serves images from the app's drawable resources by name. Only loadBitmap and loadDrawable do
 * anything; the other operations report nothing found, return an empty list or throw.
 */
package com.welrelia.android.template.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceAssetSource extends AssetSource {
	Context context;
	
	public ResourceAssetSource(Context context) {
		this.context = context;
	}
	
	private int getResourceId(String fn) {
		// Each extension is removed wherever it appears, so "bg.png" becomes "bg". The result is
		// looked up as a drawable under a fixed package name, and 0 means no match.
		fn = fn.replace(".png", "");
		fn = fn.replace(".dat", "");
		fn = fn.replace(".jpg", "");
		return this.context.getResources().getIdentifier(fn, "drawable", "com.welrelia.android.antistresslite");
	}

	@Override
	public final boolean setMediaPlayerDataSource(String fn, MediaPlayer player) {
		return false;
	}

	@Override
	public final InputStream openStream(String fn) throws IOException {
		throw new IOException("not supported");
	}
	
	@Override
	public final String[] listMatching(String regex) {
		return new String[0];
	}
	
	@Override
	public final Bitmap loadBitmap(String fn) {
		final int id = this.getResourceId(fn);
		return BitmapFactory.decodeResource(this.context.getResources(), id);
	}

	@Override
	public final Drawable loadDrawable(String fn) {
		final int id = this.getResourceId(fn);
		// Id 0 from getIdentifier means no such resource, so null is returned instead of calling
		// getDrawable.
		return id == 0 ? null : this.context.getResources().getDrawable(id);
	}

	@Override
	public final boolean exists(String fn) {
		return false;
	}
}
