/*
 * Exercises the movie player activity against an expansion zip whose media entries hold eight-byte
 * ASCII keys. setUp installs the zip, makes Robolectric's DataSource read each key back from the
 * zip at the entry's offset, and registers a 600-second MediaInfo per key, so the shadow players
 * accept the video and both voices. start launches the activity with video and language extras,
 * waits for loading, gives it a surface and waits for all three players to run. It then cancels
 * the position timer, so tests drive updates through tick while await idles the main looper
 * between polls.
 */
package com.welrelia.android.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.seldania.sdk.util.Debug;
import com.seldania.server.SeldaNiaServer;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.billing.BillingTestStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

/** The movie player on an expansion zip holding "film": video, FR and EN voices, index, thumbnails, flags. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
	/**
	 * 600000 ms is ten minutes: each track's duration, the seek bar's maximum, and the base of the
	 * "-09:30" remaining time at 30 s.
	 */
	private static final int DURATION = 600000;
	/**
	 * Captured before setUp changes the zone, so tearDown can restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;
	private File zip;
	private ActivityController<MoviePlayerActivity> controller;
	private SeldaNiaServer seldaNia;
	/**
	 * A LinkedHashMap iterates in insertion order; putting a key again, as the index test does,
	 * replaces the value but keeps the entry's place.
	 */
	private final Map<String, byte[]> entries = new LinkedHashMap<>();

	@Before
	public void setUp() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = RuntimeEnvironment.getApplication();
		// the banner engine's SDK fetches its params from the stand-in on this machine
		seldaNia = new SeldaNiaServer(app.getPackageName()).start();
		// Only the params URL is set; the other four debug URLs stay null, and tearDown clears all
		// five.
		Debug.DEBUGGING_OFF.setDebugUrls(seldaNia.paramsUrl(app.getString(R.string.SeldaNiaAppId)), null, null, null, null);
		BillingTestStore.reset();
		// adShowCount is static and survives from one test to the next in the same JVM; the banner
		// check that starts from the second show counts from zero.
		MoviePlayerActivity.adShowCount = 0;
		// media entries hold the 8-byte key their data source is registered under
		entries.put("film.mp4", "video___".getBytes(StandardCharsets.US_ASCII));
		entries.put("film_FR.dat", "voice_FR".getBytes(StandardCharsets.US_ASCII));
		entries.put("film_EN.dat", "voice_EN".getBytes(StandardCharsets.US_ASCII));
		// Each row holds a time in seconds followed by labels; for "en" the third column is used,
		// so row 1 reads "Middle".
		entries.put("film.index", "0,Debut,Start,Inicio,Anfang\n30,Milieu,Middle,Medio,Mitte\n60,Fin,End,Fin,Ende\n"
				.getBytes(StandardCharsets.UTF_8));
		// One 16-pixel-wide thumbnail for each of the three index rows.
		for (int i = 0; i < 3; i++)
			entries.put("film_" + i + ".jpg", ExpansionFixture.png(16, 4));
		// The widths tell the images apart: 8 for the background, 5 for the FR flag and 3 for the
		// EN flag.
		entries.put("film_background", ExpansionFixture.png(8, 4));
		entries.put("flag_fr", ExpansionFixture.png(5, 4));
		entries.put("flag_en", ExpansionFixture.png(3, 4));
		zip = ExpansionFixture.install(app, entries);
		// Reads the eight bytes at the descriptor's offset in the zip, so a player opened on an
		// entry gets a data source equal to that entry's key. This relies on the entry's bytes
		// sitting unaltered at that offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try (RandomAccessFile file = new RandomAccessFile(zip, "r")) {
				byte[] key = new byte[8];
				file.seek(offset);
				file.readFully(key);
				return new String(key, StandardCharsets.US_ASCII);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// Each key gets the full duration and a preparation delay of 0.
		for (String key : new String[] {"video___", "voice_FR", "voice_EN"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Debug.DEBUGGING_OFF.setDebugUrls(null, null, null, null, null);
		// The server stops only after the debug URLs that point at it have been cleared.
		seldaNia.stop();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds, each idling the main looper and sleeping 10 ms if still unmet, which
		// is roughly five seconds plus idle time. A condition that is already true costs nothing.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!condition.getAsBoolean())
				Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the player as the menu does, gives it its surface and waits until video and voice play. */
	private MoviePlayerActivity start(String language) throws InterruptedException {
		Intent intent = new Intent(app, MoviePlayerActivity.class).putExtra("video", "film").putExtra("language", language);
		controller = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
		MoviePlayerActivity activity = controller.get();
		// The dialog present right after setup must be the loading ProgressDialog; it is kept so
		// the test can check it closes once playback starts.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		await(() -> activity.ready);
		// Callbacks get the surface only after ready, as happens when the view appears.
		surface(activity);
		// FR must play too, even though it is muted for "en".
		await(() -> activity.playback.isPlaying() && voice(activity, "EN").isPlaying() && voice(activity, "FR").isPlaying());
		assertFalse(loading.isShowing());
		// the test drives the position ticks itself
		activity.positionTimer.cancel();
		return activity;
	}

	private static void surface(MoviePlayerActivity activity) {
		ShadowSurfaceView view = Shadow.extract(activity.videoView);
		// Iterates over a copy, so callbacks that add or remove callbacks during surfaceCreated
		// cannot disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(view.getFakeSurfaceHolder().getCallbacks()))
			callback.surfaceCreated(activity.videoView.getHolder());
	}

	private static ControllablePlayerEntry voice(MoviePlayerActivity activity, String code) {
		// voiceLanguages holds plain Objects, so each entry is cast; a missing code fails with
		// that code as the message.
		for (Object entry : activity.voiceLanguages)
			if (((ControllablePlayerEntry) entry).language.equals(code))
				return (ControllablePlayerEntry) entry;
		throw new AssertionError(code);
	}

	private static float volume(BasePlayer player) {
		// Left volume of the shadow player: 0 when muted, 1 at full level.
		return shadowOf(player.player).getLeftVolume();
	}

	private static void tick(MoviePlayerActivity activity) {
		// A fresh task per call runs one update, which is the same work a timer tick does.
		new PositionTimerTask(activity).update();
	}

	private static boolean inSync(MoviePlayerActivity activity, int position) {
		// Compares only the video and the EN voice; FR is not checked.
		return activity.playback.getPosition() == position && voice(activity, "EN").getPosition() == position;
	}

	/** Whether the thumbnail shows its highlighted look. */
	private static boolean marked(View thumbnail) throws Exception {
		// Identity comparison with the thumbnail's private highlightedDrawable field.
		return thumbnail.getBackground() == MenuStartTest.field(thumbnail, "highlightedDrawable");
	}

	private static int width(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getWidth();
	}

	@Test
	public void opensAndPlaysTheVideoMutedWithTheVoiceInSyncThenCloses() throws Exception {
		MoviePlayerActivity activity = start("en");
		// Width 8 identifies film_background.
		assertEquals(8, width(activity.backgroundView.getDrawable()));
		// The video track itself stays silent; sound comes from the voice tracks.
		assertEquals(0f, volume(activity.playback), 0f);
		// The "en" extra puts the EN voice first in the list.
		assertEquals("EN", ((ControllablePlayerEntry) activity.voiceLanguages.get(0)).language);
		await(() -> volume(voice(activity, "EN")) == 1f && volume(voice(activity, "FR")) == 0f);

		// idleFor advances the looper clock by 20 s; both positions follow it, stay equal and
		// reach at least 20000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(activity.playback.getPosition(), voice(activity, "EN").getPosition());
		assertTrue(activity.playback.getPosition() >= 20000);

		// Running the full duration past the current point passes the end, which finishes the
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pausesSeeksAndFollowsTheChapters() throws Exception {
		MoviePlayerActivity activity = start("en");
		// The play button toggles to pause for the video and the voice alike; the space key then
		// resumes both.
		activity.playButton.performClick();
		assertFalse(activity.playback.isPlaying() || voice(activity, "EN").isPlaying());
		activity.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		await(() -> activity.playback.isPlaying() && voice(activity, "EN").isPlaying());

		// +30 s, then -30 s from 10 s lands on 0
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// DPAD_RIGHT skips forward 30 s from 0, landing on 30000.
		await(() -> inSync(activity, 30000));
		tick(activity);
		SeekBar bar = activity.findViewById(R.id.videoSeekBar);
		assertEquals(DURATION, bar.getMax());
		assertEquals(30000, bar.getProgress());
		assertEquals("00:30", ((TextView) activity.findViewById(R.id.TextViewTimeElapsed)).getText().toString());
		// Remaining time is 600000 - 30000 = 570000 ms, shown as "-09:30".
		assertEquals("-09:30", ((TextView) activity.findViewById(R.id.TextViewTimeRemaining)).getText().toString());
		bar.setProgress(10000);
		// Releasing the bar seeks every track to the bar's progress, here 10000 ms.
		activity.onStopTrackingTouch(bar);
		await(() -> inSync(activity, 10000));
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Going back 30 s from 10000 would give -20000, which clamps to 0.
		await(() -> inSync(activity, 0));

		// one thumbnail per index row, labelled in the locale's language; at 0 s the first is current
		tick(activity);
		ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.videoScrollView)).getChildAt(0);
		assertEquals(3, row.getChildCount());
		assertEquals("Middle", activity.playlist.getLabel(1));
		Drawable[] before = new Drawable[3];
		for (int i = 0; i < 3; i++)
			before[i] = row.getChildAt(i).getBackground();
		assertTrue(marked(row.getChildAt(0)) && !marked(row.getChildAt(1)) && !marked(row.getChildAt(2)));
		row.getChildAt(1).performClick();
		await(() -> inSync(activity, 30000) && activity.playback.isPlaying());
		tick(activity);
		// the marking moved from the first thumbnail to the second
		assertNotSame(before[0], row.getChildAt(0).getBackground());
		assertNotSame(before[1], row.getChildAt(1).getBackground());
		assertSame(before[2], row.getChildAt(2).getBackground());
		assertTrue(!marked(row.getChildAt(0)) && marked(row.getChildAt(1)) && !marked(row.getChildAt(2)));
	}

	@Test
	public void indexSkipsHeaderAndBlankRowsAndKeepsRowsWithoutTheLabel() throws Exception {
		// Adds a header row, a blank line and a row without an English label. The header and the
		// blank line are dropped, leaving three rows, and "30,Milieu" yields an empty label, hence
		// "Start||End".
		entries.put("film.index", "TIME,Francais,English\n0,Debut,Start\n\n30,Milieu\n60,Fin,End\n".getBytes(StandardCharsets.UTF_8));
		// Reinstalling before start replaces the expansion zip with the new index.
		zip = ExpansionFixture.install(app, entries);
		MoviePlayerActivity activity = start("en");
		assertEquals(3, activity.playlist.getCount());
		assertEquals("Start||End", activity.playlist.getLabel(0) + "|" + activity.playlist.getLabel(1) + "|" + activity.playlist.getLabel(2));
		ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.videoScrollView)).getChildAt(0);
		row.getChildAt(2).performClick();
		// The third thumbnail seeks the tracks to the 60 s of its row.
		await(() -> inSync(activity, 60000));
	}

	@Test
	public void languageButtonCyclesTheVoicesAndIsRemembered() throws Exception {
		MoviePlayerActivity activity = start("en");
		View button = activity.findViewById(R.id.language);
		// Width 3 is the EN flag; after the click, 5 is the FR flag.
		assertEquals(3, width(button.getBackground()));
		button.performClick();
		assertEquals(5, width(button.getBackground()));
		assertFalse(voice(activity, "FR").isMuted());
		assertTrue(voice(activity, "EN").isMuted());
		// The choice is stored in the activity's preferences under "voice_language".
		assertEquals("FR", activity.getPreferences(0).getString("voice_language", null));
		await(() -> volume(voice(activity, "FR")) == 1f && volume(voice(activity, "EN")) == 0f);

		// the saved language wins over the menu's
		MoviePlayerActivity again = start("en");
		// start builds a new activity with "en" again, but the stored "FR" puts the French voice
		// first.
		assertEquals("FR", ((ControllablePlayerEntry) again.voiceLanguages.get(0)).language);
	}

	@Test
	public void anyTouchClickOrKeyShowsTheMenuWhichHidesWhenIdle() throws Exception {
		MoviePlayerActivity activity = start("en");
		tick(activity);
		assertTrue("recent activity keeps it", activity.isMenuVisible());
		// Moves the last interaction 10 s into the past, so the next tick treats the menu as idle
		// and hides it.
		activity.lastInteractionTime -= 10000;
		tick(activity);
		assertFalse(activity.isMenuVisible());

		activity.videoView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isMenuVisible());
		activity.hideMenu();
		long now = SystemClock.uptimeMillis();
		View strip = activity.findViewById(R.id.videoScrollView);
		// A move on the thumbnail strip counts as interaction just like a click or a key.
		activity.onTouch(strip, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isMenuVisible());
		activity.hideMenu();
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isMenuVisible());
	}

	@Test
	public void ringerModeOtherThanNormalMutesEveryTrack() throws Exception {
		MoviePlayerActivity activity = start("en");
		AudioManager audio = activity.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// the receiver wakes the volume thread; sent again until it is waiting for it
		BooleanSupplier muted = () -> volume(voice(activity, "EN")) == 0f && volume(voice(activity, "FR")) == 0f;
		// ring() sends the broadcast and returns false, so the condition resends it on every round
		// until both voices read 0.
		await(() -> muted.getAsBoolean() || ring());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Back in normal mode, the EN voice returns to full level and FR stays muted.
		await(() -> (volume(voice(activity, "EN")) == 1f && volume(voice(activity, "FR")) == 0f) || ring());
	}

	private boolean ring() {
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		return false;
	}

	private static View trialFrame(MoviePlayerActivity activity) {
		return activity.findViewById(R.id.trialFrame);
	}

	/** Plays past the trial length: the frame interrupts playback, and play is refused meanwhile. */
	private static void playPastTrial(MoviePlayerActivity activity) throws InterruptedException {
		// Seeks 5 s past TRIAL_LENGTH; the tick below sees the position and shows the trial frame.
		activity.playback.seekTo(PositionTimerTask.TRIAL_LENGTH + 5000);
		await(() -> activity.playback.getPosition() > PositionTimerTask.TRIAL_LENGTH);
		tick(activity);
		assertEquals(View.VISIBLE, trialFrame(activity).getVisibility());
		assertFalse(activity.playback.isPlaying());
		activity.playButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.playback.isPlaying());
	}

	@Test
	public void trialFrameResumesAfterAnAdAndHoldsABannerFromItsSecondShow() throws Exception {
		MoviePlayerActivity activity = start("en");
		// Without a purchase, ads are on.
		assertTrue(activity.showAds);
		playPastTrial(activity);
		ViewGroup banner = activity.findViewById(R.id.trialFrameAdContainer);
		// The first show of the trial frame holds no banner.
		assertEquals(0, banner.getChildCount());

		activity.findViewById(R.id.buttonResumeWithAd).performClick();
		// The button either hides the frame at once or hands the screen to an ad; both outcomes
		// are accepted.
		await(() -> trialFrame(activity).getVisibility() == View.GONE || activity.adPlaying);
		if (activity.adPlaying)
			// an ad that took the screen: the player comes back through onResume
			controller.pause().resume();
		await(() -> trialFrame(activity).getVisibility() == View.GONE && activity.playback.isPlaying()
				&& voice(activity, "EN").isPlaying());

		// Waits for a ready secondary ad engine, so the second show can place a banner.
		await(activity.secondaryAd::hasReadyEngine);
		playPastTrial(activity);
		assertTrue(banner.getChildCount() > 0);
	}

	@Test
	public void buyingThePackRemovesTheTrialFrame() throws Exception {
		MarketBillingService store = BillingTestStore.install(app);
		// The pack's product ID is the package name followed by ".pack".
		store.grant(app.getPackageName() + ".pack");
		MoviePlayerActivity activity = start("en");
		playPastTrial(activity);
		activity.findViewById(R.id.buttonBuy).performClick();
		// Buying turns ads off, removes the frame and resumes playback.
		await(() -> !activity.showAds && trialFrame(activity).getVisibility() == View.GONE
				&& activity.playback.isPlaying());
	}

	@Test
	public void recreationKeepsThePositionAndTheTrackState() throws Exception {
		MoviePlayerActivity activity = start("en");
		activity.playback.seekTo(45000);
		await(() -> activity.playback.getPosition() == 45000);
		tick(activity);
		// A detached SeekBar tagged "EN" at 40 of 100 imitates the EN level slider; as a user
		// change it sets that voice's volume to 0.4.
		SeekBar level = new SeekBar(activity);
		level.setTag("EN");
		level.setMax(100);
		level.setProgress(40);
		activity.onProgressChanged(level, 40, true);

		// recreate destroys the activity and builds a new instance, which must restore the 45000
		// ms position and the 0.4 volume but stay paused.
		controller.recreate();
		MoviePlayerActivity again = controller.get();
		assertNotSame(activity, again);
		await(() -> again.ready);
		surface(again);
		await(() -> again.playback.getPosition() == 45000);
		assertEquals(0.4f, voice(again, "EN").getVolume(), 0.001f);
		// it waits for play there
		assertFalse(again.playback.isPlaying());
		again.playButton.performClick();
		await(() -> again.playback.isPlaying() && inSync(again, 45000));
	}
}
