/*
 * Builds the expansion zip for tests and writes it where the app expects a finished download.
 * install reads the name and size from the first row of the urls asset. zip builds the archive
 * twice, first with an empty padding entry and then with the padding that makes the length exact.
 * Every entry is written STORED with its size and CRC, so its bytes sit uncompressed in the file.
 * install then calls LicenseManager.loadExpansions, so the app reads the new file.
 */
package com.welrelia.android.template;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test data: the expansion zip that antistresslite.urls lists, built from the test's entries and put in
 * the save folder, as a finished download leaves it.
 */
public final class ExpansionFixture {
	/** Name of the entry that pads the zip to the listed size. */
	public static final String PADDING = ".padding";

	/** The listed file's name and size, from the first row "x,<name>,<size>" of antistresslite.urls. */
	public static String[] listedFile(Context context) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("antistresslite.urls"), "UTF-8"))) {
			// Only the first line is read; the name and size are its second and third
			// comma-separated fields.
			String[] fields = in.readLine().split(",");
			return new String[] {fields[1], fields[2]};
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes the entries (in the map's order) STORED, so each gives a file descriptor, padded to exactly
	 * the listed size, at Helpers.generateSaveFileName for the listed file, then reloads the expansions.
	 */
	public static File install(Context context, Map<String, byte[]> entries) {
		String[] listed = listedFile(context);
		File file = new File(Helpers.generateSaveFileName(context, listed[0]));
		try {
			// The save folder may not exist yet in a fresh test environment.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(zip(entries, Long.parseLong(listed[1])));
			}
			// The expansions are reloaded after the file is closed, so loading sees the complete
			// zip.
			LicenseManager.loadExpansions(context, true);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/** The zip's bytes, with a stored padding entry sized so that the whole zip has exactly size bytes. */
	public static byte[] zip(Map<String, byte[]> entries, long size) throws IOException {
		// The first pass measures the archive with an empty padding entry. The headers of a stored
		// entry do not grow with its data, so the difference is exactly the padding needed. For
		// example, entries that zip to 900 bytes with a listed size of 1000 get 100 padding bytes.
		byte[] bytes = zip(entries, new byte[0]);
		int padding = (int) (size - bytes.length);
		if (padding < 0)
			throw new IllegalArgumentException("entries exceed the listed size " + size);
		bytes = zip(entries, new byte[padding]);
		// Rebuilding with the padding must hit the size exactly; any other result stops the test
		// here instead of leaving a wrong file.
		if (bytes.length != size)
			throw new IllegalStateException("zip of " + bytes.length + " bytes, not " + size);
		return bytes;
	}

	/**
	 * The padding entry is always written last, after the entries in the map's iteration order.
	 */
	private static byte[] zip(Map<String, byte[]> entries, byte[] padding) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet())
				putStored(zip, e.getKey(), e.getValue());
			putStored(zip, PADDING, padding);
		}
		return buf.toByteArray();
	}

	private static void putStored(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		// A STORED entry needs its size, compressed size and CRC set before putNextEntry, or
		// ZipOutputStream throws a ZipException.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		entry.setCompressedSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setCrc(crc.getValue());
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}

	/** A PNG of the given size, for images in the zip. */
	static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The only thing that varies is the size, so tests can tell which image is shown from the
		// bitmap's width.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
