/*
 * Base for places that serve named assets. Subclasses supply openStream and exists, and may
 * override openAssetFd and listAssets, which the shared methods build on. setMediaPlayerDataSource
 * uses openAssetFd, listMatching uses listAssets, and loadBitmap and loadDrawable read through
 * openStream. Each turns failures into false, null or an empty array.
 */
package com.welrelia.android.template.assets;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AssetSource {
	/**
	 * The default throws IllegalArgumentException, which setMediaPlayerDataSource catches and
	 * turns into false.
	 */
	protected AssetFileDescriptor openAssetFd(String fn) throws IOException {
		throw new IllegalArgumentException("not implemented");
	}
	
	public boolean setMediaPlayerDataSource(String fn, MediaPlayer player) {
		boolean ok = false;
		try {
			AssetFileDescriptor ffd = openAssetFd(fn);
			if (ffd != null) {
				FileDescriptor fd = ffd.getFileDescriptor();
				long foff = ffd.getStartOffset();
				long flength = ffd.getLength();
				// Offset and length limit playback to this asset's byte range inside the file
				// behind the descriptor, such as one entry of an archive.
				player.setDataSource(fd, foff, flength);
				ffd.close();
				ok = true;
			}
		} catch (Exception err) {
			Log.v("SB", "populateMediaPlayerDataSourceForName " + fn, err);
		}
		return ok;
	}
	
	protected String[] listAssets() throws IOException {
		throw new IllegalArgumentException("not implemented");
	}
	
	public abstract InputStream openStream(String fn) throws IOException;
	
	/**
	 * Returns group 1 of each name that fully matches regex, so regex needs a capturing group; for
	 * example "img/(.*)\\.png" turns "img/sky.png" into "sky". An IOException gives an empty
	 * array, but the default IllegalArgumentException from listAssets is not caught.
	 */
	public String[] listMatching(String regex) {
		String[] srcfns;
		try {
		 Vector buf = new Vector();
		 String[] fns = listAssets();
		 final Pattern pattern = Pattern.compile(regex);
		 for (int i = 0; i < fns.length; i++) {
			Matcher m = pattern.matcher(fns[i]);
			if (m.matches()) {
				buf.add(m.group(1));
			} 
		 } 
		 srcfns = new String[buf.size()];
		 buf.copyInto(srcfns);
		} catch (IOException err) {
			srcfns = new String[0]; 
		}
		return srcfns;
	}
	
	public Bitmap loadBitmap(String fn) {
		Bitmap frame;
		try {
			InputStream in = this.openStream(fn);
			try {
				frame = BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even if decoding throws; an IOException from opening or
				// closing yields null.
				if (in != null) in.close();
			}
		} catch (IOException e) {
			Log.d("DP", "bitmap error", e);
			frame = null;
		}
		return frame;
	}
	
	public Drawable loadDrawable(String fn) {
		Drawable dr;
		try {
			InputStream in = this.openStream(fn);
			try {
				dr = Drawable.createFromStream(in, fn);
			} finally {
				if (in != null) in.close();
			}
		} catch (IOException err) {
			Log.v("SB", "Asset not found "+fn, err);
			dr = null;
		}
		return dr;
	}
	
	public abstract boolean exists(String fn);
}
