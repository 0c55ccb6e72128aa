/*
 * Gathers device, OS, app and screen facts once and exposes them as fields for the rest of the
 * SDK. The public constructor reads the model and package, parses the OS release into major.minor,
 * measures the screen in dp and reads the Android ID. That ID is pushed into the
 * InitializeTaskRequirementFuture the constructor creates, so the future must exist before
 * identifyDevice runs. The protected constructor takes every value directly and does no measuring.
 * A first-launch flag lives in private SharedPreferences; isFirstLaunch reads it, setFirstLaunch
 * clears it, and the Debug settings can force first-launch behaviour.
 */
package com.seldania.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Debug;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents "global" information about the SDK environment that is available. Each SDK
 * user will have a reference to this and can access the data.
 *
 */
public class EnvironmentInfo
{
    private static final String FIRST_LAUNCH_PREFS_KEY = "firstLaunch";
    private static final String PLATFORM = "Android";
    private static final String SDK_SHARED_PREFS_NAME = "com.seldania.sdk";
    private static final String TAG = "EnvironmentInfo";
    public static String hostingPlatform;

    /** The unique device ID */
    public String deviceId;
    public final String deviceName;
    public final String osVersion;
    public final String appPackage;
    public final String platform;
    public final String seldaNiaAppId;
    public final StoreType storeType;
    /**
     * Smaller screen dimension in dp after measureScreen. It is not final because measureScreen
     * assigns it after construction begins.
     */
    public int deviceWidthInDp;
    /**
     * Larger screen dimension in dp after measureScreen; getScreenSize classifies on this value
     * alone.
     */
    public int deviceHeightInDp;

    /** The debug settings, including debug "overrides" in the EnvironmentInfo data */
    public final Debug debug;

    // --
    // -- Android specific stuff
    protected final Context context;
    protected final Activity activity;
    protected final SharedPreferences preferences;
    /**
     * setDeviceId forwards the device ID here, so this must be assigned before identifyDevice is
     * called.
     */
    private final InitializeTaskRequirementFuture initializeTaskFuture;

    /**
     * Order matters: context, preferences and initializeTaskFuture are assigned before
     * measureScreen and identifyDevice, which read them.
     */
    public EnvironmentInfo(Context context,
                           Activity activity,
                           String seldaNiaAppId,
                           StoreType storeType,
                           Debug debug)
    {
        this.platform = PLATFORM;
        this.context = context;
        this.activity = activity;
        // One private preferences file holds the first-launch flag read by isFirstLaunch and
        // written by setFirstLaunch.
        this.preferences = context.getSharedPreferences(SDK_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        this.seldaNiaAppId = seldaNiaAppId;
        this.storeType = storeType;
        this.debug = debug;
        // Receives this instance while its constructor is still running; deviceId is filled in
        // later by identifyDevice.
        this.initializeTaskFuture = new InitializeTaskRequirementFuture(this);

        this.deviceName = Build.MODEL;
        // For example, a release of "4.4.2" is stored as "4.4".
        this.osVersion = getOsVersion(Build.VERSION.RELEASE);
        this.appPackage = context.getApplicationInfo().packageName;

        // -- Other data to be set by measurements. These capture the current state!!
        measureScreen();
        // Must follow the creation of initializeTaskFuture, because setDeviceId passes the ID on
        // to it.
        identifyDevice();
    }

    /**
     * Creates an instance from explicit values, with a fixed screen size
     * of 304x507 dp. The platform argument is ignored.
     */
    protected EnvironmentInfo(String deviceId,
                           String deviceName,
                           String platform,
                           String osVersion,
                           String appPackage,
                           String seldaNiaAppId,
                           StoreType storeType,
                           Debug debug,
                           Context context,
                           Activity activity,
                           SharedPreferences preferences,
                           InitializeTaskRequirementFuture initializeTaskFuture)
    {
        this.platform = PLATFORM;

        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
        this.appPackage = appPackage;
        this.seldaNiaAppId = seldaNiaAppId;
        this.storeType = storeType;
        // With a height of 507, getScreenSize reports LARGE (470 < 507 <= 640).
        this.deviceWidthInDp = 304;
        this.deviceHeightInDp = 507;

        this.debug = debug;
        this.context = context;
        this.activity = activity;
        this.preferences = preferences;
        this.initializeTaskFuture = initializeTaskFuture;
    }

    /**
     * Returns the same future that setDeviceId forwards the device ID to.
     */
    public InitializeTaskRequirementFuture __getInitializerRequirementFuture()
    {
        return initializeTaskFuture;
    }

    /**
     * Obtain an Android DisplayMetrics instance containing the latest
     * metrics
     *
     * @return
     */
    protected DisplayMetrics getDisplayMetrics()
    {
        // A new DisplayMetrics is filled from the default display on every call, so the values
        // follow the current orientation; measureScreen compensates by swapping.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Trims the raw OS value down to its major.minor values. The raw values
     * tend to include extra non-numeric characters.
     *
     * @param rawVersion
     * @return Major and minor versions, separated by a decimal. A missing minor
     *     version becomes 0. If no version can be extracted, "2.1" is returned.
     */
    protected String getOsVersion(String rawVersion)
    {
        // Matches the first run of digits, optionally followed by a dot and more digits; group 1
        // is that optional fractional part.
        String patternStr = "\\d+(\\.\\d+)?";
        Matcher matcher = Pattern.compile(patternStr).matcher(rawVersion);
        String parsedOsVersion;

        // No digits anywhere in rawVersion, so the fixed default below is used and a warning is
        // logged.
        if (matcher.find() == false)
        {
            // We were unable to extract a version from this string. Default it.
            parsedOsVersion = "2.1";
            BtLog.w(TAG, "Unable to extract {major}.{minor} from rawVersion. " +
                         "Using " + parsedOsVersion + ", rawVersion=\"%s\"",
                         rawVersion);
        }
        else
        {
            // Group 0 is the outer capture group. Groups 1..n are inner capture groups
            BtLog.d(TAG, "Extracted version, version=\"%s\"", matcher.group(0));

            // Traces: "4.4.2" matches "4.4", group 1 is ".4", result "4.4"; "5" matches "5", group
            // 1 is null, result "5.0"; "7.1.1" gives "7.1".
            parsedOsVersion = matcher.group(0) + ((matcher.group(1) == null) ? ".0" : "");
        }

        return parsedOsVersion;
    }

    /**
     * @return large/normal/small/xlarge
     */
    public ScreenSize getScreenSize()
    {
        ScreenSize screenSize;

        // Only the height is checked, and each bound is inclusive: 426 gives SMALL, 427 gives
        // NORMAL, 592 gives LARGE, 641 gives XLARGE.
        if (deviceHeightInDp <= 426)
            screenSize = ScreenSize.SMALL;
        else if (deviceHeightInDp <= 470)
            screenSize = ScreenSize.NORMAL;
        else if (deviceHeightInDp <= 640)
            screenSize = ScreenSize.LARGE;
        else
            screenSize = ScreenSize.XLARGE;

        return screenSize;
    }

    /**
     * Identifies the device to its uDid. This will set the value internally
     */
    protected void identifyDevice()
    {
        // Reads the Android ID from secure settings; setDeviceId stores it and also forwards it to
        // the initialization future.
        setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * @return Returns true if this is the first successful run. Returns false
     *     if the app was run successfully at least once before.
     */
    public boolean isFirstLaunch()
    {
        // actLikeFirstRun overrides the stored flag. Otherwise the default is true when the key
        // was never written, so a fresh install reports a first launch until setFirstLaunch
        // commits false.
        return (debug.actLikeFirstRun)
               ?  true
               :  preferences.getBoolean(FIRST_LAUNCH_PREFS_KEY, true);
    }

    /**
     * Populates the device height and width
     */
    protected void measureScreen()
    {
        DisplayMetrics dm = getDisplayMetrics();
        // The int cast truncates. For example, 1080 px at density 3.0 gives 360 dp, and 1280 px at
        // density 2.0 gives 640 dp.
        deviceWidthInDp = (int) (dm.widthPixels / dm.density);
        deviceHeightInDp = (int) (dm.heightPixels / dm.density);

        // -- Ensure that height is the larger measurement!
        if (deviceWidthInDp > deviceHeightInDp)
        {
            // Swapping keeps height as the larger value regardless of orientation. A landscape
            // reading of 640x360 becomes width 360 and height 640, so getScreenSize stays stable.
            int temp = deviceHeightInDp;
            deviceHeightInDp = deviceWidthInDp;
            deviceWidthInDp = temp;
        }
    }

    protected void setDeviceId(String uDid)
    {
        // Logs the ID before storing it, then forwards the same value so the field and the future
        // agree.
        BtLog.d(TAG, String.format("Device identified, id=\"%s\"", uDid));
        this.deviceId = uDid;
        initializeTaskFuture.setDeviceId(uDid);
    }

    /**
     * Indicates that first launch has completed. The argument is ignored;
     * the stored flag is always set to false, retrying until it is committed.
     */
    public void setFirstLaunch(boolean firstLaunch)
    {
        // commit() returns false when the write fails, so the loop repeats the write and blocks
        // the caller until one commit reports success.
        boolean success = false;

        while (success == false)
            success = preferences.edit().putBoolean(FIRST_LAUNCH_PREFS_KEY, false).commit();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // debug prints true whenever the Debug instance is not the DEBUGGING_OFF constant; this is
        // a reference comparison, not a field check.
        return String.format("EnvironmentInfo(" +
                             "deviceId=\"%s\" " +
                             "deviceName=\"%s\" " +
                             "osVersion=\"%s\" " +
                             "appPackage=\"%s\" " +
                             "platform=\"%s\" " +
                             "debug=%b)",

                              deviceId,
                              deviceName,
                              osVersion,
                              appPackage,
                              platform,
                              debug != Debug.DEBUGGING_OFF);
    }

    /**
     * Screen size classes, from the height in dp (see getScreenSize()).
     */
    public enum ScreenSize
    {
        SMALL,
        NORMAL,
        LARGE,
        XLARGE
    }
}
