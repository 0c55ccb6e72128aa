/*
 * Builds and drives a WebView that shows ads as a banner or an app wall. It first shows a bundled
 * loading page, waits for initialization to supply a params file, fetches the ad page HTML in a
 * background task, and loads that HTML once the view has been shown; it then injects the bridge
 * scripts and fires the ready signal. BTWebViewClient moves the PageState machine forward on each
 * page finish and routes clicks and special URL schemes. BTWebChromeClient turns JavaScript
 * alerts, confirms and prompt() calls into native dialogs and plugin calls. All of them share the
 * delegate's fields, and getAppView must run before any load method, because those methods use
 * appView directly.
 */
package com.seldania.sdk.phonegap.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.seldania.sdk.EnvironmentInfo;
import com.seldania.sdk.InitializeTask;
import com.seldania.sdk.LoadAdClickUriTask;
import com.seldania.sdk.LoadAdPageTask;
import com.seldania.sdk.UrlBuilder;
import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.res.Raw;
import com.seldania.sdk.util.Base64;
import com.seldania.sdk.util.BtLog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTWebViewDelegate implements InitializeTask.CompletionListener, LoadAdPageTask.CompletionListener {
    public static final String TAG = "BTDelegate";
    /**
     * Base banner height before getScaleFactor scales it by screen size. With the int cast, 50
     * becomes 37 on SMALL screens (37.5 truncated) and 75 on LARGE or XLARGE screens.
     */
    private static final int BANNER_HEIGHT_IN_NORMAL_DENSITY = 50;
    private final UrlBuilder urlBuilder;
    /**
     * Created lazily by showAdPageIfReady, so it stays null until the first ad page is loaded, and
     * sendJavascript or the keyboard events must not run before that.
     */
    public CallbackServer callbackServer;
    protected final Activity hostActivity;
    WebView appView;
    /**
     * Set by cancelLoadUrl() and read by the delayed loadUrlIntoView thread when its wait ends; an
     * aborted load resets it to false.
     */
    boolean cancelLoadUrl = false;
    final EnvironmentInfo envInfo;
    /**
     * Set when initialization delivered no params file; a blu: reload link then calls
     * InitializeTask.__beginTask again in addition to showing the loading page.
     */
    boolean errorLoadingParams;
    ParamsFile paramsFile;
    PluginManager pluginManager;
    final Template template;
    /**
     * HTML body from LoadAdPageTask, held until showAdPageIfReady can load it into the view.
     */
    private String adPageHtml;
    /**
     * URL the ad page was loaded under. isAdPageUrl compares against it to decide whether prompt()
     * bridge calls are accepted from a page.
     */
    private String adPageUrl;
    /**
     * Becomes true in onWebViewFirstShown; until then the ad page is held back unless the debug
     * settings allow offscreen loading.
     */
    private boolean appViewHasBeenShown;
    private LoadAdClickUriTask loadAdClickUriTask;
    /**
     * Non-null from the start of an ad page fetch until its HTML has been put in the view;
     * together with adPageHtml it marks a page that is ready to show.
     */
    private LoadAdPageTask loadAdPageTask;
    /**
     * Time of the first show. embedOpenXParamsJavaScript sends the milliseconds elapsed since
     * then.
     */
    private long loadTimestamp;
    PageState pageState;
    /**
     * Records that loadAdsIfReady ran before the params file arrived, so onInitializationComplete
     * knows to call it again.
     */
    private boolean waitingToLoad;
    /**
     * Generation counter for the load watchdog. It is incremented when an ADS page finishes or any
     * error arrives, and a watchdog only fires if the counter still equals the value it captured.
     */
    int loadUrlTimeout = 0;
    /**
     * Watchdog wait in milliseconds (20000 ms is 20 s) before a load that has not finished is
     * stopped and reported as an error.
     */
    protected int loadUrlTimeoutValue = 20000;
    /**
     * Kept so the watchdog and onAdPageFailedToLoad can call onReceivedError directly, through the
     * same error path the WebView uses.
     */
    WebViewClient webViewClient;


    /**
     * Ads are displayed either in a banner or as an app wall.
     */
    public enum Template {
        BANNER,
        APP_WALL
    }

    /**
     * LOADING_PAGE moves to ADS in loadAdsIfReady. onPageStarted sets CLICKED_AD for server URLs,
     * and the next page finish returns it to ADS. showErrorPage sets ERROR_PAGE, and
     * onPageFinished ignores that state.
     */
    enum PageState {
        LOADING_PAGE,
        ADS,
        ERROR_PAGE,
        CLICKED_AD
    }

    /**
     * Only stores its collaborators; the WebView is built later, on the first getAppView call.
     */
    public BTWebViewDelegate(final Activity hostActivity, final UrlBuilder urlBuilder, final EnvironmentInfo envInfo,
                             final Template template) {

        this.hostActivity = hostActivity;
        this.urlBuilder = urlBuilder;
        this.envInfo = envInfo;
        this.template = template;
    }

    /**
     * Creates the $bt namespace object if it is missing. It has to run before
     * embedParamsFileJavaScript and embedOpenXParamsJavaScript, which assign properties on $bt.
     */
    private void embedInitJavaScript() {
        embedJavaScriptString("$bt = $bt || {};");
    }

    /**
     * @param base64String Base-64-encoded JavaScript string.
     */
    private void embedJavaScriptBase64String(final String base64String) throws IOException {
        // Decodes the Base64 text with Base64.decode and turns the bytes into a String with the
        // platform default charset. An IOException from decoding propagates to
        // embedRequiredJavaScript.
        embedJavaScriptString("javascript:" + new String(Base64.decode(base64String)));
    }

    /**
     * Running a javascript: URL executes the code inside the currently loaded page. It is
     * package-visible so BTWebViewClient can send the ready signal through it.
     */
    final void embedJavaScriptString(final String javaScriptString) {
        appView.loadUrl("javascript:" + javaScriptString);
    }

    private void embedOpenXParamsJavaScript() {
        // Elapsed time since the view was first shown. If the page finished offscreen before
        // onWebViewFirstShown, loadTimestamp is still 0 and this becomes the raw current time.
        final long displayDelayMilliseconds = System.currentTimeMillis() - loadTimestamp;
        // The parameter map from urlBuilder becomes a JSON object literal, with the ad type chosen
        // by the template, then assigned to $bt.openXParams.
        final String configOptions = new JSONObject(
                urlBuilder.getOpenXParamMap(
                        template == Template.APP_WALL ? UrlBuilder.CUSTOM_APPWALL_TYPE : UrlBuilder.BANNER_TYPE, displayDelayMilliseconds)).toString();
        embedJavaScriptString(String.format("$bt.openXParams = %s;", configOptions));
    }

    private void embedParamsFileJavaScript() {
        // Removes the newlines from the params XML, then JSONObject.quote escapes it into a
        // double-quoted string literal, so the XML reaches the page as plain text in $bt.params.
        final String paramsFileJavaScript = String.format("$bt.params = %s;", JSONObject.quote(paramsFile.xmlString.replace("\n", "")));
        embedJavaScriptString(paramsFileJavaScript);
    }

    /**
     * The order matters: first the library scripts, then the body classes, then the $bt namespace,
     * and last the two assignments that depend on it. A decode failure stops the sequence part way
     * through, and the error page replaces the page.
     */
    final void embedRequiredJavaScript() {
        BtLog.log(Log.DEBUG, "Embedding JavaScript in the app wall");
        try {
            embedJavaScriptBase64String(Raw.phonegap);
            embedJavaScriptBase64String(Raw.device);
            embedJavaScriptBase64String(Raw.network);
            embedJavaScriptBase64String(Raw.file);
            embedJavaScriptBase64String(Raw.position);
            embedJavaScriptBase64String(Raw.geolocation);
            embedJavaScriptBase64String(Raw.cookie);
            embedJavaScriptBase64String(Raw.http);
            embedJavaScriptBase64String(Raw.app);
            embedJavaScriptBase64String(Raw.accelerometer);
            embedStyleDiscriminatorJavaScript();
            embedInitJavaScript();
            embedParamsFileJavaScript();
            embedOpenXParamsJavaScript();
        } catch (final IOException e) {
            BtLog.log(Log.ERROR, "Error embedding JavaScript. Showing error page", e);
            showErrorPage();
        }
    }

    /**
     * Adds the class names <code>android</code> and <code>android-&lt;version&gt;</code>
     * (e.g., <code>android-4_0_3</code>) to the document body, so that CSS rules can
     * apply to all Android devices or only to certain Android versions.
     */
    private void embedStyleDiscriminatorJavaScript() {
        // The leading space keeps the added classes separate from any class names the body already
        // has.
        final String classDiscriminatorJavaScript = String.format("document.body.className += \" android android-%s\";",
                envInfo.osVersion.replace('.', '_'));
        embedJavaScriptString(classDiscriminatorJavaScript);
    }

    private int getBannerHeight() {
        // The float product is truncated toward zero, not rounded.
        return (int) (BANNER_HEIGHT_IN_NORMAL_DENSITY * getScaleFactor());
    }

    /**
     * NORMAL and any other size keep the factor of 1.
     */
    private float getScaleFactor() {
        float retval = 1;
        final EnvironmentInfo.ScreenSize screenSize = envInfo.getScreenSize();
        switch (screenSize) {
            case SMALL:
                retval = 0.75f;
                break;
            case LARGE:
            case XLARGE:
                retval = 1.5f;
                break;
            default:
                break;

        }
        return retval;
    }

    /**
     * Synchronized and guarded by the null check, so the view is built at most once until reset()
     * clears appView. It starts invisible and is shown on the first onPageFinished or on gap_init.
     * It ends by loading the loading page, whose finish calls loadAdsIfReady.
     */
    private synchronized void initializeAppView() {
        if (appView == null) {
            appView = new BTWebView(hostActivity, this);
            appView.setId(100);

            // A banner gets a fixed scaled height, and an app wall fills its parent; both take a
            // layout weight of 1.
            final LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    template == Template.BANNER ? getBannerHeight() : ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);

            appView.setLayoutParams(webViewLayoutParams);

            WebViewReflect.checkCompatibility();

            appView.setWebChromeClient(new BTWebChromeClient(this, this));
            // Goes through setWebViewClient so the client is also stored in the webViewClient
            // field.
            setWebViewClient(appView, new BTWebViewClient(this, this));

            appView.setVerticalScrollBarEnabled(false);
            appView.setHorizontalScrollBarEnabled(false);

            appView.requestFocusFromTouch();

            // Enable JavaScript
            final WebSettings settings = appView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            // Set the nav dump
            settings.setNavDump(true);

            // Enable database
            settings.setDatabaseEnabled(true);
            // getDir returns a private app directory named "database", creating it if needed, for
            // the HTML5 database storage.
            final String databasePath = hostActivity.getApplicationContext().getDir(
                    "database", Context.MODE_PRIVATE).getPath();
            settings.setDatabasePath(databasePath);

            // Enable DOM storage
            WebViewReflect.setDomStorage(settings);

            // Enable built-in geolocation
            WebViewReflect.setGeolocationEnabled(settings, true);

            // Turn off cache unless the debug settings enable it
            if (!envInfo.debug.enableWebViewCache) {
                WebViewReflect.setCachingDisabled(settings);
            }

            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // Kept hidden so nothing shows before the first page has finished rendering.
            appView.setVisibility(View.INVISIBLE);
            // Clears any cancel left over from an earlier view, so the next delayed load is not
            // dropped.
            cancelLoadUrl = false;

            clearCache();
            showLoadingPage();
        }
    }

    /**
     * Deduplicates ad-click resolution. If a task for the same URL is still running, the method
     * just waits; if it has finished, it launches the ad again. A task for a different URL is
     * cancelled if unfinished and replaced by a new task with the WebView's user agent. For
     * example, clicking A then B cancels A's task and starts one for B.
     */
    final void loadAdUrl(final String advertisementUrl) {
        BtLog.i(TAG, "Loading advertisement URL, url=\"%s\"", advertisementUrl);

        // Check whether there is already a task for an ad URL
        if (loadAdClickUriTask != null) {
            if (loadAdClickUriTask.advertisementUrl.equals(advertisementUrl)) {
                // If the task for this URL is already finished, launch it.
                // Otherwise, continue waiting.
                if (loadAdClickUriTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loadAdClickUriTask.launchAd();
                }
                return; // We don't have to do anything.
            } else {
                // The task is for another URL; cancel it if it is not finished yet.
                if (loadAdClickUriTask.getStatus() != AsyncTask.Status.FINISHED) {
                    loadAdClickUriTask.cancel(true);
                }
            }
        }

        // Start a new task.
        loadAdClickUriTask = new LoadAdClickUriTask(advertisementUrl, appView.getSettings().getUserAgentString(), envInfo);
        // A new task object is made for each URL because an AsyncTask can be executed only once.
        loadAdClickUriTask.execute();
    }

    /**
     * Synchronized with onInitializationComplete, so the params check and the waitingToLoad flag
     * cannot race. pageState becomes ADS before the page arrives, so the next onPageFinished
     * injects the bridge scripts rather than restarting the load.
     */
    final synchronized void loadAdsIfReady() {

        if (paramsFile == null) {
            waitingToLoad = true;
        } else {
            BtLog.log(Log.INFO, "Beginning load of app wall");
            pageState = PageState.ADS;
            final String adUrl;
            // Any template other than BANNER falls through to the app wall URL, which includes the
            // showHeader flag.
            switch (template) {
                case BANNER:
                    adUrl = urlBuilder.getBannerUrl(paramsFile);
                    break;
                case APP_WALL:
                default:
                    adUrl = urlBuilder.getAppWallUrl(paramsFile, showHeader);
                    break;
            }
            envInfo.debug.recordStartEvent(String.format("Loading ads - %s", template.toString()));
            // Sends the WebView's own user agent, so the server sees the same agent the ad page
            // will later run under; this delegate receives the result.
            loadAdPageTask = new LoadAdPageTask(adUrl, appView.getSettings().getUserAgentString(), this);
            loadAdPageTask.execute();
        }
    }

    /**
     * The Raw page constants are already Base64, so they go in with the "base64" encoding and are
     * not decoded in Java.
     */
    private void loadBase64HtmlIntoView(final String base64Html) {
        appView.loadData(base64Html, "text/html", "base64");
    }

    private void loadHtmlIntoView(final String html, final String baseUrl) {
        // The base URL doubles as the history URL, so relative links resolve against the ad
        // server, and the page reports the URL that isAdPageUrl expects.
        appView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", baseUrl);
    }

    /**
     * Called both when the HTML arrives and when the view is first shown, and whichever happens
     * second loads the page. The callback server and plugin manager are created on the first pass
     * and re-initialized after that, so each ad page gets a fresh bridge. Clearing loadAdPageTask
     * afterwards stops the same HTML from loading twice.
     */
    private void showAdPageIfReady() {
        if (adPageHtml != null && loadAdPageTask != null) {
            // Wait to load the ad page until the WebView has been shown,
            // unless the debug settings allow loading it while offscreen.
            if (appViewHasBeenShown || envInfo.debug.loadOffscreenWebView) {
                if (callbackServer == null) {
                    callbackServer = new CallbackServer();
                    callbackServer.init("blu:adPage");
                } else {
                    callbackServer.reinit("blu:adPage");
                }
                if (pluginManager == null) {
                    pluginManager = new PluginManager(appView, this);
                } else {
                    pluginManager.reinit();
                }
                // Stored before loading so prompt() calls from the new page pass the isAdPageUrl
                // check.
                adPageUrl = loadAdPageTask.adPageUrl;
                loadHtmlIntoView(adPageHtml, loadAdPageTask.adPageUrl);
                loadAdPageTask = null;
            }
        }
    }

    private boolean isAdPageUrl(final String url) {
        if (adPageUrl == null || url == null) {
            return false;
        }
        return stripFragment(adPageUrl).equals(stripFragment(url));
    }

    private static String stripFragment(final String url) {
        final int hashIndex = url.indexOf('#');
        return hashIndex == -1 ? url : url.substring(0, hashIndex);
    }

    /**
     * ERROR_PAGE matches no branch in onPageFinished, so the error page's own finish does not
     * start an ad load. Exceptions from the WebView are logged and dropped.
     */
    final void showErrorPage() {
        try {
            BtLog.log(Log.INFO, "Showing error page");
            pageState = PageState.ERROR_PAGE;
            loadBase64HtmlIntoView(template == Template.APP_WALL ? Raw.appwall_error_html : Raw.banner_error_html);
        } catch (final Exception e) {

            // Swallow all exceptions raised by the WebView.
            BtLog.w(TAG, "Error displaying error HTML in WebView", e);
        }
    }

    /**
     * Sets LOADING_PAGE so the finish of this page triggers loadAdsIfReady; the blu: reload link
     * comes back through here.
     */
    final void showLoadingPage() {
        try {
            BtLog.log(Log.INFO, "Showing loading page");
            envInfo.debug.recordOneTimeEvent("Showing loading page");
            pageState = PageState.LOADING_PAGE;
            loadBase64HtmlIntoView(template == Template.APP_WALL ? Raw.appwall_loading_html : Raw.banner_loading_html);
        } catch (final Exception e) {

            // Swallow all exceptions raised by the WebView.
            BtLog.w(TAG, "Error displaying loading HTML in WebView", e);
        }
    }

    /**
     * pluginManager stays null until the first ad page is shown, so this must not be called before
     * then.
     */
    public void addService(final String serviceName, final String className) {

        pluginManager.addService(serviceName, className);
    }

    /**
     * Only the delayed loadUrlIntoView variant reads this flag.
     */
    public void cancelLoadUrl() {
        cancelLoadUrl = true;
    }

    public void clearCache() {
        // Passing true also deletes the cache files on disk, not just the in-memory cache.
        appView.clearCache(true);
    }

    /**
     * Lazily builds the view on first access, and again after reset().
     */
    public WebView getAppView() {
        if (appView == null) {
            initializeAppView();
        }
        return appView;
    }

    public EnvironmentInfo getEnvironmentInfo() {
        return envInfo;
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    /**
     * Posts the work to the UI thread and records the current loadUrlTimeout value. A watchdog
     * thread waits loadUrlTimeoutValue ms, then checks on the UI thread; if nothing has
     * incremented the counter, it stops the load and reports ERROR_CONNECT. For example, with the
     * counter at 3 when the load starts, an ADS page finish makes it 4 and the watchdog does
     * nothing.
     */
    protected void loadUrlIntoView(final String url) {
        // javascript: URLs are not logged, so injected script bodies stay out of the log.
        if (!url.startsWith("javascript:")) {
            BtLog.log(Log.DEBUG, String.format("Loading URL, url=\"%s\"", url));
        }
        appView.post(new Runnable() {
            @Override
            public void run() {
                // Clears history so a back navigation cannot return to an earlier page.
                appView.clearHistory();
                final int currentLoadUrlTimeout = loadUrlTimeout;
                // Timeout for phonegap content
                final BTWebViewDelegate delegate = BTWebViewDelegate.this;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (this) {
                                // Nothing notifies this monitor, so the wait works as a sleep of
                                // the full timeout. An interrupt only ends it early, and the
                                // timeout check still runs afterwards.
                                wait(delegate.loadUrlTimeoutValue);
                            }
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The check and the WebView calls run on the UI thread.
                        delegate.hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the timeout still equals currentLoadUrlTimeout, then
                                // neither onPageFinished nor onReceivedError has been called.
                                if (delegate.loadUrlTimeout == currentLoadUrlTimeout) {
                                    // Stop the webview from loading
                                    delegate.appView.stopLoading();
                                    BtLog.log(Log.ERROR, String.format("Timed out while loading URL into webview, url=\"%s\"", url));

                                    // Handle error
                                    delegate.webViewClient.onReceivedError(delegate.appView, WebViewClient.ERROR_CONNECT, "The connection to the server was unsuccessful.",
                                            url);
                                }
                            }
                        });
                    }
                }).start();

                appView.loadUrl(url);
            }
        });
    }

    /**
     * Waits delay ms on a background thread, then loads the URL unless cancelLoadUrl() was called
     * in the meantime. An abort consumes the flag by resetting it, so only one pending delayed
     * load is dropped per cancel.
     */
    protected void loadUrlIntoView(final String url, final int delay) {
        cancelLoadUrl = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final BTWebViewDelegate delegate = BTWebViewDelegate.this;

                // Wait the delay time.
                try {
                    synchronized (this) {
                        wait(delay);
                    }
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }

                // If the load was cancelled meanwhile, cancelLoadUrl == true
                if (!delegate.cancelLoadUrl) {
                    // Make URL call
                    delegate.loadUrlIntoView(url);
                } else {
                    delegate.cancelLoadUrl = false;
                    BtLog.log(Log.DEBUG, String.format(
                            "Aborting loadUrl. Another URL was loaded before timer expired, url=\"%s\"", url));
                }

            }
        }).start();
    }

    /**
     * Sends ad page fetch failures through the same path as WebView errors: the counter is
     * incremented and the error page is posted.
     */
    @Override
    public void onAdPageFailedToLoad(final int errorCode, final String description) {
        webViewClient.onReceivedError(appView, errorCode, "", description);
    }

    @Override
    public void onAdPageLoaded(final String htmlString) {
        // Stored first, because the view may not have been shown yet; showAdPageIfReady decides
        // whether to load now.
        adPageHtml = htmlString;
        showAdPageIfReady();
    }

    @Override
    public synchronized void onInitializationComplete(final ParamsFile paramsFile) {
        if (paramsFile == null) {
            errorLoadingParams = true;
            showErrorPage();
        } else {
            this.paramsFile = paramsFile;

            if (waitingToLoad) {
                loadAdsIfReady();
            }
        }
    }

    /**
     * Posting to the view's handler keeps the WebView call on the UI thread whatever thread
     * reported the error.
     */
    public void onReceivedError(final int errorCode, final String description, final String failingUrl){
        // If we got here, the app page failed to load. Instead, show the error page to
        // give the user another chance to load the app page.
        appView.post(new Runnable() {
            @Override
            public void run() {
                showErrorPage();
            }
        });
    }

    void onWebViewFirstShown(final WebView view) {
        // Records the show time for the elapsed-time parameter and unblocks an ad page that was
        // waiting to be shown.
        loadTimestamp = System.currentTimeMillis();
        appViewHasBeenShown = true;
        showAdPageIfReady();
    }

    // Reset variables for next run for appview
    public void reset() {
        // Only drops the view reference. The next getAppView builds a new view and loading page,
        // while paramsFile, callbackServer and pluginManager keep their values and are reused.
        appView = null;
    }

    public void sendJavascript(final String statement) {
        // callbackServer is null until the first ad page is shown.
        callbackServer.sendJavascript(statement);
    }

    public void setHeaderShown(final boolean aValue) {
        // Read only when the app wall URL is built in loadAdsIfReady, so it has to be set before
        // that; banners ignore it.
        showHeader = aValue;
    }

    /**
     * Headers are shown by default.
     */
    private boolean showHeader = true;

    protected void setWebViewClient(final WebView appView, final WebViewClient webViewClient) {
        // Stores the client so it can be called directly, outside the WebView's own callbacks.
        this.webViewClient = webViewClient;
        appView.setWebViewClient(webViewClient);
    }

    /**
     * Both constructor arguments receive the same delegate in initializeAppView; some methods read
     * through delegate and others through ctx.
     */
    public static class BTWebChromeClient extends WebChromeClient {
        private final BTWebViewDelegate delegate;
        private String TAG = "BTWebViewDelegate";
        // Maximum storage to be used by HTML5 database quota
        private long MAX_QUOTA = 100 * 1024 * 1024;
        private BTWebViewDelegate ctx;

        public BTWebChromeClient(final BTWebViewDelegate delegate, final BTWebViewDelegate ctx) {
            this.delegate = delegate;
            this.ctx = ctx;
        }

        @Override
        public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
            // A console message of exactly "Icons loaded" is also recorded as a debug event before
            // normal logging.
            if (message.equals("Icons loaded")) {
                delegate.envInfo.debug.recordOneTimeEvent("Icons loaded");
            }

            BtLog.d(TAG, "Line %d : %s, %s", lineNumber, message, ctx.appView);
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota,
                                            final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            BtLog.d(TAG, "Exceeded database quota, estimatedSize=%d currentQuota=%d  totalUsedQuota=%d", estimatedSize,
                    currentQuota, totalUsedQuota);
            // Grants exactly the estimated size when it is below 100 MiB, for example 5 MiB. For
            // 150 MiB the quota stays at currentQuota, so the page's database write fails.
            if ((estimatedSize < MAX_QUOTA)) {
                final long newQuota = estimatedSize;
                BtLog.d(TAG, "Updating quota, newQuota=%d", newQuota);
                quotaUpdater.updateQuota(newQuota);
            } else {
                // Set the quota to whatever it is and force an error
                quotaUpdater.updateQuota(currentQuota);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Every origin is refused, and retain is false, so the refusal is not remembered and
            // each request prompts again.
            callback.invoke(origin, false, false);
        }

        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
            // Set default title
            final String title = "Alert";

            // Create and show the alert dialog
            final AlertDialog.Builder dlg = new AlertDialog.Builder(ctx.hostActivity);
            dlg.setMessage(message);
            dlg.setTitle(title);
            dlg.setCancelable(true);
            dlg.setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            result.confirm();
                        }
                    });
            dlg.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            result.confirm();
                        }
                    });
            dlg.setOnKeyListener(
                    new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                result.confirm();
                                return false;
                            } else {
                                return true;
                            }
                        }
                    });
            dlg.create().show();

            return true;
        }

        @Override
        public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
            // Set default title
            final String title = "Confirm";

            // Create and show the confirm dialog
            final AlertDialog.Builder dlg = new AlertDialog.Builder(ctx.hostActivity);
            dlg.setMessage(message);
            dlg.setTitle(title);
            dlg.setCancelable(true);
            dlg.setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            result.confirm();
                        }
                    });
            dlg.setNegativeButton(android.R.string.cancel,
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            result.cancel();
                        }
                    });
            dlg.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            result.cancel();
                        }
                    });
            dlg.setOnKeyListener(
                    new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                result.cancel();
                                return false;
                            } else {
                                return true;
                            }
                        }
                    });
            dlg.create().show();

            return true;
        }

        @Override
        public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue,
                                  final JsPromptResult result) {
            // Handles the JavaScript bridge: PhoneGap JavaScript makes plugin
            // calls back to Android using prompt()

            String reply = "";

            // Native calls are only allowed from local files, data pages and ad pages
            final boolean handleJsCall = ((url.startsWith("file://"))
                    || (delegate.pageState == PageState.ADS && delegate.isAdPageUrl(url))
                    || (url.startsWith("data:text/html")));

            // The length check keeps substring(0, 4) from throwing on short values. For example,
            // 'gap:["S","a","S1",true]' yields service "S", action "a", callbackId "S1" and async
            // true.
            if ((handleJsCall) && (defaultValue != null && defaultValue.length() > 3 && defaultValue.substring(0, 4).equals("gap:"))) {
                JSONArray array;
                try {
                    array = new JSONArray(defaultValue.substring(4));
                    final String service = array.getString(0);
                    final String action = array.getString(1);
                    final String callbackId = array.getString(2);
                    final boolean async = array.getBoolean(3);
                    final String execResult = delegate.pluginManager.exec(service, action, callbackId, message, async);
                    BtLog.i(TAG, "pluginManager.exec result %s", execResult);
                    result.confirm(execResult);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            // PhoneGap Polling call to return content
            else if ((handleJsCall) && (defaultValue != null && defaultValue.equals("gap_poll:"))) {
                result.confirm(delegate.callbackServer.getJavascript());
            }
            // PhoneGap callback server queries
            else if ((handleJsCall) && (defaultValue != null && defaultValue.equals("gap_callbackServer:"))) {
                // restartServer and any unknown message reply with the empty string.
                if (message.equals("usePolling")) {
                    reply = "" + delegate.callbackServer.usePolling();
                } else if (message.equals("restartServer")) {
                    delegate.callbackServer.restartServer();
                } else if (message.equals("getPort")) {
                    reply = Integer.toString(delegate.callbackServer.getPort());
                } else if (message.equals("getToken")) {
                    reply = delegate.callbackServer.getToken();
                }

                result.confirm(reply);
            }
            // PhoneGap initialization from PhoneGap object
            else if ((handleJsCall) && (defaultValue != null && defaultValue.equals("gap_init:"))) {
                // Turn on the bridge
                delegate.appView.setVisibility(View.VISIBLE);

                reply = "OK";
                result.confirm(reply);
            } else {
                // Confirming with no value ends the prompt, so a rejected or unknown call never
                // leaves the page blocked.
                result.confirm();
            }

            // Always true, so the WebView's own prompt dialog never appears.
            return true;
        }
    }

    public static class BTWebViewClient extends WebViewClient {
        private final BTWebViewDelegate delegate;
        BTWebViewDelegate ctx;

        public BTWebViewClient(final BTWebViewDelegate delegate, final BTWebViewDelegate ctx) {
            this.delegate = delegate;
            this.ctx = ctx;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // %.50s limits the logged URL to its first 50 characters.
            BtLog.i(TAG, "Finished loading page, url=\"%.50s...\"", url);

            // Make the WebView visible if not already shown
            if (delegate.appView.getVisibility() == View.INVISIBLE) {
                delegate.appView.setVisibility(View.VISIBLE);
            }

            if (delegate.pageState == PageState.LOADING_PAGE) {
                delegate.loadAdsIfReady();
            } else if (delegate.pageState == PageState.CLICKED_AD) {
                delegate.pageState = PageState.ADS;
            } else if (delegate.pageState == PageState.ADS) {
                delegate.envInfo.debug.recordEndEvent(String.format("Loading ads - %s", delegate.template.toString()));
                delegate.embedRequiredJavaScript();

                // Incrementing the counter disarms any watchdog waiting on this load.
                ctx.loadUrlTimeout++;

                // If the library is missing or throws, the page falls back to setting
                // _nativeReady.
                String jsCompleteSignal = "try { PhoneGap.onNativeReady.fire(); } catch(e) { console.log('error'); _nativeReady = true; }";
                delegate.embedJavaScriptString(jsCompleteSignal);
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            view.clearHistory();
            if (delegate.paramsFile != null && url.startsWith(delegate.paramsFile.baseServerUrl)) {
                view.stopLoading();
                delegate.pageState = PageState.CLICKED_AD;
                delegate.loadAdUrl(url);
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            BtLog.d(TAG, "BTWebViewDelegate: GapViewClient.onReceivedError: Error code=%s Description=%s URL=%s", errorCode,
                    description, failingUrl);

            delegate.envInfo.debug.recordOneTimeEvent("Error loading");
            ctx.loadUrlTimeout++;
            ctx.onReceivedError(errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            BtLog.i(TAG, "shouldOverrideUrlLoading: %s", url);
            // First give any plugins the chance to handle the url themselves
            if (!(ctx.pluginManager != null && ctx.pluginManager.onOverrideUrlLoading(url))) {
                if (delegate.paramsFile == null || !url.startsWith(delegate.paramsFile.baseServerUrl)) {
                    if (url.startsWith("blu:")) {
                        // This may be a one of several blu: URLs. Parse the action so that we can decide
                        // what to do.
                        if (url.endsWith("reload")) {
                            delegate.showLoadingPage();
                            // A plain reload only has to reshow the loading page, whose finish
                            // calls loadAdsIfReady; initialization is repeated only when the
                            // params file failed.
                            if (delegate.errorLoadingParams) {
                                InitializeTask.__beginTask();
                            }
                        }
                    } else if ((url.startsWith("tel:"))) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            delegate.hostActivity.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            // No phone service available
                            BtLog.e(TAG, "Error dialing " + url + ": " + e.toString());
                        }
                    } else if ((url.startsWith("geo:"))) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            delegate.hostActivity.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            // No Map application available
                            BtLog.e(TAG, "Error showing map " + url + ": " + e.toString());
                        }
                    } else if ((url.startsWith("mailto:"))) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            delegate.hostActivity.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            // No Email application available
                            BtLog.e(TAG, "Error sending email " + url + ": " + e.toString());
                        }
                    } else if ((url.startsWith("sms:"))) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);

                            // Parse phone number
                            String address = null;
                            // substring(4) skips "sms:", and the address ends at any '?', so
                            // "sms:5551234?body=hi" gives the address "5551234".
                            final int parmIndex = url.indexOf('?');
                            if (parmIndex == -1) {
                                address = url.substring(4);
                            } else {
                                address = url.substring(4, parmIndex);

                                // If message body exists
                                final Uri uri = Uri.parse(url);
                                final String query = uri.getQuery();
                                if (query != null) {
                                    // A query is used only if it begins with "body="; everything
                                    // after those five characters becomes the message text.
                                    if (query.startsWith("body=")) {
                                        intent.putExtra("sms_body", query.substring(5));
                                    }
                                }
                            }
                            intent.setData(Uri.parse("sms:" + address));
                            intent.putExtra("address", address);
                            intent.setType("vnd.android-dir/mms-sms");
                            delegate.hostActivity.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            // No SMS application available
                            BtLog.e(TAG, "Error sending sms " + url + ":" + e.toString());
                        }
                    } else if (url.startsWith("file://") || delegate.pageState == PageState.ADS) {
                        // Don't do anything
                    } else {
                        // If file is not part of the app or current page in advertisement
                        // open new URL in web browser
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            delegate.hostActivity.startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            BtLog.e(TAG, "Error loading url " + url, e);
                        }
                    }
                } else {
                    // Links under the ad server URL are resolved as ad clicks by loadAdUrl.
                    delegate.loadAdUrl(url);
                }
            }


            return true;
        }
    }

    /**
     * Infers the on-screen keyboard from height changes seen in onMeasure and sends showkeyboard
     * or hidekeyboard document events through the delegate's callbackServer, which must exist by
     * then.
     */
    static class LinearLayoutSoftKeyboardDetect extends LinearLayout {

        private static final String TAG = "SoftKeyboardDetect";

        private final BTWebViewDelegate delegate;

        private int oldHeight = 0; // Need a variable to remember the old height
        private int oldWidth = 0; // Need a variable to remember the old width
        /**
         * Start as the width and height passed in, and are swapped whenever a rotation is
         * detected.
         */
        private int screenWidth = 0;
        private int screenHeight = 0;

        public LinearLayoutSoftKeyboardDetect(final BTWebViewDelegate delegate, final Context context,
                                              final int width, final int height) {
            super(context);

            this.delegate = delegate;
            screenWidth = width; // Get the default screen width
            screenHeight = height; // Get the default screen height
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            BtLog.v(TAG, "We are in our onMeasure method");

            final int height = MeasureSpec.getSize(heightMeasureSpec);
            final int width = MeasureSpec.getSize(widthMeasureSpec);

            BtLog.v(TAG, "Old Height = %d", oldHeight);
            BtLog.v(TAG, "Height = %d", height);
            BtLog.v(TAG, "Old Width = %d", oldWidth);
            BtLog.v(TAG, "Width = %d", width);

            // The first measure (oldHeight still 0) and any measure with unchanged height send
            // nothing. A measured width equal to the stored screen height counts as a rotation and
            // swaps the stored sizes; for example, stored 480x800 with a width of 800 becomes
            // 800x480. Otherwise a taller view means the keyboard is hidden, and a shorter one
            // means it is shown.
            if (oldHeight == 0 || oldHeight == height) {
                BtLog.d(TAG, "Ignore this event");
            } else if (screenHeight == width) {
                final int switchTmp = screenHeight;
                screenHeight = screenWidth;
                screenWidth = switchTmp;
                BtLog.v(TAG, "Orientation Change");
            } else if (height > oldHeight) {
                // Height has gone up, indicating that the keyboard has been hidden
                // Throw a custom event out to the js
                BtLog.v(TAG, "Throw hide keyboard event");
                final String js = "PhoneGap.fireDocumentEvent('hidekeyboard');";
                delegate.callbackServer.sendJavascript(js);
            } else if (height < oldHeight) {
                // Height has gone down, assume that its because the on screen keyboard has decided to be shown
                BtLog.v(TAG, "Throw show keyboard event");
                final String js = "PhoneGap.fireDocumentEvent('showkeyboard');";
                delegate.callbackServer.sendJavascript(js);
            }

            // Updated on every pass, including ignored and rotation passes, so the next comparison
            // is against the latest measure.
            oldHeight = height;
            oldWidth = width;
        }

    }

}
