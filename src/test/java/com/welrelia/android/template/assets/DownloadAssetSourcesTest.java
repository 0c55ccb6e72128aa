/*
 * Checks the asset sources LicenseManager builds from the expansion folder. The composite source
 * serves entries from the expansion zip first, and for images falls back to the app's drawables.
 * Expansions count as usable only when the listed file exists at its listed size. ExpansionFixture
 * writes the zip and reports the listed name and size; loadExpansions follows the folder when
 * asked to reload and keeps the earlier sources otherwise.
 */
package com.welrelia.android.template.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.google.android.vending.expansion.downloader.Helpers;
import com.welrelia.android.template.ExpansionFixture;
import com.welrelia.android.template.LicenseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadAssetSourcesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A blank ARGB bitmap compressed to PNG, so decoding it gives back exactly w by h.
	 */
	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		// Closes the caller's stream after reading it fully.
		try (InputStream s = in) {
			return s.readAllBytes();
		}
	}

	@Test
	public void compositeSourceServesTheZipThenTheDrawables() throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		entries.put("relax.dat", "audio-bytes".getBytes("UTF-8"));
		entries.put("sea.dat", "more-audio".getBytes("UTF-8"));
		entries.put("photo1.png", png(12, 7));
		entries.put("intro.mp4", "MOVIE-DATA".getBytes("UTF-8"));
		File zip = ExpansionFixture.install(context, entries);
		// listedFile gives the listed name at index 0 and its size as text at index 1; the
		// installed zip must match that size.
		assertEquals(Long.parseLong(ExpansionFixture.listedFile(context)[1]), zip.length());
		assertTrue(LicenseManager.getExpansionsOk());
		AssetSource assets = LicenseManager.getExpansions();

		assertArrayEquals(entries.get("relax.dat"), readAll(assets.openStream("relax.dat")));
		Bitmap photo = assets.loadBitmap("photo1.png");
		assertEquals(12, photo.getWidth());
		assertEquals(7, photo.getHeight());
		assertNotNull(assets.loadDrawable("photo1.png"));
		// Returns the regex's captured part of each matching name, so "relax.dat" yields "relax";
		// the order is not fixed, hence the sort.
		String[] audio = assets.listMatching("(.*)\\.dat");
		Arrays.sort(audio);
		assertArrayEquals(new String[] {"relax", "sea"}, audio);
		assertTrue(assets.exists("intro.mp4"));
		assertFalse(assets.exists("missing.mp4"));

		// the player gets a descriptor of the zip file itself, at the stored entry's bytes
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				ByteBuffer head = ByteBuffer.allocate(10);
				new FileInputStream(fd).getChannel().read(head, offset);
				return new String(head.array(), "UTF-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MOVIE-DATA"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertTrue(assets.setMediaPlayerDataSource("intro.mp4", new MediaPlayer()));
		// A missing name returns false rather than throwing.
		assertFalse(assets.setMediaPlayerDataSource("missing.mp4", new MediaPlayer()));

		// names the zip lacks fall back to the APK's drawables; streams have no fallback
		assertNotNull(assets.loadDrawable("no_image.png"));
		assertNull(assets.loadDrawable("missing.png"));
		// Streams have no drawable fallback, so a missing name throws IOException.
		try {
			assets.openStream("missing.dat");
			fail("a name in no source opens nothing");
		} catch (IOException expected) {
		}
	}

	@Test
	public void expansionsAreOkOnlyWithTheListedFileAtItsListedSize() throws Exception {
		String name = ExpansionFixture.listedFile(context)[0];
		// nothing downloaded: the error flag is up, and only the drawables serve
		assertTrue(LicenseManager.loadExpansions(context, true));
		assertFalse(LicenseManager.getExpansionsOk());
		assertNotNull(LicenseManager.getExpansions().loadDrawable("no_image.png"));
		assertFalse(LicenseManager.getExpansions().exists("relax.dat"));

		// a file of another size (a partial download) is not opened
		File file = new File(Helpers.generateSaveFileName(context, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(ExpansionFixture.zip(Map.of("relax.dat", new byte[3]), 4096));
		}
		assertTrue(LicenseManager.loadExpansions(context, true));
		assertFalse(LicenseManager.getExpansionsOk());
		// The wrong-size file is left on disk, only ignored.
		assertTrue(file.exists());

		Map<String, byte[]> entries = Map.of("relax.dat", new byte[3]);
		ExpansionFixture.install(context, entries);
		// Installing the file at its listed size raises the ok flag without a separate load call
		// here.
		assertTrue(LicenseManager.getExpansionsOk());
		// without reload the earlier sources stay, with reload they follow the folder
		file.delete();
		// Without reload the call returns false, and the sources loaded earlier still answer for
		// relax.dat even though the file is gone.
		assertFalse(LicenseManager.loadExpansions(context, false));
		assertTrue(LicenseManager.getExpansions().exists("relax.dat"));
		assertTrue(LicenseManager.loadExpansions(context, true));
		assertFalse(LicenseManager.getExpansions().exists("relax.dat"));
	}
}
