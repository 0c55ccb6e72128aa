/*
 * Shows expansion-file download progress while looping a bundled video. onCreate asks the
 * downloader library to start ZipExpansionDownloaderService and builds the views and a client
 * stub; onResume connects the stub and onStop disconnects it, and the service then drives
 * onServiceConnected, onDownloadStateChanged and onDownloadProgress. Video runs from startVideo to
 * surfaceCreated and fixVideoSize, then to a PlayerThread that prepares the player, then to
 * SurfaceSizer on the UI thread; onPrepared starts playback and onCompletion restarts it to loop.
 * onPause releases the player, so each resume builds a new one. The click listener classes share
 * paused, downloaderService and approveCellularView with this activity.
 */
package com.welrelia.android.template.download;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.welrelia.android.ads.FlurryAdHelper;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.LicenseManager;

import java.io.IOException;

public class DownloaderActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener, IDownloaderClient
{
	private ProgressBar progressBar;
	private TextView statusText;
	private TextView progressFraction;
	private TextView progressPercentage;
	private TextView averageSpeedText;
	private TextView timeRemainingText;
	private View dashboardView;
	private Button pauseButton;
	/**
	 * Package-private so ResumeCellularClickListener can hide it as soon as cellular use is
	 * granted.
	 */
	View approveCellularView;
	private Button wifiSettingsButton;

	/**
	 * Starts at the int default 0; the status text is only reset when a new state differs from it.
	 */
	private int lastState;

	/**
	 * Read by PauseClickListener to choose between a continue request and a pause request.
	 */
	boolean paused;
	/**
	 * Null until onServiceConnected builds the proxy; the pause and cellular click listeners call
	 * it directly.
	 */
	IDownloaderService downloaderService;
	private IStub downloaderStub;
	private ActivityReceiver userPresentReceiver;
	SurfaceView videoView;
	SurfaceHolder surfaceHolder;
	/**
	 * True from surfaceCreated until surfaceDestroyed; fixVideoSize starts a PlayerThread only
	 * while it is set.
	 */
	private boolean surfaceReady;
	private ImageView muteButton;
	/**
	 * Always 1 or 0, toggled in onClick and reapplied to each new player in onPrepared.
	 */
	private float volume = 1f;
	/**
	 * Set only while startVideo builds a player; it is cleared before the surface check and again
	 * in onPause.
	 */
	private boolean videoStarting;
	MediaPlayer mediaPlayer;
	/**
	 * Set once the current player has been prepared, so fixVideoSize starts no second
	 * PlayerThread; onPause resets it for the next player.
	 */
	boolean videoSized;

	/**
	 * Final screen: the pause button becomes an OK button that closes the activity through
	 * CloseClickListener, and every progress text is hidden.
	 */
	private void showDownloadComplete() {
		dashboardView.setVisibility(View.VISIBLE);
		approveCellularView.setVisibility(View.GONE);
		pauseButton.setOnClickListener(new CloseClickListener(this));
		statusText.setText(R.string.state_completed);
		progressFraction.setVisibility(View.GONE);
		progressPercentage.setVisibility(View.GONE);
		averageSpeedText.setVisibility(View.GONE);
		timeRemainingText.setVisibility(View.GONE);
		pauseButton.setText(android.R.string.ok);
	}

	/**
	 * Records the flag and label only; nothing is sent to the service.
	 */
	void setPausedState(boolean paused) {
		this.paused = paused;
		pauseButton.setText(paused ? R.string.text_button_resume : R.string.text_button_pause);
	}

	/**
	 * The stub is created before the layout is inflated; onCreate runs this on both the download
	 * and the no-download path, so onResume always finds a stub to connect.
	 */
	private void initViews() {
		downloaderStub = DownloaderClientMarshaller.CreateStub(this, ZipExpansionDownloaderService.class);
		setContentView(R.layout.downloader);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		statusText = (TextView) findViewById(R.id.statusText);
		progressFraction = (TextView) findViewById(R.id.progressAsFraction);
		progressPercentage = (TextView) findViewById(R.id.progressAsPercentage);
		averageSpeedText = (TextView) findViewById(R.id.progressAverageSpeed);
		timeRemainingText = (TextView) findViewById(R.id.progressTimeRemaining);
		dashboardView = findViewById(R.id.downloaderDashboard);
		approveCellularView = findViewById(R.id.approveCellular);
		pauseButton = (Button) findViewById(R.id.pauseButton);
		wifiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
		videoView = (SurfaceView) findViewById(R.id.downloadVideo);
		muteButton = (ImageView) findViewById(R.id.muteButton);
		muteButton.setOnClickListener(this);
		pauseButton.setOnClickListener(new PauseClickListener(this));
		wifiSettingsButton.setOnClickListener(new WifiSettingsClickListener(this));
		findViewById(R.id.resumeOverCellular).setOnClickListener(new ResumeCellularClickListener(this));
	}

	/**
	 * Three cases: with no player, one is built and then waits for the surface or uses the
	 * existing one; a stopped existing player is restarted; a build already in progress makes this
	 * do nothing.
	 */
	final void startVideo()
	{
		Log.d("DA", "start video player "+videoStarting);
		if (!videoStarting)
		{
			if (mediaPlayer == null)
			{
				videoStarting = true;
				mediaPlayer = new MediaPlayer();
				try
				{
					// Raw resource URI built from the package name and the resource id; a failing
					// setDataSource here is only logged.
					Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.download_loop);
					mediaPlayer.setDataSource(getApplicationContext(), uri);
				} catch (Exception e) {
					Log.e("VP", "Downloader media setDataSource", e);
				}
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnErrorListener(new MediaErrorListener(this));
				videoView.setOnClickListener(this);

				videoStarting = false;
				// With no holder yet, or one still being created, the callback is registered and
				// surfaceCreated continues the flow; otherwise the surface already exists and
				// sizing goes on at once.
				if (surfaceHolder == null || surfaceHolder.isCreating())
				{
					surfaceHolder = videoView.getHolder();
					surfaceReady = false;
					surfaceHolder.addCallback(this);
				}
				else
					fixVideoSize();
			}
			else if (!mediaPlayer.isPlaying())
				mediaPlayer.start();
		}
	}

	/**
	 * Sizes the view to a 1.6:1 box from its current height, centred horizontally; for example, a
	 * height of 300 gives a width of 480. A height of 0, before layout, leaves the layout params
	 * unchanged.
	 */
	private void fixVideoSize()
	{
		int videoViewHeight = videoView.getHeight();
		if (videoViewHeight > 0) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (videoViewHeight * 1.6f), videoViewHeight);
			Log.v("DA", "fixVideoSize: " + videoViewHeight);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			videoView.setLayoutParams(lp);
		}

		// Only one PlayerThread per player: a surface must exist first, and videoSized stays true
		// after its prepare.
		if (!videoSized && surfaceReady)
			(new PlayerThread(this)).start();
	}

	/**
	 * Called on PlayerThread before the display is set: puts the player back to idle with the loop
	 * video as its source, so prepare() can run whatever an earlier start left behind.
	 */
	void initMediaPlayer() throws IOException
	{
		mediaPlayer.reset();
		mediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.download_loop));
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	// Called on PlayerThread once prepare() returned: the size is taken only once per player.
	void onMediaPlayerPrepared()
	{
		videoSized = true;
		updateVideoSize();
	}

	// Passes the player's video size on to the UI thread
	void updateVideoSize()
	{
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		runOnUiThread(new SurfaceSizer(this, videoWidth, videoHeight));
	}

	/**
	 * Maps each downloader state to four UI choices: indeterminate bar, paused label, dashboard
	 * and cellular approval panel. For example, STATE_PAUSED_NEED_CELLULAR_PERMISSION hides the
	 * dashboard, shows the approval panel and sets the resume label. Unknown states fall to
	 * default, which gives an indeterminate, paused bar with the dashboard shown.
	 */
	@Override
	public final void onDownloadStateChanged(int newState) {
		boolean indeterminate;
		boolean paused;
		boolean showDashboard;
		boolean showCellularApproval;

		// The status text is set only when the state actually changes.
		if (lastState != newState) {
			lastState = newState;
			statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}

		switch (newState) {
			case STATE_PAUSED_WIFI_DISABLED:
			case STATE_PAUSED_ROAMING:
				indeterminate = false;
				paused = true;
				showCellularApproval = false;
				showDashboard = true;
				break;
			case STATE_PAUSED_NETWORK_SETUP_FAILURE:
				indeterminate = false;
				paused = true;
				showCellularApproval = false;
				showDashboard = false;
				break;
			case STATE_FAILED_SDCARD_FULL:
				indeterminate = false;
				paused = true;
				showCellularApproval = false;
				showDashboard = false;
				break;
			case STATE_PAUSED_BY_REQUEST:
				indeterminate = false;
				paused = true;
				showCellularApproval = false;
				showDashboard = true;
				break;
			case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
				indeterminate = false;
				paused = true;
				showCellularApproval = true;
				showDashboard = false;
				break;
			case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				indeterminate = false;
				paused = true;
				showCellularApproval = true;
				showDashboard = false;
				break;
			case STATE_FAILED_FETCHING_URL:
				indeterminate = false;
				paused = true;
				showCellularApproval = false;
				showDashboard = false;
				break;
			case STATE_PAUSED_SDCARD_UNAVAILABLE:
				indeterminate = false;
				paused = true;
				showCellularApproval = false;
				showDashboard = false;
				break;
			case STATE_IDLE:
				indeterminate = true;
				paused = false;
				showCellularApproval = false;
				showDashboard = true;
				break;
			case STATE_FETCHING_URL:
			case STATE_CONNECTING:
				indeterminate = true;
				paused = false;
				showCellularApproval = false;
				showDashboard = true;
				break;
			case STATE_DOWNLOADING:
				indeterminate = false;
				paused = false;
				showCellularApproval = false;
				showDashboard = true;
				break;
			// Loads the expansion files, only logging an IOException, then shows the final screen
			// and returns, which skips the visibility and paused updates below.
			case STATE_COMPLETED:
				try
				{
					LicenseManager.loadExpansions(this, true);
				} catch (IOException e)
				{
					Log.e("LVLDownloader", "downloader service init failed");
				}
				showDownloadComplete();
				return;
			default:
				indeterminate = true;
				paused = true;
				showCellularApproval = false;
				showDashboard = true;
				break;
		}

		// Visibility is changed only when it differs from the current value.
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (dashboardView.getVisibility() != newDashboardVisibility) {
			dashboardView.setVisibility(newDashboardVisibility);
		}
		int cellularApprovalVisibility = showCellularApproval ? View.VISIBLE : View.GONE;
		if (approveCellularView.getVisibility() != cellularApprovalVisibility) {
			approveCellularView.setVisibility(cellularApprovalVisibility);
		}

		progressBar.setIndeterminate(indeterminate);
		setPausedState(paused);
	}

	/**
	 * Builds the service proxy from the messenger and registers this activity's stub messenger
	 * with it, so the service's callbacks reach this activity.
	 */
	@Override
	public final void onServiceConnected(Messenger m) {
		downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
		downloaderService.onClientUpdated(downloaderStub.getMessenger());
	}

	@Override
	public final void onDownloadProgress(DownloadProgressInfo progress) {
		averageSpeedText.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
		timeRemainingText.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
		// Both byte counts are shifted right by 8, that is divided by 256, to fit ProgressBar's
		// int range; for example, a total of 600,000,000 bytes becomes a max of 2,343,750.
		progressBar.setMax((int) (progress.mOverallTotal >> 8));
		progressBar.setProgress((int) (progress.mOverallProgress >> 8));
		// Long arithmetic: 150 of 600 bytes gives 150*100/600 = 25%.
		progressPercentage.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
		progressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
		progressFraction.setVisibility(View.VISIBLE);
		progressPercentage.setVisibility(View.VISIBLE);
		averageSpeedText.setVisibility(View.VISIBLE);
		timeRemainingText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view)
	{
		// Tapping the video or the mute icon flips the volume: 1 gives abs(0) = 0 and the muted
		// icon, 0 gives abs(-1) = 1 and the sound icon.
		if (view == videoView || view == muteButton)
		{
			volume = Math.abs(volume-1f);
			if (volume == 0f)
				muteButton.setImageResource(R.drawable.muted);
			else
				muteButton.setImageResource(R.drawable.sound);
			mediaPlayer.setVolume(volume, volume);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Only the current player loops; callbacks for any other player are ignored.
		if (mp == mediaPlayer)
			mp.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered for ACTION_USER_PRESENT here and unregistered in onDestroy, so it lasts for
		// the whole activity.
		userPresentReceiver = new ActivityReceiver(this);
		registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

		try {
			Intent launchIntent = getIntent();
			// Rebuilds this activity's own launch intent with the same action and categories, and
			// wraps it in the PendingIntent given to startDownloadServiceIfRequired.
			Intent intentToLaunch = new Intent(this, getClass());
			intentToLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunch.setAction(launchIntent.getAction());
			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunch.addCategory(category);
				}
			}

			PendingIntent pendingIntent =
				PendingIntent.getActivity(
					this, 0, intentToLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
			// Request to start the download
			int startResult = DownloaderService.startDownloadServiceIfRequired(this, pendingIntent, ZipExpansionDownloaderService.class);

			// Any result other than NO_DOWNLOAD_REQUIRED shows the progress UI and waits for
			// service callbacks; no download, or a missing own package, falls through to the
			// completed screen.
			if (startResult != DownloaderService.NO_DOWNLOAD_REQUIRED) {
				initViews();
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("LVLDownloader", "Cannot find own package! MAYDAY!", e);
		}

		Log.d("LVLDownloader", "No download required");
		initViews();
		showDownloadComplete();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(userPresentReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// stop can throw IllegalStateException when the player was never prepared, so that is
		// swallowed; releasing the player and clearing the flags lets the next startVideo build a
		// new one.
		if (mediaPlayer != null)
		{
			try
			{
				mediaPlayer.stop();
			} catch (IllegalStateException e)
			{}
			mediaPlayer.release();
			mediaPlayer = null;
			videoSized = false;
			videoStarting = false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Volume is reapplied so that a muted state carries over to the player rebuilt after each
		// pause.
		if (mp == mediaPlayer)
		{
			Log.v("DA", "onPrepared");
			mp.start();
			mp.setVolume(volume, volume);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with downloaderStub.disconnect in onStop.
		if (downloaderStub != null) {
			downloaderStub.connect(this);
		}

		// While the keyguard restricts input, the video is not started here.
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode())
			Log.d("DA", "keyguard on, waiting to resume");
		else
			startVideo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session and timed event opened here are closed in onStop.
		FlurryAdHelper.startSession(this);
		FlurryAgent.logEvent("download activity", true);
	}

	@Override
	protected void onStop() {
		FlurryAdHelper.endSession(this);
		FlurryAgent.endTimedEvent("download activity");
		if (downloaderStub != null) {
			downloaderStub.disconnect(this);
		}
		super.onStop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Only callbacks for the holder registered in startVideo count; after one, sizing and the
		// PlayerThread start can go ahead.
		if (holder == surfaceHolder)
		{
			Log.v("DA", "SurfaceCreated");
			surfaceReady = true;
			fixVideoSize();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Clears readiness for any holder, so fixVideoSize starts no PlayerThread until a surface
		// is created again.
		surfaceReady = false;
	}
}
