/*
 * Runs a full screen player that keeps a video and its separate audio players, all in the players
 * list, in step, with a menu, a seek bar, thumbnails, language switching and an ad-backed trial
 * frame. onCreate wires the views and starts a loader thread behind a progress dialog, and
 * startWhenReady starts playback once ready is set and every player is prepared. play calls load
 * on each player and then starts a sync thread, whose onTracksSynced callback starts the prepared
 * players only while playRequested is still set. pausePlayback clears that flag, and the flags
 * ready, pendingPlay, loading and playRequested carry the state that these threads and callbacks
 * share.
 */
package com.welrelia.android.template;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.welrelia.android.ads.AdController;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.ads.FlurryAdHelper;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.assets.AssetSource;
import com.welrelia.android.template.inapp.InAppController;
import com.welrelia.android.template.inapp.PurchaseListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Full screen video player that plays one video together with an arbitrary
 * number of separate audio tracks.
 */
public class MoviePlayerActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback, View.OnClickListener, View.OnKeyListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, AdListener,
		PurchaseListener {
	private static final String TAG = "MPA";

	/**
	 * Static, so the count is shared by every instance in the process; showTrialFrame shows no ad
	 * while it is 0 and raises it on each call.
	 */
	static int adShowCount;

	boolean adPlaying;
	/**
	 * -1 means no saved position: startWhenReady then plays at once instead of seeking first.
	 */
	int savedPosition = -1;

	String movieName;

	VideoView videoView;
	SurfaceHolder surfaceHolder;
	FrameLayout movieFrame;
	RelativeLayout menuFrame;
	ImageView backgroundView;

	/**
	 * The video player; releasePlayers swaps it for a fresh VideoPlayer, so the lifecycle methods
	 * that call it always have an object to call.
	 */
	VideoPlayer playback;
	/* all players */
	ArrayList players;
	/* available voice languages, the current one first */
	ArrayList voiceLanguages;

	Timer positionTimer;

	private ImageButton languageButton;
	ImageButton playButton;
	private SeekBar videoSeekBar;
	private HorizontalScrollView videoScrollView;
	private LinearLayout thumbnailRow;
	private TextView timeElapsedView;
	private TextView timeRemainingView;
	/* thumbnail handling */
	private int currentThumbnailIndex = -1;
	ThumbnailIndex playlist;
	boolean thumbnailsBuilt = false;
	/* Animations */
	Animation fadeOutAnimation;
	Animation fadeInAnimation;

	ProgressDialog progressDialog;

	/* ads */
	AdController primaryAd;

	AdController secondaryAd;

	private ActivityReceiver ringerReceiver;
	AssetSource dataEngine;
	boolean showAds;
	/**
	 * startWhenReady and the seek in onStopTrackingTouch both require it; releasePlayers clears
	 * it.
	 */
	boolean ready = false;
	/**
	 * Set when play is asked for before any player exists, and cleared once play loads the
	 * players; with a saved position, startWhenReady resumes only while it is set.
	 */
	boolean pendingPlay;
	/**
	 * Set by play and cleared by pausePlayback: a finished sync task starts the players only
	 * while it is set, so a seek while paused stays paused.
	 */
	boolean playRequested;
	/**
	 * While set, play does not start a second loader thread.
	 */
	boolean loading;
	boolean surfaceReady = false;
	/**
	 * Milliseconds timestamp of the last user input, written by markUserActivity.
	 */
	long lastInteractionTime;

	PlayerSyncRunnable syncTask;

	int idleCount = 0;

	private AudioVolumeThread volumeThread;
	private long startTime;
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	/**
	 * goto a destination relative to current MediaPlayer position
	 * 
	 * @param offset
	 */
	private void seekBy(int offset) {
		int position = playback.getPosition();
		int duration = playback.getDuration();
		// The target is clamped to the range 0 to duration: at position 10000 with offset -30000
		// it gives -20000, which becomes 0.
		int seekTo = position + offset;
		int lowLimit = 0;
		int highLimit = duration;
		seekTo = Math.max(seekTo, lowLimit);
		seekTo = Math.min(seekTo, highLimit);
		playback.seekTo(seekTo);
		// Pausing and then calling play restarts the sync task and calls load on every player, not
		// just the video.
		pausePlayback();
		play();
	}

	/**
	 * starts the playback once every player is prepared and none is playing
	 */
	final void startWhenReady() {
		boolean anyPlaying = false;
		boolean allPrepared = true;
		for (BasePlayer player : (ArrayList<BasePlayer>) players) {
			// A player whose inner player is null counts as prepared, so it cannot hold back the
			// start.
			allPrepared &= player.player == null || player.prepared;
			// The non-short-circuit or calls isPlaying on every player, even after one has been
			// found playing.
			anyPlaying = player.isPlaying() | anyPlaying;
		}
		// Thumbnails need a laid-out scroll view, so each call retries until buildThumbnails
		// succeeds.
		if (!thumbnailsBuilt) {
			buildThumbnails();
		}
		if (ready && allPrepared && !anyPlaying) {
			Log.d(TAG, "starting " + savedPosition);
			markUserActivity();
			Log.d(TAG, "prepareVideoPlayback");
			// The old timer is cancelled so that only one position task ticks, once per second
			// after a first delay of 1 second.
			if (positionTimer != null) {
				positionTimer.cancel();
			}
			positionTimer = new Timer();
			positionTimer.schedule(new PositionTimerTask(this), 1000L, 1000L);
			// With a saved position the video seeks there and the seek bar follows, but it only
			// plays on if play was requested earlier.
			if (savedPosition != -1) {
				playback.seekTo(savedPosition);
				updateSeekBar();
				if (pendingPlay) {
					play();
				}
			} else {
				play();
			}
			dismissProgress();
		}
	}

	/**
	 * Each call starts a new LoaderRunnable thread; play checks the loading flag before calling
	 * it.
	 */
	private void startLoading() {
		new Thread(new LoaderRunnable(this)).start();
	}

	final void updateLanguageFlag() {
			languageButton.setVisibility(View.VISIBLE);
			try
			{
			// The first entry is the current language; "EN", for example, loads "flag_en". Any
			// failure, including an empty list where get(0) throws, falls back to a built-in icon.
			String flag = ((ControllablePlayerEntry) voiceLanguages.get(0)).language;
			languageButton.setBackgroundDrawable(LicenseManager.getExpansions()
					.loadDrawable("flag_" + flag.toLowerCase()));
			} catch (Throwable error) {
				Log.e("getRessourceFlag", error.getMessage()+": flag resource not found");
				languageButton.setBackgroundResource(R.drawable.icon_nostretch);
		}
	}

	/**
	 * Cancels the timer, releases and clears every player, and resets ready, so startWhenReady
	 * waits for a fresh load.
	 */
	final void releasePlayers() {
		if (positionTimer != null) {
			positionTimer.cancel();
			positionTimer = null;
		}
		for (BasePlayer player : (ArrayList<BasePlayer>) players) {
			player.release();
		}
		players.clear();
		playback = new VideoPlayer(this, null);
		voiceLanguages.clear();
		ready = false;
	}

	final void showLoading() {
		// The dialog cannot be cancelled by the user; only dismissProgress closes it.
		progressDialog = new ProgressDialog(this);
		progressDialog.show();
		progressDialog
				.setMessage(getString(R.string.loading_indication));
		progressDialog.setCancelable(false);
	}

	final void startSyncTask() {
		// A running sync task is cancelled so that only the newest one reports through
		// onTracksSynced.
		if (syncTask != null) {
			syncTask.cancel();
		}
		PlayerSyncRunnable task = new PlayerSyncRunnable(this, (byte) 0);
		// Kept before the thread starts, which clears it when done.
		syncTask = task;
		new Thread(task).start();
	}

	/**
	 * Called by PlayerStartRunnable once the video is prepared.
	 */
	static void onVideoPrepared(MoviePlayerActivity activity) {
		activity.startWhenReady();
	}

	/**
	 * Called by PlayerSyncRunnable once the tracks are seeked: the tracks may be heard again, and
	 * while play is requested the prepared players start together with the prepared video.
	 */
	static void onTracksSynced(final MoviePlayerActivity activity) {
		// Cleared on the calling thread, before the start is posted to the UI thread.
		activity.syncTask = null;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// playRequested is read when the runnable runs, so a pause between the sync and
				// this moment keeps the players paused.
				if (activity.playRequested && activity.playback.prepared) {
					for (BasePlayer player : (ArrayList<BasePlayer>) activity.players) {
						BasePlayer.startIfPrepared(player);
					}
				}
			}
		});
	}

	/**
	 * Shows the menu through the UI thread when it is hidden, and records the time of this
	 * interaction.
	 */
	final void markUserActivity() {
		if (!isMenuVisible()) {
			runOnUiThread(new ShowMenuRunnable(this));
		}
		lastInteractionTime = System.currentTimeMillis();
	}

	/** toggle pause/play state */
	private void togglePlayPause() {
		if (playback.isPlaying()) {
			pausePlayback();
		} else {
			play();
		}
	}

	final void showTrialFrame() {
		Log.d(TAG, "showTrialFrame");
		FlurryAgent.logEvent("trial frame", true);
		findViewById(R.id.trialFrame).setVisibility(View.VISIBLE);
		findViewById(R.id.buttonResumeWithAd).setEnabled(true);
		ViewGroup adContainer = (ViewGroup) findViewById(R.id.trialFrameAdContainer);
		// The first trial frame in the process shows no ad; later ones show the secondary ad in
		// the frame's container.
		if (adShowCount > 0) {
			AdController ad = secondaryAd;
			playlistDescription();
			ad.show(this, adContainer, this);
		} else {
			Log.d("Ad", "no ad shown for the first time");
		}
		adShowCount++;
	}

	final boolean isTrialFrameShown() {
		return findViewById(R.id.trialFrame)
				.getVisibility() == View.VISIBLE;
	}

	final void hideTrialFrame() {
		findViewById(R.id.trialFrame)
				.setVisibility(View.GONE);
		FlurryAgent.endTimedEvent("trial frame");
		ViewGroup parent = (ViewGroup) findViewById(R.id.trialFrameAdContainer);
		// The container's size is passed to the secondary ad only once it has been laid out, with
		// both sides nonzero, and before its views are removed.
		int width = parent.getWidth();
		int height = parent.getHeight();
		if ((width != 0) && (height != 0)) {
			secondaryAd.setSize(width, height);
		}
		parent.removeAllViews();
	}

	final void buildThumbnails() {
		// check the expected space for our layout
		int videoScrollViewHeight = videoScrollView.getHeight();
		// The height is 0 before layout; nothing is built then and thumbnailsBuilt stays false, so
		// a later call can retry.
		if (videoScrollViewHeight != 0) {
			// Thumbnails keep a 320:180 ratio: a height of 90 gives a width of 160.
			HighlightableLabelView[] imageViews = playlist.getImages(
					videoScrollViewHeight * 320 / 180, videoScrollViewHeight);
			thumbnailRow = new LinearLayout(this);
			thumbnailRow.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			for (HighlightableLabelView thumbnail : imageViews) {
				thumbnailRow.addView(thumbnail);
			}
			if (imageViews.length == 0) {
				// there are no thumbnails to display
				videoScrollView.setVisibility(View.INVISIBLE);
			}
			// The row is only added when the scroll view is still empty, so it is never added
			// twice.
			if (videoScrollView.getChildCount() == 0) {
				videoScrollView.addView(thumbnailRow);
			}
			thumbnailsBuilt = true;
			playlistDescription();
			primaryAd.cacheEngines(this);
			secondaryAd.cacheEngines(this);
		}
	}

	/**
	 * marks the thumbnail of the saved position and updates the seekBar
	 * accordingly
	 */
	final void updateSeekBar() {
		try {
			int position = savedPosition;
			int nextThumbnailIndex = -1;
			int index;
			// Scans backwards for the last thumbnail whose time is not after the position: with
			// times 0, 5000 and 12000, position 7000 picks index 1; a position before the first
			// time leaves -1 and highlights none.
			for (index = playlist.getCount() - 1; index >= 0; index--) {
				if (position >= playlist.getTime(index)) {
					nextThumbnailIndex = index;
					break;
				}
			}
			// The highlights are only redrawn when the marked thumbnail changes.
			if (currentThumbnailIndex != nextThumbnailIndex) {
				currentThumbnailIndex = nextThumbnailIndex;
				for (int i = 0; i < thumbnailRow.getChildCount(); i++) {
					HighlightableLabelView thumbnail = (HighlightableLabelView) thumbnailRow
							.getChildAt(i);
					if (i == nextThumbnailIndex) {
						thumbnail.highlight();
					} else {
						thumbnail.unhighlight();
					}
				}
			}
			videoSeekBar.setMax(playback.getDuration());
			videoSeekBar.setProgress(position);
		} catch (Exception e) {
			// Errors such as a thumbnail row that was never built are logged, and the seek bar is
			// not updated for this call.
			Log.d(TAG, "videoPlayback timerupdate thread", e);
		}
	}

	final String getPackFileName() {
		// This name is the product id that onCreate and onPurchasesLoaded look for in the purchase
		// list.
		return LicenseManager
				.getQualifiedPackageName(MoviePlayerActivity.this)
				+ ".pack";
	}

	final void hideMenu() {
		// fillAfter keeps the menu in its faded-out state after the animation ends.
		fadeOutAnimation.setFillAfter(true);
		menuFrame.startAnimation(fadeOutAnimation);
		menuFrame.setVisibility(View.INVISIBLE);
		menuFrame.clearFocus();
	}

	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public final int indexOfLanguage(String language) {

		// Returns the position of the first entry whose language equals the argument, or -1. A null
		// argument never matches.
		int index = -1;
		Iterator i = voiceLanguages.iterator();
		while (i.hasNext()) {
			ControllablePlayerEntry entry = (ControllablePlayerEntry) i.next();
			if (entry.language.equals(language)) {
				index = voiceLanguages.indexOf(entry);
				break;
			}
		}
		return index;
	}

	/**
	 * get a concatenated String of several data fields that describe this
	 * playlist (title, labels)
	 * 
	 * @return
	 */
	protected final String playlistDescription() {
		// Joins the movie name and every label, each followed by a space: name "a" with labels "x"
		// and "y" gives "a x y ".
		StringBuffer description = new StringBuffer();
		description.append(movieName);
		description.append(' ');
		if (playlist != null) {
			for (int i = 0; i < playlist.getCount(); i++) {
				description.append(playlist.getLabel(i));
				description.append(' ');
			}
		}

		return description.toString();
	}

	@Override
	public final void onPurchasesLoaded(List skus) {
		// Once the pack is in the purchase list, ads are turned off and playback resumes without
		// the trial frame.
		if (skus.contains(getPackFileName())) {
			showAds = false;
			hideTrialFrame();
			dismissProgress();
			play();
		}
	}

	/**
	 * mark user activity and change the language or toggle play/pause
	 */
	@Override
	public void onClick(View v) {
		// Clicks are ignored while the trial frame covers the screen.
		if (isTrialFrameShown()) {
			return;
		}
		markUserActivity();
		if (v.equals(languageButton) && (voiceLanguages.size() > 0)) {
			// Rotating by 1 moves the last entry to the front: [en, fr, de] becomes [de, en, fr].
			Collections.rotate(voiceLanguages, 1);
			updateLanguageFlag();
			// Only the new first entry ends up selected; every other entry is deselected.
			boolean selected = true;
			for (Iterator i = voiceLanguages.iterator(); i.hasNext();) {
				ControllablePlayerEntry entry = (ControllablePlayerEntry) i
						.next();
				entry.setSelected(selected);
				selected = false;
			}
			// The choice is stored in this activity's private preferences under "voice_language".
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("voice_language",
					((ControllablePlayerEntry) voiceLanguages.get(0)).language);
			editor.commit();
			// A new sync task realigns the tracks after the switch.
			startSyncTask();
		} else if (v.equals(playButton)) {
			togglePlayPause();
		}
	}

	/**
	 * Closes the player when the movie is over.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		// The activity ends as soon as the video completes.
		finish();
	}

	@Override
	public void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		Intent intent = this.getIntent();
		String movieName = intent.getStringExtra("video");
		Log.d(TAG, "Starting MPA Activity for movie " + movieName);
		setContentView(R.layout.movie);
		tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker
				.getInstance();
		tracker.startNewSession(
				getString(R.string.UAGoogleAnalytics),
				this);
		startTime = System.currentTimeMillis();
		this.movieName = movieName;
		FlurryAgent.logEvent(movieName, true);
		try {
			LicenseManager.loadExpansions(getApplicationContext(), false);
		} catch (IOException e) {
			Log.e("MP", "DataEngine init", e);
			finish();
		}
		dataEngine = LicenseManager.getExpansions();
		// prepare controllers
		players = new ArrayList();
		voiceLanguages = new ArrayList();
		// LoaderRunnable replaces it; until then onResume, onPause and surfaceCreated use this one.
		playback = new VideoPlayer(this, null);

		// video resources setup
		videoView = (VideoView) findViewById(R.id.VideoView);
		videoView.setOnClickListener(this);

		menuFrame = (RelativeLayout) findViewById(R.id.menuFrame);
		menuFrame.setVisibility(View.INVISIBLE);
		menuFrame.setOnClickListener(this);
		movieFrame = (FrameLayout) findViewById(R.id.movieFrame);

		// player controls
		languageButton = (ImageButton) findViewById(R.id.language);
		languageButton.setOnClickListener(this);
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
		videoSeekBar.setOnSeekBarChangeListener(this);
		videoScrollView = (HorizontalScrollView) findViewById(R.id.videoScrollView);
		videoScrollView.setOnTouchListener(this);
		timeElapsedView = (TextView) findViewById(R.id.TextViewTimeElapsed);
		timeRemainingView = (TextView) findViewById(R.id.TextViewTimeRemaining);

		fadeOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fadeout);
		fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fadein);
		backgroundView = (ImageView) findViewById(R.id.backgroundImage);
		backgroundView.setOnClickListener(this);

		playlist = new ThumbnailIndex(this, movieName);
		// Ads are off for the "Full" project type or when the pack has been bought.
		showAds = !getString(R.string.ProjectType).equals(
				"Full")
				&& !InAppController.getInstance((Context) this).getPurchases()
						.contains(getPackFileName());
		((Button) findViewById(R.id.buttonResumeWithAd))
				.setOnClickListener(new ResumeWithAdListener(this));
		Button buyButton = (Button) findViewById(R.id.buttonBuy);
		buyButton.setOnClickListener(new BuyButtonListener(this));
		try {
			// On platforms without this call the error is caught and only logged.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} catch (Throwable error) {
			Log.v(TAG, "low profile failed", error);
		}
		// A multiply filter tints the buy button's background red.
		buyButton.getBackground().setColorFilter(0xFFFF2020,
				PorterDuff.Mode.MULTIPLY);
		primaryAd = AdController.getInstance(this);
		secondaryAd = AdController.getAlternateInstance(this);
		ready = false;
		thumbnailsBuilt = false;
		playlist = new ThumbnailIndex(this, movieName);
		// listen for ringer mode changes
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// Registered here and unregistered in onDestroy, so each registration is paired.
		ringerReceiver = new ActivityReceiver(this, (byte) 0);
		registerReceiver(ringerReceiver, filter);
		startLoading();
		showLoading();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		releasePlayers();

		if (volumeThread != null) {
			// The flag is set before notify, so the woken thread can see that it should stop.
			volumeThread.finished = true;
			// notify must be called while holding the thread's monitor, or it throws
			// IllegalMonitorStateException.
			synchronized (volumeThread) {
				volumeThread.notify();
			}
			volumeThread = null;
		}
		unregisterReceiver(ringerReceiver);
		super.onDestroy();
	}

	/**
	 * marks user activity without consuming the key
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		markUserActivity();
		return false;
	}

	/**
	 * Finishes, seeks by 30 seconds or toggles play/pause depending on the
	 * key.
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "keydown: " + keyCode);
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ENDCALL:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_MEDIA_STOP:
			Log.d(TAG, "Finish after key");
			handled = true;
			finish();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			// Seeks are in milliseconds, so these keys move 30 seconds back or forward.
			seekBy(-30000);
			markUserActivity();
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			seekBy(30000);
			markUserActivity();
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			togglePlayPause();
			markUserActivity();
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Google Analytics report
		long now = System.currentTimeMillis();
		// The time since onCreate is formatted as HH:mm:ss and sent as the label of the analytics
		// event.
		long time = now - startTime;
		SimpleDateFormat formatter;
		Date date;
		formatter = new SimpleDateFormat("HH:mm:ss");
		date = new Date(time);
		tracker.trackEvent("Video " + movieName, "Time elapsed", formatter
				.format(date), 0);
		tracker.dispatch();
		tracker.stopSession();
		FlurryAgent.endTimedEvent(movieName);
		dismissProgress();
		pausePlayback();
		// Playback is paused before the video is suspended.
		playback.suspend();
		// The surface callback is removed so that onResume adds it again on the next holder.
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(this);
			surfaceHolder = null;
		}
	}

	/**
	 * updates the time labels for the video seek bar, otherwise passes the
	 * change to the controllable players
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int position = seekBar.getProgress();
		// Converts millisecond positions to mm:ss text: with a max of 90000 and position 30000 it
		// shows "00:30" and "-01:00".
		if (seekBar == videoSeekBar) {
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
			Date date = new Date(position);
			SimpleDateFormat remainingFormatter = new SimpleDateFormat("-mm:ss");
			Date remainingDate = new Date(seekBar.getMax() -  position);
			timeElapsedView.setText(formatter
					.format(date));
			timeRemainingView.setText(remainingFormatter
					.format(remainingDate));
		} else {
			// Any other seek bar is passed to each ControllablePlayer to apply its value.
			markUserActivity();
			for (Iterator i = players.iterator(); i.hasNext();) {
				BasePlayer player = (BasePlayer) i.next();
				if (player instanceof ControllablePlayer) {
					((ControllablePlayer) player).applyProgress(seekBar);
				}
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The video seeks only when the finger is lifted and once the players are ready, not on
		// every progress change.
		if ((seekBar == videoSeekBar) && ready) {
			playback.seekTo(seekBar.getProgress());
		}
		markUserActivity();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The default of -1 means no position was saved.
		savedPosition = savedInstanceState.getInt("currentPosition", -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = videoView.getHolder();
		// The callback is added only when the holder changed, so the same holder is not registered
		// twice.
		if (surfaceHolder != holder) {
			surfaceHolder = holder;
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		Log.d(TAG, "onResume");
		// When coming back from an ad, the trial frame is removed and playback resumes, loading
		// the players first if there are none.
		if (adPlaying) {
			hideTrialFrame();
			if (players.isEmpty()) {
				startLoading();
			} else {
				play();
			}
			adPlaying = false;
		}
		playback.resume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the position and asks each ControllablePlayer to save its own state.
		outState.putInt("currentPosition", savedPosition);
		for (Iterator i = players.iterator(); i.hasNext();) {
			BasePlayer player = (BasePlayer) i.next();
			if (player instanceof ControllablePlayer) {
				((ControllablePlayer) player).saveState();
			}
		}
	}

	@Override
	protected void onStop() {
		FlurryAdHelper.endSession(this);
		// The purchase listener is removed here and added again in onStart.
		InAppController.getInstance(this).removeListener(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAdHelper.startSession(this);
		InAppController.getInstance(this).addListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		markUserActivity();
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if ((width == 0) || (height == 0)) {
			// avoids a division by zero
			Log.e(TAG, "invalid video size(" + width + "," + height + ")");
			return;
		}
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Keeps the aspect ratio at full display width: a 640x360 video on a 1280 wide display
		// gives a height of 720.
		int displayHeight = height * displayWidth / width;
		runOnUiThread(new VideoSizeRunnable(this, displayWidth, displayHeight));
	}

	public final void pausePlayback() {
		for (Iterator i = players.iterator(); i.hasNext();) {
			BasePlayer player = (BasePlayer) i.next();
			player.pause();
		}
		// Clearing this stops a sync task that is still running from restarting the players.
		playRequested = false;
		playButton
				.setBackgroundResource(R.drawable.movie_play);
	}

	/**
	 * Starts all players, or loads them first if there are none
	 */
	public final void play() {
		// play does nothing while the trial frame is shown.
		if (isTrialFrameShown()) {
			return;
		}
		// With no players yet, the request is remembered and a loader is started unless one is
		// already loading.
		if (players.isEmpty()) {
			pendingPlay = true;
			if (loading) {
				Log.e(TAG, "play called while mPlayers.isEmpty=true && mLoading");

			} else {
				startLoading();
			}
		} else {
			// Set before loading so that the sync task that follows will start the players.
			playRequested = true;
			for (Iterator i = players.iterator(); i.hasNext();) {
				BasePlayer player = (BasePlayer) i.next();
				pendingPlay = false;
				player.load();
			}
			// after the loads, so the sync task finds every player to seek
			startSyncTask();
			// Restarts the volume thread if needed and wakes it.
			wakeVolumeThread();
			playButton
					.setBackgroundResource(R.drawable.movie_pause);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("MPA", "surfaceCreated " + holder);
		// The video is loaded only once a drawing surface exists.
		surfaceReady = true;
		playback.load();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v("MPA", "surfaceChanged " + holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("MPA", "surfaceDestroyed " + holder);
		surfaceHolder = null;
		surfaceReady = false;
	}

	/**
	 * called when an ad has finished
	 */
	@Override
	public final void onClosed(boolean waitingForResume) {
		Log.d(TAG, "adFinished waitForResume:" + waitingForResume);
		// When the ad waits for a resume, onResume finishes the work through adPlaying instead of
		// this runnable.
		if (!waitingForResume) {
			runOnUiThread(new AdFinishedRunnable(this));
		}
		adPlaying = waitingForResume;
	}

	@Override
	public final void onResult(boolean started) {
		Log.d(TAG, "adStarted");
		adPlaying = started;
		runOnUiThread(new AdStartedRunnable(this));
	}

	/**
	 * loads the background and sets it on the UI thread
	 */
	public final void loadBackground() {
		// Can run on any thread; the drawable is set on the UI thread through BackgroundRunnable.
		Bitmap bitmap = dataEngine.loadBitmap(movieName + "_background");
		// Without a background in the data engine, a built-in drawable is used.
		if (bitmap == null) {
			Resources res = getResources();
			bitmap = BitmapFactory.decodeResource(res,
					R.drawable.demarrage);
		}
		final BitmapDrawable bgDrawable = new BitmapDrawable(bitmap);
		runOnUiThread(new BackgroundRunnable(this, bgDrawable));
	}

	public final boolean isMenuVisible() {
		return menuFrame.getVisibility() == View.VISIBLE;
	}

	public final void wakeVolumeThread() {
		// A volume thread that was never created or has ended is replaced before it is notified.
		if ((volumeThread == null) || !volumeThread.isAlive()) {
			volumeThread = new AudioVolumeThread(this, (byte) 0);
			volumeThread.start();
		}
		// Wakes the thread while holding its monitor, as notify requires.
		synchronized (volumeThread) {
			volumeThread.notify();
		}
	}
}
