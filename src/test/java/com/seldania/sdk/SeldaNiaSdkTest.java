/*
 * Drives the SDK end to end under Robolectric against a local HTTP server, then checks the
 * requests the server received and the pages the WebView shows. The server can answer 503 to
 * chosen paths or redirect a path to itself. setUp points the SDK's params URL at the server,
 * clears SeldaNia's static initialized flag by reflection and builds an activity with a fixed
 * Android ID, so every test starts a fresh init. The SDK works on background threads and on the
 * main looper, so waitFor polls a condition, wakes sleeping HTTP retries and drains the looper
 * until the condition holds or ten seconds pass.
 */
package com.seldania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seldania.server.SeldaNiaServer;
import com.seldania.sdk.res.Raw;
import com.seldania.sdk.util.Debug;
import com.seldania.sdk.util.EventTimingInfo;
import com.seldania.sdk.util.TimingEventListener;
import com.seldania.sdk.util.http.HttpHelper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SeldaNiaSdkTest.RecordingWebView.class)
public class SeldaNiaSdkTest {
	/** Keeps every URL loaded, so the injected JavaScript can be read back. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Filled in call order, one list per shadowed WebView, so joining it gives the injected
		 * JavaScript in the order it ran.
		 */
		public final List<String> urls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			// Delegating after recording keeps ShadowWebView's own bookkeeping, which the tests
			// also read.
			super.loadUrl(url);
		}
	}

	/**
	 * The stand-in server, answering 503 with a body to the next requests under a path, and
	 * redirecting /ox/loop to itself.
	 */
	static class FailingServer extends SeldaNiaServer {
		/**
		 * Volatile because handle runs on the HTTP server's threads while the test thread sets
		 * these through fail.
		 */
		volatile String failPath = "";
		/**
		 * Decremented on each 503; once it reaches zero, matching requests pass through again.
		 */
		volatile int failures;
		/**
		 * Counts every 503 over the whole test and is never reset, so later checks compare running
		 * totals (10, then 20, then 21).
		 */
		final AtomicInteger failed = new AtomicInteger();
		/**
		 * Counts hits on /ox/loop, which tells how many redirects the client followed.
		 */
		final AtomicInteger looped = new AtomicInteger();

		FailingServer() {
			// The init test expects conversion requests with cvid=14 and then cvid=15, matching
			// these two arguments.
			super("com.example.game", "14", "15");
		}

		/**
		 * A new call replaces the previous path and count rather than adding to them.
		 */
		void fail(String path, int times) {
			failPath = path;
			failures = times;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			// A prefix match, so "/params/" covers every params file and "/wall/" every ad page.
			if (failures > 0 && ex.getRequestURI().getPath().startsWith(failPath)) {
				failures--;
				failed.incrementAndGet();
				// The content length 11 is the byte length of "unavailable", so the whole body is
				// sent.
				ex.sendResponseHeaders(503, 11);
				ex.getResponseBody().write("unavailable".getBytes());
				ex.close();
			} else if (ex.getRequestURI().getPath().equals("/ox/loop")) {
				looped.incrementAndGet();
				// Pointing Location at the same path makes every follow-up request redirect again,
				// so only the client's own limit ends the chain.
				ex.getResponseHeaders().set("Location", root() + "/ox/loop");
				// A length of -1 means the response has no body.
				ex.sendResponseHeaders(302, -1);
				ex.close();
			} else {
				// Every other request gets the normal answers: params, ad pages, beacons and
				// clicks.
				super.handle(ex);
			}
		}
	}

	private static final String APP_ID = "app-1";
	private FailingServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new FailingServer();
		server.start();
		// Only the params URL is overridden; the other endpoints come from the params that the
		// server returns.
		Debug.DEBUGGING_OFF.setDebugUrls(server.paramsUrl(APP_ID), null, null, null, null);
		// isInitialized is static, so without this reset an earlier test's init would carry over
		// into this one.
		uninitialize();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The SDK sends ANDROID_ID as the device id; the init test expects it back as
		// xid=device-1.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void tearDown() {
		// Clears the override so that other test classes see none.
		Debug.DEBUGGING_OFF.setDebugUrls(null, null, null, null, null);
		server.stop();
	}

	private static void uninitialize() throws Exception {
		Field initialized = SeldaNia.class.getDeclaredField("isInitialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
	}

	/** Cuts short the SDK's 3 s waits between attempts: an interrupt ends a wait early. */
	private static void hurryRetries() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = t.getValue();
			// Interrupts only threads whose top frame is sleep and whose stack passes through
			// HttpHelper, which leaves the looper and server threads alone.
			if (stack.length > 0 && stack[0].getMethodName().equals("sleep")
					&& Arrays.stream(stack).anyMatch(e -> e.getClassName().equals(HttpHelper.class.getName())))
				t.getKey().interrupt();
		}
	}

	void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit; the failure message lists the requests the server has seen so far.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out " + server.requests(), System.currentTimeMillis() < end);
			// Each round wakes any retry wait and runs the main-looper tasks, because the SDK
			// posts its UI work there.
			hurryRetries();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs the tasks that were posted while the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initFetchesParamsAndSendsBeaconAndConversionsOnce() throws Exception {
		SeldaNia.initWithAppId(APP_ID, StoreType.GOOGLE_PLAY, activity);
		// Two conversion requests mark the end of the first run.
		waitFor(() -> server.count("/ox/w/1.0/rai") == 2);
		// A second run reads the cached params and sends only the beacon.
		InitializeTask.__beginTask();
		// Waits for the second beacon; the first run also sent one, hence the count of 2.
		waitFor(() -> server.count("/ox/ma/1.0/arx") == 2);
		// Gives any unexpected extra request time to arrive before the total is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> requests = server.requests();
		// Five in all: params, first beacon, two conversions, second beacon. The second run
		// fetches no params and repeats no conversion.
		assertEquals(5, requests.size());
		assertEquals("/params/app-1.params.xml", requests.get(0));
		assertTrue(requests.get(1).contains("auid=app-1-launch"));
		assertTrue(requests.get(1).contains("xid=device-1"));
		assertTrue(requests.get(1).contains("c.store_type=google_play"));
		assertTrue(requests.get(2).startsWith("/ox/w/1.0/rai?cvid=14&"));
		assertTrue(requests.get(3).startsWith("/ox/w/1.0/rai?cvid=15&"));
		assertTrue(requests.get(4).startsWith("/ox/ma/1.0/arx?"));
	}

	/** Puts the view on screen and lets the WebView report its loading page finished. */
	private RecordingWebView show(View view) throws Exception {
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
		// Shadow.extract yields a RecordingWebView because @Config installs that shadow for every
		// WebView.
		final RecordingWebView web = (RecordingWebView) Shadow.extract(view);
		// Finishing the empty data: loading page is what starts the fetch of the ad page.
		web.getWebViewClient().onPageFinished((WebView) view, "data:text/html;base64,");
		// The fetched ad page is put in with loadDataWithBaseURL, so its arrival is the signal
		// that the page is ready.
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		return web;
	}

	@Test
	public void bannerLoadsServerPageAndInjectsBridge() throws Exception {
		SeldaNia.initWithAppId(APP_ID, StoreType.GOOGLE_PLAY, activity);
		View banner = SeldaNia.getBanner();
		// The banner stays invisible until its page has been shown.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		RecordingWebView web = show(banner);
		assertEquals(View.VISIBLE, banner.getVisibility());

		ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
		// The base URL is the appwall URL with its platform part resolved to android-WxH and
		// /banner added.
		assertTrue(page.baseUrl, page.baseUrl.matches(".*/wall/android-\\d+x\\d+/banner"));
		assertTrue(page.data.contains("<body class=\"banner\">"));
		assertTrue(page.data.contains("/ox/click?app=com.example.game"));

		// Finishing the ad page's own URL triggers the JavaScript injection through loadUrl.
		web.getWebViewClient().onPageFinished((WebView) banner, page.baseUrl);
		String js = String.join("\n", web.urls);
		assertTrue(js.contains("$bt.params = \"<params>"));
		assertTrue(js.contains("$bt.openXParams = {"));
		assertTrue(js.contains("\"c.app_wall_type\":\"banner\""));
		// The ready event fires last, after the params have been set.
		assertTrue(js.endsWith("PhoneGap.onNativeReady.fire(); } catch(e) { console.log('error'); _nativeReady = true; }"));
	}

	@Test
	public void failedRequestsAreTriedAgainOrShowTheErrorPage() throws Exception {
		// params that cannot be fetched: ten attempts, then the error page
		server.fail("/params/", 10);
		SeldaNia.initWithAppId(APP_ID, StoreType.GOOGLE_PLAY, activity);
		View banner = SeldaNia.getBanner();
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
		RecordingWebView web = (RecordingWebView) Shadow.extract(banner);
		web.getWebViewClient().onPageFinished((WebView) banner, "data:text/html;base64,");
		// After ten failures in a row the retries stop, and the error page is shown with plain
		// loadData.
		waitFor(() -> Raw.banner_error_html.equals(web.getLastLoadData().data));
		assertEquals(10, server.failed.get());

		// its reload fetches the params again; then an ad page that keeps failing shows the error page
		server.fail("/wall/", 10);
		// The error page's blu:reload link shows the loading page at once and fetches the params
		// again.
		web.getWebViewClient().shouldOverrideUrlLoading((WebView) banner, "blu:reload");
		assertEquals(Raw.banner_loading_html, web.getLastLoadData().data);
		waitFor(() -> Raw.banner_error_html.equals(web.getLastLoadData().data));
		// count only includes requests that reached the parent handler, so the ten failed fetches
		// are not in it and this is the reload's fetch.
		assertEquals(1, server.count("/params/"));
		// Ten more 503s on /wall/ bring the total to 20.
		assertEquals(20, server.failed.get());

		// a new start: the ad page answered once with 503, then with the page
		server.fail("/wall/", 1);
		// A fresh init needs the static flag cleared again.
		uninitialize();
		SeldaNia.initWithAppId(APP_ID, StoreType.GOOGLE_PLAY, activity);
		assertTrue(show(SeldaNia.getBanner()).getLastLoadDataWithBaseURL().data.contains("<body class=\"banner\">"));
		// One 503 followed by one successful retry makes the total 21, and the page was served
		// once.
		assertEquals(21, server.failed.get());
		assertEquals(1, server.count("/wall/"));
	}

	@Test
	public void adClickFollowsRedirectsToMarketButNotRoundALoop() throws Exception {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		// Makes the package manager resolve the market intent to a store app, so the SDK has
		// something that can open it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);

		SeldaNia.initWithAppId(APP_ID, StoreType.GOOGLE_PLAY, activity);
		View banner = SeldaNia.getBanner();
		RecordingWebView web = show(banner);
		String data = web.getLastLoadDataWithBaseURL().data;
		// Adding 6 skips past href=" to the start of the first link on the page.
		int start = data.indexOf("href=\"") + 6;
		String link = data.substring(start, data.indexOf('"', start));

		// true means the WebView does not load the link itself; the SDK follows it in the
		// background.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading((WebView) banner, link));
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.example.game", started.getDataString());
		// Both the click URL and /ox/track were each requested once on the way to the market URL.
		assertEquals(1, server.count("/ox/click?app=com.example.game"));
		assertEquals(1, server.count("/ox/track?app=com.example.game"));

		// a redirect loop: the first request and 100 redirects followed, then nothing opens
		web.getWebViewClient().shouldOverrideUrlLoading((WebView) banner, server.root() + "/ox/loop");
		waitFor(() -> server.looped.get() >= 101);
		// The pause lets any further redirect arrive before the exact count is checked.
		Thread.sleep(300);
		assertEquals(101, server.looped.get());
		// Abandoning the loop opens no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void timingListenerMayRemoveItself() {
		// The flags are positional; this combination has timing events recorded and delivered to
		// listeners.
		final Debug debug = new Debug(true, false, false, true, false, true, false, Log.WARN);
		final List<String> seen = new ArrayList<String>();
		debug.addTimingEventListener(new TimingEventListener() {
			@Override
			public void onEventAdded(EventTimingInfo info) {
				seen.add(info.name);
				// Removing itself from inside the callback must neither break delivery nor lead to
				// a second call.
				debug.removeTimingEventListener(this);
			}
		});
		debug.recordStartEvent("Loading");
		debug.recordEndEvent("Loading");
		// Listener calls are delivered through the main looper, so idling it runs them.
		shadowOf(Looper.getMainLooper()).idle();
		// A start and end pair yields one event, named after the pair.
		assertEquals(Arrays.asList("Loading"), seen);
	}

	@Test
	public void appWallWithoutHeaderLoadsItsPage() throws Exception {
		SeldaNia.initWithAppId(APP_ID, StoreType.AMAZON_APPSTORE, activity);
		RecordingWebView web = show(SeldaNia.getAppWall(false));
		String url = web.getLastLoadDataWithBaseURL().baseUrl;
		// Passing false for the header adds ?header=0 to the wall URL.
		assertTrue(url, url.matches(".*/wall/android-\\d+x\\d+\\?header=0"));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<body class=\"appwall\">"));
		// Index 1 is the launch beacon, which carries the store type.
		assertTrue(server.requests().get(1).contains("c.store_type=amazon_appstore"));
	}
}
