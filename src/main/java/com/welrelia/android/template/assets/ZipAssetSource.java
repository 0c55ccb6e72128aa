/*
 * Serves assets from one zip file read through ZipResourceFile. It provides listing, streams and
 * file descriptors, so the base class's media, matching and image methods work on its entries.
 */
package com.welrelia.android.template.assets;

import android.content.res.AssetFileDescriptor;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;
import java.io.InputStream;

public final class ZipAssetSource extends AssetSource {
	ZipResourceFile zipFile;
	String zipPath;
	
	public ZipAssetSource(String path) throws IOException {
		zipFile = new ZipResourceFile(path);
		zipPath = path;
	}
	
	@Override
	protected final AssetFileDescriptor openAssetFd(String fn) throws IOException {
		AssetFileDescriptor ffd;
		try {
			ffd = zipFile.getAssetFileDescriptor(fn);
		} catch (NullPointerException err) {
			throw new IOException(fn+" zip error");
		}
		return ffd;
	}
	
	@Override
	protected final String[] listAssets() throws IOException {
		ZipResourceFile.ZipEntryRO[] ents;
		try {
			ents = zipFile.getAllEntries();
		} catch (NullPointerException err) {
			throw new IOException("zip error");
		}
		String[] ret = new String[ents.length];
		for (int i = 0; i < ents.length; i++) {
			// These entry names are the text that listMatching's regex must fully match.
			ret[i] = ents[i].mFileName;
		}
		return ret;
	}
	
	@Override
	public final InputStream openStream(String fn) throws IOException {
		InputStream zin;
		try {
			zin = zipFile.getInputStream(fn);
		} catch (NullPointerException err) {
			throw new IOException(fn+" zip error");
		}
		return zin;
	}
	
	@Override
	public final boolean exists(String fn) {
		boolean ret = false;
		ZipResourceFile.ZipEntryRO[] ents;
		try {
			ents = zipFile.getAllEntries();
		} catch (NullPointerException err) {
			return false;
		}
		// Scans every entry on each call and compares names exactly, case included; a zip read
		// failure counts as absent.
		for (int i = 0; i < ents.length; i++) {
			if (ents[i].mFileName.equals(fn)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
