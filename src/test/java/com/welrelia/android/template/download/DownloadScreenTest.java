package com.welrelia.android.template.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welrelia.android.antistresslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main thread's messages until cond holds; the service works on threads of its own. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/**
	 * Robolectric neither creates nor binds services: the test builds the app's downloader service,
	 * lets the screen bind to it, starts the screen, and hands the service the start it asked for.
	 */
	DownloaderActivity startScreen() {
		ZipExpansionDownloaderService service = Robolectric.buildService(ZipExpansionDownloaderService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZipExpansionDownloaderService.class), service.onBind(null));
		DownloaderActivity activity = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ZipExpansionDownloaderService.class.getName(), start.getComponent().getClassName());
		service.onStartCommand(start, 0, 1);
		return activity;
	}

	static String text(DownloaderActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void plainStartEndsRefusedByTheLicenceCheck() throws Exception {
		DownloaderActivity activity = startScreen();
		String refused = app.getString(R.string.state_failed_unlicensed);
		waitFor(() -> text(activity, R.id.statusText).equals(refused));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
	}
}
