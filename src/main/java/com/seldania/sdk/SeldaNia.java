/*
 * Static entry point that holds all SDK state for the process. initWithAppId validates its
 * arguments and builds one EnvironmentInfo and a URL builder, which is a debug one when the Debug
 * settings supply URLs. It also creates two BTWebViewDelegate instances for the app wall and
 * banner templates, then starts an InitializeTask whose completion hands the resulting ParamsFile
 * to both delegates. getAppWall and getBanner require initialization first. They detach the
 * delegate's web view from any current parent, so the same view can be added to a new layout each
 * time.
 */
package com.seldania.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.phonegap.api.BTWebViewDelegate;
import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Debug;

public class SeldaNia
{
    public static final String VERSION = "1.2.1";
    /**
     * Shared Debug settings for the whole SDK; this private field starts as DEBUGGING_OFF and is
     * not reassigned in this class.
     */
    private static Debug debug = Debug.DEBUGGING_OFF;

    /**
     * Both delegates stay null until initWithAppId creates them; the completion listener and the
     * view getters dereference them.
     */
    static BTWebViewDelegate appWallDelegate;
    static BTWebViewDelegate bannerDelegate;
    /**
     * Set true only as the last step of initWithAppId. An exception part-way through leaves it
     * false, so a later call runs the whole setup again.
     */
    private static boolean isInitialized = false;
    private static Activity hostActivity;
    private static String hostAppId;
    private static Application hostApplication;
    private static EnvironmentInfo envInfo;
    private static UrlBuilder urlBuilder;

    /**
     * A private constructor means the class is used only through its static members.
     */
    private SeldaNia() {}

    /**
     * Reads urlBuilder and envInfo, and the listener calls both delegates, so everything must be
     * assigned before this runs.
     */
    static void beginInitializeTask()
    {
        InitializeTask initTask =
            new InitializeTask(urlBuilder,
                               envInfo,
                               new InitializeTask.CompletionListener() {
                                   @Override
                                   public void onInitializationComplete(ParamsFile paramsFile)
                                   {
                                       appWallDelegate.onInitializationComplete(paramsFile);
                                       bannerDelegate.onInitializationComplete(paramsFile);
                                   }
                               });
        initTask.execute();
    }

    /**
    *
    * @return Real-estate that occupies the entire screen. You must add
    *     this to the Android view hierarchy.
    * @throws IllegalStateException if the SDK is not initialized
    */
    public static View getAppWall()
    {
        // Shows the integrated header by default.
        return getAppWall(true);
    }

    /**
    *
    * @param headerShown Specify false if you don't want the integrated
    *      header showing.
    * @return Real-estate that occupies the entire screen. You must add
    *     this to the Android view hierarchy. The view is detached from
    *     its previous parent first.
    * @throws IllegalStateException if the SDK is not initialized
    */
    public static View getAppWall(boolean headerShown)
    {
        if (!isInitialized)
            throw new IllegalStateException("Blu Trumpet SDK is not initialized. Please call initWithAppId()");
        
        // Android refuses to add a view that already has a parent, so the shared web view is
        // removed from its old layout before it is returned.
        detachFromParent(appWallDelegate);
        appWallDelegate.setHeaderShown(headerShown);

        return appWallDelegate.getAppView();
    }

    /**
    *
    * @return The banner view, detached from its previous parent.
    * @throws IllegalStateException if the SDK is not initialized
    */
    public static View getBanner()
    {
        if (!isInitialized)
            throw new IllegalStateException("Blu Trumpet SDK is not initialized. Please call initWithAppId()");

        detachFromParent(bannerDelegate);
        return bannerDelegate.getAppView();
    }

    /**
    * Initializes the SDK. Initialization is made idempotent so duplicate
    * initialization attempts don't cause problems. If you try to initialize
    * more than once, a message will be logged and no additional initialization
    * will occur.
    */
    public static synchronized void initWithAppId(String appId,
        StoreType storeType,
        Activity targetActivity)
    {
        // Only null is rejected; an empty appId passes these checks.
        if (targetActivity == null)
            throw new IllegalArgumentException("You must provide a valid activity");

        if (appId == null)
            throw new IllegalArgumentException("You must provide a valid appId");

        if (storeType == null)
            throw new IllegalArgumentException("You must provide a non-null storeType");

        // Repeated calls log and return. The method is synchronized, so two threads cannot both
        // get past this check.
        if (SeldaNia.isInitialized())
        {
            BtLog.log(Log.INFO, "initWithAppId() called more than once");
            return;
        }

        debug.markInitializationTime();
        BtLog.setLogLevel(debug.logLevel);

        // -- Set up the environment. Exceptions may be thrown.
        hostActivity = targetActivity;
        hostAppId = appId;
        hostApplication = hostActivity.getApplication();
        // Constructing EnvironmentInfo measures the screen and reads the device ID at this moment,
        // using the Application as its context.
        envInfo = new EnvironmentInfo(hostApplication, hostActivity, hostAppId, storeType, debug);

        // -- Create the URL builder. Exceptions may be thrown.
        urlBuilder = (debug.hasDebugUrls()) ? debug.getDebugUrlBuilder(envInfo)
                                            : new UrlBuilder(envInfo);

        // Both delegates share the same urlBuilder and envInfo, and both must exist before
        // beginInitializeTask registers a listener that calls them.
        appWallDelegate = new BTWebViewDelegate(hostActivity, urlBuilder, envInfo, BTWebViewDelegate.Template.APP_WALL);
        bannerDelegate = new BTWebViewDelegate(hostActivity, urlBuilder, envInfo, BTWebViewDelegate.Template.BANNER);

        // -- Start the initialization task.
        BtLog.log(Log.INFO, "Initializing Blu Trumpet SDK " + VERSION + ", appId=\"" + hostAppId + "\"");
        // The task is started before the flag is set. If this call throws, isInitialized stays
        // false.
        beginInitializeTask();
        SeldaNia.isInitialized = true;
    } // initWithAppId()

    public static boolean isInitialized()
    {
        return SeldaNia.isInitialized;
    }

    private static void detachFromParent(BTWebViewDelegate delegate)
    {
        // Removes the delegate's view from its current parent, which is cast to ViewGroup, so that
        // callers always get a view that has no parent.
        WebView webview = delegate.getAppView();
        if(webview.getParent() != null)
           ((ViewGroup) webview.getParent()).removeView(webview);
    }
} // class SeldaNia()
