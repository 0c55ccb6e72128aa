/*
 * Robolectric tests of DownloaderActivity with ZipExpansionDownloaderService behind it.
 * startScreen builds the service by hand, registers its binder for the screen's bind, and passes
 * it the start intent the screen issued. licensedZip arranges a licensed download: it builds a zip
 * from the listing's name and number, serves it from a local HttpServer, and records it with
 * DownloaderService. The server keeps every Range header and can stall halfway behind a latch, so
 * tests can pause mid-transfer and then check the resumed request. waitFor pumps the main looper
 * while the service works on its own threads.
 */
package com.welrelia.android.template.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.sun.net.httpserver.HttpServer;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.ExpansionFixture;
import com.welrelia.android.template.LicenseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private ActivityController<DownloaderActivity> screen;
	/** The Range header of each request, or "" for none. */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	/** The server holds back what follows the first half until this opens. */
	private final CountDownLatch gate = new CountDownLatch(1);

	/** Serves bytes on 127.0.0.1 as the store's file host would, from a byte offset on a Range request. */
	String serve(final byte[] body, final boolean gated) throws IOException {
		// Port 0 lets the system pick a free port; the URL returned carries the one actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/main.obb", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range == null ? "" : range);
			// Example: "bytes=1024-" gives from = 1024. With a 2048-byte body the answer is 206
			// with 1024 bytes; a request without Range gets 200 with all 2048.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
			exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				// Under gating, a request starting before half gets only the bytes up to half,
				// flushed so the client receives them. It then waits up to 20 s on the gate before
				// sending the rest. A request starting at or past half is never held.
				int half = body.length / 2;
				if (gated && from < half) {
					out.write(body, from, half - from);
					out.flush();
					gate.await(20, TimeUnit.SECONDS);
					from = half;
				}
				out.write(body, from, body.length - from);
			} catch (IOException | InterruptedException e) {
				// the client stopped reading
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/main.obb";
	}

	@After
	public void stopServer() {
		// The gate is opened first so a handler still waiting on it can finish; stop(0) then
		// closes the server without waiting.
		gate.countDown();
		if (server != null)
			server.stop(0);
	}

	/** The listed zip, served and recorded as a licensed answer would list it. */
	byte[] licensedZip(boolean gated) throws Exception {
		// The listing's name and number are reused so that the served file matches what the
		// service expects. Recording name, length and URL as a licensed answer would is what the
		// download tests rely on; without it, the start ends refused, as the first test shows.
		String[] listed = ExpansionFixture.listedFile(app);
		byte[] zip = ExpansionFixture.zip(Map.of("relax.dat", "audio".getBytes("UTF-8")), Long.parseLong(listed[1]));
		DownloaderService.recordLicensedFileForTest(app, listed[0], zip.length, serve(zip, gated));
		return zip;
	}

	/** Runs the main thread's messages until cond holds; the service works on threads of its own. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// The deadline is 20 s. The looper is idled before each check so that updates posted to
		// the main thread reach the views.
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
		// create() runs onCreate. The binder from onBind(null) is registered for the service's
		// component, so the screen's bindService receives it.
		ZipExpansionDownloaderService service = Robolectric.buildService(ZipExpansionDownloaderService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZipExpansionDownloaderService.class), service.onBind(null));
		screen = Robolectric.buildActivity(DownloaderActivity.class).setup();
		DownloaderActivity activity = screen.get();
		// Robolectric only records the screen's startService call. The test checks that the call
		// targets this service, then delivers it with startId 1.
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

	@Test
	public void licensedDownloadAsksForCellularThenCompletesAndReloads() throws Exception {
		// This download is not gated, so after the cellular approval it runs straight through to
		// completion.
		byte[] zip = licensedZip(false);
		DownloaderActivity activity = startScreen();
		// no Wi-Fi here: the screen asks before downloading over the cellular network
		View approval = activity.findViewById(R.id.approveCellular);
		waitFor(() -> approval.getVisibility() == View.VISIBLE);
		// The click hides the approval views at once, before any looper idling.
		activity.findViewById(R.id.resumeOverCellular).performClick();
		assertEquals(View.GONE, approval.getVisibility());

		String done = app.getString(R.string.state_completed);
		waitFor(() -> text(activity, R.id.statusText).equals(done));
		// The saved file must equal the served bytes exactly, and the expansion must then be
		// usable through LicenseManager.
		File file = new File(Helpers.generateSaveFileName(app, ExpansionFixture.listedFile(app)[0]));
		assertTrue(java.util.Arrays.equals(zip, Files.readAllBytes(file.toPath())));
		assertTrue(LicenseManager.getExpansionsOk());
		assertTrue(LicenseManager.getExpansions().exists("relax.dat"));
		// Once complete, the pause button reads OK, and clicking it finishes the screen.
		assertEquals(app.getString(android.R.string.ok), text(activity, R.id.pauseButton));
		activity.findViewById(R.id.pauseButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsTheDownloadAndResumeGoesOnFromThere() throws Exception {
		byte[] zip = licensedZip(true);
		DownloaderActivity activity = startScreen();
		waitFor(() -> activity.findViewById(R.id.approveCellular).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.resumeOverCellular).performClick();
		// the server holds at half way: the screen shows the bytes so far
		waitFor(() -> text(activity, R.id.progressAsPercentage).equals("50%"));
		assertEquals(Helpers.getDownloadProgressString(zip.length / 2, zip.length), text(activity, R.id.progressAsFraction));
		assertEquals(app.getString(R.string.state_downloading), text(activity, R.id.statusText));

		activity.findViewById(R.id.pauseButton).performClick();
		assertEquals(app.getString(R.string.text_button_resume), text(activity, R.id.pauseButton));
		// The gate is opened only after the pause, so the first request cannot finish the file
		// before the pause takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		gate.countDown();
		String paused = app.getString(R.string.state_paused_by_request);
		waitFor(() -> text(activity, R.id.statusText).equals(paused));

		// The second click resumes: the label turns back to pause at once, and the download runs
		// to completion.
		activity.findViewById(R.id.pauseButton).performClick();
		assertEquals(app.getString(R.string.text_button_pause), text(activity, R.id.pauseButton));
		String done = app.getString(R.string.state_completed);
		waitFor(() -> text(activity, R.id.statusText).equals(done));
		assertTrue(LicenseManager.getExpansionsOk());
		// the second request went on from the bytes the first one had written
		assertEquals(2, ranges.size());
		assertEquals("", ranges.get(0));
		assertTrue(ranges.get(1), ranges.get(1).matches("bytes=[1-9]\\d*-"));
	}

	@Test
	public void loopVideoPlaysOnceTheSurfaceIsThereMutesAndRestartsAfterUnlock() throws Exception {
		Uri video = Uri.parse("android.resource://" + app.getPackageName() + "/2131034112");
		// Robolectric's player accepts a data source only once it is registered. MediaInfo(3000,
		// 0) gives a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(3000, 0));
		DownloaderActivity activity = startScreen();
		// the surface appears: PlayerThread prepares the player, which then plays
		activity.surfaceCreated(activity.surfaceHolder);
		waitFor(() -> activity.videoSized);
		assertTrue(activity.mediaPlayer.isPlaying());

		View mute = activity.findViewById(R.id.muteButton);
		// The mute button sets the left volume to 0 and swaps in the muted drawable. A tap on the
		// video view then restores volume 1.
		mute.performClick();
		assertEquals(0f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);
		assertEquals(R.drawable.muted, shadowOf(((android.widget.ImageView) mute).getDrawable()).getCreatedFromResId());
		activity.videoView.performClick();
		assertEquals(1f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);

		// leaving releases the player; the unlock broadcast starts a new one
		screen.pause();
		assertNull(activity.mediaPlayer);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.mediaPlayer);
	}

	@Test
	public void withoutNetworkItWaitsAndTheAlarmRestartsTheService() throws Exception {
		licensedZip(false);
		// With no active network the service shows the network-unavailable state and schedules an
		// alarm, which the test then fires by hand.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		DownloaderActivity activity = startScreen();
		String noNetwork = app.getString(R.string.state_paused_network_unavailable);
		waitFor(() -> text(activity, R.id.statusText).equals(noNetwork));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// Sending the alarm's PendingIntent and idling plays the alarm going off. It must lead to
		// a new start of the downloader service.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(ZipExpansionDownloaderService.class.getName(), restart.getComponent().getClassName());
	}
}
