/*
 * Tests the JavaScript bridge that BTWebViewDelegate sets up for a banner, against a local HTTP
 * server whose /empty path answers 204. setUp builds the delegate with a real UrlBuilder and puts
 * its view on screen. loadAdPage gives the delegate params that point at the server, then finishes
 * the loading page and the fetched ad page, which is when the params and bridge are injected.
 * prompt calls onJsPrompt the way page JavaScript does, with the command in defaultValue and the
 * arguments in message, and returns the answer.
 */
package com.seldania.sdk.phonegap.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.seldania.server.SeldaNiaServer;
import com.seldania.sdk.EnvironmentInfo;
import com.seldania.sdk.SeldaNiaSdkTest;
import com.seldania.sdk.StoreType;
import com.seldania.sdk.UrlBuilder;
import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.res.Raw;
import com.seldania.sdk.util.Debug;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SeldaNiaSdkTest.RecordingWebView.class)
public class SeldaNiaBridgeTest {
	private SeldaNiaServer server;
	private BTWebViewDelegate delegate;
	private WebView view;

	@Before
	public void setUp() throws Exception {
		// The stand-in, and /empty answering 204 with no body.
		server = new SeldaNiaServer("com.example.game") {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if (ex.getRequestURI().getPath().equals("/empty")) {
					ex.sendResponseHeaders(204, -1);
					ex.close();
				} else
					super.handle(ex);
			}
		}.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Debugging is off, so the normal URL rules apply to the params given in loadAdPage.
		EnvironmentInfo env = new EnvironmentInfo(activity.getApplication(), activity, "app-1", StoreType.GOOGLE_PLAY, Debug.DEBUGGING_OFF);
		delegate = new BTWebViewDelegate(activity, new UrlBuilder(env), env, BTWebViewDelegate.Template.BANNER);
		view = delegate.getAppView();
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Unlike the SDK test, this does not interrupt retries and does not idle once more at the end.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The params arrive, the loading page finishes and the server's banner page is shown. */
	private String loadAdPage(String paramsXml) throws Exception {
		ParamsFile params = new ParamsFile();
		// Both URLs point at the server, so page loads and HTTP plugin calls reach it.
		params.baseServerUrl = server.root() + "/ox";
		params.appWallUrl = server.root() + "/wall/{platform}";
		// This string is injected into the page as $bt.params.
		params.xmlString = paramsXml;
		delegate.onInitializationComplete(params);
		shadowOf(view).getWebViewClient().onPageFinished(view, "data:text/html;base64,");
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		String url = shadowOf(view).getLastLoadDataWithBaseURL().baseUrl;
		// Finishing the ad page's own URL starts the injection; the returned URL identifies the ad
		// page for the prompt checks.
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		return url;
	}

	private String prompt(String url, String message, String defaultValue) {
		// The receiver ignores completion; only the stored string result is read.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		// true means the client handled the prompt itself instead of showing a dialog.
		assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, url, message, defaultValue, result));
		return result.getStringResult();
	}

	@Test
	public void promptProtocolServesTheAdPageOnly() throws Exception {
		// A fragment after the ad page URL is still accepted as the ad page.
		String page = loadAdPage("<params/>") + "#top";
		view.setVisibility(View.INVISIBLE);
		// gap_init makes the view visible and answers OK.
		assertEquals("OK", prompt(page, "", "gap_init:"));
		assertEquals(View.VISIBLE, view.getVisibility());
		// The page is told to poll for results, and -1 means there is no callback port.
		assertEquals("true", prompt(page, "usePolling", "gap_callbackServer:"));
		assertEquals("-1", prompt(page, "getPort", "gap_callbackServer:"));

		// The command JSON is service, action, callback id and async flag; a synchronous call is
		// answered at once with status and message.
		assertEquals("{\"status\":\"OK\",\"message\":\"\"}", prompt(page, "[]", "gap:[\"App\",\"cancelLoadUrl\",\"App0\",false]"));
		assertTrue(delegate.cancelLoadUrl);

		// Asynchronous: answered at once, the result comes back through polling.
		String args = new JSONArray().put(server.root() + "/wall/x").put("get").put(JSONObject.NULL).put(JSONObject.NULL).toString();
		// An async call is answered with an empty string at once, and its result is queued.
		assertEquals("", prompt(page, args, "gap:[\"HttpPlugin\",\"sendRequest\",\"HttpPlugin1\",true]"));
		final String[] polled = new String[1];
		// Polls until a queued result arrives; a null answer means the queue is empty.
		waitFor(() -> (polled[0] = prompt(page, "", "gap_poll:")) != null);
		// A queued result comes back as a JavaScript callback call that carries the callback id.
		assertTrue(polled[0], polled[0].startsWith("PhoneGap.callback(\"HttpPlugin1\", {\"status\":\"OK\",\"message\":{"));
		assertTrue(polled[0], polled[0].contains("\"httpCode\":200"));
		assertTrue(polled[0], polled[0].contains("class=\\\"appwall\\\""));
		// Each queued result is handed out only once.
		assertNull(prompt(page, "", "gap_poll:"));

		// Another page gets no native calls.
		delegate.cancelLoadUrl = false;
		// A null answer and no effect, because native calls are served only to the ad page's URL.
		assertNull(prompt("http://other.example/", "[]", "gap:[\"App\",\"cancelLoadUrl\",\"App2\",false]"));
		assertFalse(delegate.cancelLoadUrl);
	}

	@Test
	public void pluginManagerRunsEachPlugin() throws Exception {
		// PluginManager works directly on the view and delegate, with no page involved.
		PluginManager plugins = new PluginManager(view, delegate);
		CookieManager.getInstance().setCookie("http://ads.example/", "uid=42");
		CookieManager.getInstance().setCookie("http://ads.example/", "seen=yes");

		// The arguments are a JSON array string; the domain's cookies come back as name, value and
		// domain objects in the order they were set.
		JSONObject cookies = new JSONObject(plugins.exec("CookiePlugin", "getCookies", "c1", "[\"ads.example\"]", false));
		assertEquals("OK", cookies.getString("status"));
		JSONArray list = cookies.getJSONArray("message");
		assertEquals(2, list.length());
		assertEquals("uid", list.getJSONObject(0).getString("name"));
		assertEquals("42", list.getJSONObject(0).getString("value"));
		assertEquals("ads.example", list.getJSONObject(0).getString("domain"));
		// deleteCookie answers true only when the named cookie existed.
		assertEquals("{\"status\":\"OK\",\"message\":true}", plugins.exec("CookiePlugin", "deleteCookie", "c2", "[\"ads.example\",\"/\",\"uid\"]", false));
		assertEquals("{\"status\":\"OK\",\"message\":false}", plugins.exec("CookiePlugin", "deleteCookie", "c3", "[\"ads.example\",\"/\",\"nope\"]", false));

		assertEquals("{\"status\":\"OK\",\"message\":\"\"}", plugins.exec("App", "clearCache", "a1", "[]", false));

		// A non-2xx code is still an OK result carrying httpCode; the POST body and the headers
		// are the third and fourth arguments.
		JSONObject http = new JSONObject(plugins.exec("HttpPlugin", "sendRequest", "h1", "[\"" + server.root() + "/missing\",\"POST\",\"a=1\",{\"X-Test\":\"1\"}]", false));
		assertEquals(404, http.getJSONObject("message").getInt("httpCode"));
		// A 204 with no body still gives a result with its code.
		JSONObject empty = new JSONObject(plugins.exec("HttpPlugin", "sendRequest", "h3", "[\"" + server.root() + "/empty\",\"GET\",null,null]", false));
		assertEquals(204, empty.getJSONObject("message").getInt("httpCode"));
		// An unknown action on a known plugin gives ERROR, an unknown service gives
		// CLASS_NOT_FOUND_EXCEPTION, and arguments that are not JSON give JSON_EXCEPTION.
		assertEquals("ERROR", new JSONObject(plugins.exec("HttpPlugin", "put", "h2", "[]", false)).getString("status"));
		assertEquals("CLASS_NOT_FOUND_EXCEPTION", new JSONObject(plugins.exec("Camera", "snap", "x1", "[]", false)).getString("status"));
		assertEquals("JSON_EXCEPTION", new JSONObject(plugins.exec("App", "clearCache", "x2", "not json", false)).getString("status"));
	}

	@Test
	public void adPageGetsItsParamsWholeAndNoLocation() throws Exception {
		loadAdPage("<params id=\"a\\b\">");
		// Quotes and backslashes are escaped so the JavaScript string literal holds the XML
		// unchanged.
		assertTrue(((SeldaNiaSdkTest.RecordingWebView) shadowOf(view)).urls.contains("javascript:$bt.params = \"<params id=\\\"a\\\\b\\\">\";"));

		final Boolean[] allowed = new Boolean[1];
		// Geolocation requests are answered with allow set to false.
		shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.root(), (origin, allow, retain) -> allowed[0] = allow);
		assertFalse(allowed[0]);
	}

	@Test
	public void loadThatTimesOutShowsTheErrorPage() throws Exception {
		// With loadUrlTimeoutValue at 1 the load times out, and the error page replaces it.
		delegate.loadUrlTimeoutValue = 1;
		delegate.loadUrlIntoView(server.root() + "/wall/x");
		waitFor(() -> Raw.banner_error_html.equals(shadowOf(view).getLastLoadData().data));
	}
}
