/*
 * Chains several AssetSource objects and asks them in the order they were added, returning the
 * first success, while listMatching merges every source's results. With no sources, lookups give
 * null, false or an empty array.
 */
package com.welrelia.android.template.assets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class CompositeAssetSource extends AssetSource {
	/**
	 * Raw list of AssetSource searched front to back, so earlier sources take priority.
	 */
	ArrayList sources = new ArrayList();
	
	public final void addSource(AssetSource source) {
		sources.add(source);
	}

	@Override
	public final boolean setMediaPlayerDataSource(String fn, MediaPlayer player) {
		boolean ok = false;
		for (Iterator it=sources.iterator();it.hasNext();) {
			AssetSource source = (AssetSource) it.next();
			ok = source.setMediaPlayerDataSource(fn, player);
			if (ok) break;
		}
		return ok;
	}

	@Override
	public final InputStream openStream(String fn) throws IOException {
		InputStream ret = null;
		for (Iterator it=sources.iterator();it.hasNext();) {
			AssetSource source = (AssetSource) it.next();
			// An IOException from any source ends the search and propagates, so a source whose
			// openStream always throws, like ResourceAssetSource, hides every source after it.
			ret = source.openStream(fn);
			if (ret != null) break;
		}
		return ret;
	}
	
	@Override
	public final String[] listMatching(String regex) {
		ArrayList buffer = new ArrayList();
		for (Iterator it=sources.iterator();it.hasNext();) {
			AssetSource source = (AssetSource) it.next();
			String[] fns = source.listMatching(regex);
			for (int i = 0; i < fns.length; i++) {
				// Drops names already seen and keeps first-seen order; contains is a linear scan,
				// so cost grows with the square of the result count.
				if (!buffer.contains(fns[i])) {
					buffer.add(fns[i]);
				}
			}
		}
		String[] ret = new String[buffer.size()];
		buffer.toArray(ret);
		return ret;
	}
	
	@Override
	public final Bitmap loadBitmap(String fn) {
		Bitmap ret = null;
		for (Iterator it=sources.iterator();it.hasNext();) {
			AssetSource source = (AssetSource) it.next();
			// A null result, including the base loader's null on IOException, moves the search on
			// to the next source.
			ret = source.loadBitmap(fn);
			if (ret != null) break;
		}
		return ret;
	}
	
	@Override
	public final Drawable loadDrawable(String fn) {
		Drawable ret = null;
		for (Iterator it=sources.iterator();it.hasNext();) {
			AssetSource source = (AssetSource) it.next();
			ret = source.loadDrawable(fn);
			if (ret != null) break;
		}
		return ret;
	}

	@Override
	public final boolean exists(String fn) {
		boolean ret = false;
		for (Iterator it=sources.iterator();it.hasNext();) {
			AssetSource source = (AssetSource) it.next();
			ret = source.exists(fn);
			if (ret) break;
		}
		return ret;
	}
}
