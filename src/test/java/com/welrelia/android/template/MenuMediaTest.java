/*
 * Tests the audio and photo menus and the photo screen, with all media read from an expansion zip
 * that setUp installs. The media player shadow gets its data source from the first five bytes of
 * the zip entry, so playing can tell which file plays. Images are PNGs whose widths differ, so the
 * bitmap's width shows which photo or cover is displayed. Purchases go through the billing test
 * store, and flings and touches go through the real view code, followed by polling and idling
 * until the view shows the expected state.
 */
package com.welrelia.android.template;

import static com.welrelia.android.template.MenuStartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.billing.BillingTestStore;
import com.welrelia.android.template.carousel.CarouselRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Audio and photo menus, and the photo screen, with their media in the expansion zip. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MenuMediaTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A LinkedHashMap keeps the insertion order, so the zip's entries are written in this
		// order.
		Map<String, byte[]> zip = new LinkedHashMap<>();
		// Each audio entry holds its own name as bytes, so its first bytes identify it to the data
		// source transform below.
		for (String audio : new String[] {"waves", "rain", "rain_prelisten_EN.dat", "waves.mp3"})
			zip.put(audio, audio.getBytes());
		// Widths 5 and 6 mark the waves and rain covers, and widths 2, 3 and 4 mark garden1,
		// garden2 and lake1.
		zip.put("waves.png", ExpansionFixture.png(5, 1));
		zip.put("rain.png", ExpansionFixture.png(6, 1));
		zip.put("garden1.dat", ExpansionFixture.png(2, 1));
		zip.put("garden2.dat", ExpansionFixture.png(3, 1));
		zip.put("lake1.dat", ExpansionFixture.png(4, 1));
		ExpansionFixture.install(app, zip);
		// a media player's source is known by the zip entry's bytes it starts at
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			ByteBuffer head = ByteBuffer.allocate(5);
			try {
				new FileInputStream(fd).getChannel().read(head, offset);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return new String(head.array());
		});
		// The mp3 entry needs its MIME type mapped when it is installed as a ringtone.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
		// Every source reports a 60000 ms duration and no preparation delay, so a started player
		// plays at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private static String playing(MenuActivity a) throws Exception {
		// Waits up to 500 times 10 ms, idling between sleeps, until a player exists and plays.
		for (int i = 0; i < 500 && (a.mediaPlayer == null || !a.mediaPlayer.isPlaying()); i++) {
			Thread.sleep(10);
			idle();
		}
		// Only the "rain_" and "waves" sources are matched; any other source is reported as
		// "rain".
		return shadowOf(a.mediaPlayer).getDataSource().equals(DataSource.toDataSource("rain_")) ? "rain_prelisten_EN.dat"
				: shadowOf(a.mediaPlayer).getDataSource().equals(DataSource.toDataSource("waves")) ? "waves" : "rain";
	}

	/** A fling to the next card; the card it stops on is centred. */
	private static void flingToRain(MenuActivity a) throws Exception {
		((CarouselRenderer) field(a.coverFlow, "renderer")).fling(1);
		// The wait ends once the detail panel shows Rain, which is when the fling's stop has
		// updated the panel.
		ViewHolder p = (ViewHolder) a.detailView;
		for (int i = 0; i < 500 && !p.title.getText().toString().equals("Rain"); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private static String text(ViewHolder p) {
		// Title, subtitle, body and footer are joined with "|", so an empty field shows as nothing
		// between two bars.
		return p.title.getText() + "|" + p.subtitle.getText() + "|" + p.body.getText() + "|" + p.footer.getText();
	}

	@Test
	public void audioMenuShowsDetailsPlaysAndInstalls() throws Exception {
		MenuActivity a = launch();
		tap(a, "Sounds");
		assertEquals(Arrays.asList("Waves", "Rain"), titles(a));
		ViewHolder panel = (ViewHolder) a.detailView;
		idle();
		assertEquals("Waves|0:30|Waves on the shore|", text(panel));
		ImageView cover = (ImageView) panel.getLayout().findViewById(R.id.audioItemCover);
		// Width 5 shows the cover came from waves.png in the zip.
		assertEquals(5, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

		// One button goes through three states: the first click starts playback and offers stop,
		// the second pauses and offers resume, and the third plays again.
		panel.getPreviewButton().performClick();
		assertEquals("waves", playing(a));
		assertEquals(PlaybackState.stop, panel.getPlaybackState());
		panel.getPreviewButton().performClick();
		assertEquals(PlaybackState.resume, panel.getPlaybackState());
		panel.getPreviewButton().performClick();
		assertTrue(a.mediaPlayer.isPlaying());

		// the centred Waves card clicked: its install makes it the ringtone
		card(a, "Waves").notifyClick();
		// The ringtone's content must be the bytes of waves.mp3, which shows the install copied
		// that entry.
		android.net.Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE);
		try (java.io.InputStream in = a.getContentResolver().openInputStream(ringtone)) {
			assertEquals("waves.mp3", new String(in.readAllBytes()));
		}

		flingToRain(a);
		// Moving to another card releases the player, leaving mediaPlayer null.
		assertEquals(null, a.mediaPlayer);
		assertEquals("Rain|1:00|Soft rain|0.99", text(panel));
	}

	@Test
	public void audioPreviewWhileToBuyFullFileOnceBought() throws Exception {
		// The store is installed before launch, so the menu talks to it from the start.
		MarketBillingService store = BillingTestStore.install(app);
		MenuActivity a = launch();
		tap(a, "Sounds");
		flingToRain(a);
		ViewHolder panel = (ViewHolder) a.detailView;
		panel.getPreviewButton().performClick();
		// Before the purchase, the preview of Rain plays the prelisten entry, not the full file.
		assertEquals("rain_prelisten_EN.dat", playing(a));

		store.grant("com.welrelia.sound.rain");
		panel.getButton().performClick();
		// The purchase releases the player once the store's answer arrives, so the test waits for
		// that.
		BillingTestStore.await(() -> a.mediaPlayer == null);
		panel.getPreviewButton().performClick();
		// After the purchase, the same preview button plays the full rain entry.
		assertEquals("rain", playing(a));
	}

	/** A finger tap at a point of the view, sent through the activity's window as on a device. */
	private static void touch(MenuActivity a, View v, float x, float y) {
		int[] at = new int[2];
		// The window position plus the offset into the view gives window coordinates, which the
		// decor view's dispatch expects.
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		View window = a.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		// Down and up at the same point 50 ms apart make a tap rather than a drag.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		idle();
	}

	@Test
	public void photoMenuShowsPhotosTextAndOpensOrAsksToBuy() throws Exception {
		MenuActivity a = launch();
		tap(a, "Photos");
		assertEquals(Arrays.asList("Garden", "Lake"), titles(a));
		PhotoPanel panel = (PhotoPanel) a.detailView;
		ImageView photo = (ImageView) panel.getLayout().findViewById(R.id.photoView);
		assertEquals(2, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// The photo's caption is loaded into the web view as HTML data.
		assertEquals("A calm garden<br>in spring", shadowOf(panel.webView).getLastLoadDataWithBaseURL().data);
		// A touch on the photo moves to garden2 (width 3), and a click brings back garden1 (width
		// 2).
		touch(a, photo, photo.getWidth() / 2, photo.getHeight() / 2);
		assertEquals(3, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		photo.performClick();
		assertEquals(2, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		panel.getLayout().findViewById(R.id.button).performClick();
		// The panel's button hides the web view holding the caption.
		assertEquals(View.INVISIBLE, panel.webView.getVisibility());

		// the centred card, drawn at the photo menu's y offset of -0.3 (down by 0.15 of the height)
		touch(a, a.coverFlow, a.coverFlow.getWidth() / 2, a.coverFlow.getHeight() * 0.65f);
		// The photo screen is started after the touch is handled, so the test waits for the next
		// started activity.
		BillingTestStore.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoView.class.getName(), open.getComponent().getClassName());
		// The extra lists the item's photo entries in order.
		assertEquals(Arrays.asList("garden1.dat", "garden2.dat"), open.getStringArrayListExtra("photos"));

		tap(a, "Lake");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Lake is not bought, so tapping it asks to buy instead of opening the photos.
		assertEquals(a.getString(R.string.BuyContent), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(!ask.isShowing());
		// Declining closes the dialog and starts no activity.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void photoViewShowsPhotoAndCounterAndFlingsOn() {
		// Two photo entries are passed, and the counter shows position/total.
		Intent intent = new Intent(app, PhotoView.class).putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList("garden1.dat", "lake1.dat")));
		PhotoView view = Robolectric.buildActivity(PhotoView.class, intent).setup().get();
		// The content frame holds the photo first and the counter second.
		ViewGroup frame = (ViewGroup) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		ImageView photo = (ImageView) frame.getChildAt(0);
		TextView counter = (TextView) frame.getChildAt(1);
		assertEquals("1/2", counter.getText().toString());
		assertEquals(2, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// A negative x velocity moves to the next photo; from the last one it wraps back to the
		// first, as the second fling shows.
		view.onFling(null, null, -500, 0);
		assertEquals("2/2", counter.getText().toString());
		assertEquals(4, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		view.onFling(null, null, -500, 0);
		assertEquals("1/2", counter.getText().toString());
	}
}
