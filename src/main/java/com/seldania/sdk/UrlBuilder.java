package com.seldania.sdk;

import android.net.Uri;

import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

/**
 * Builds the params file, launch beacon, app wall, banner and conversion URLs. Device data comes
 * from EnvironmentInfo and server values from a ParamsFile.
 */
public class UrlBuilder {
	
	/** Parmeter name for the app ID */
	public static final String APP_ID_PARAM_NAME = "c.app_id";
	/** Parmeter name for the store type */
	public static final String STORE_TYPE_PARAM_NAME = "c.store_type";
	/** Parmeter name for the SDK version */
	public static final String SDK_VERSION_PARAM_NAME = "c.sdk_version";
	/** Parmeter name for the app wall type */
	public static final String APP_WALL_TYPE_PARAM_NAME = "c.app_wall_type";
	/** Parameter name for the ad unit ID (AUID) */
	public static final String AD_UNIT_PARAM_NAME = "auid";
	/** Parameter name for the hosting platform */
	public static final String HOST_PLATFORM_PARAM_NAME = "c.host_platform";
	/** Parameter name for cookie state */
	public static final String COOKIE_STATE_PARAM_NAME = "cs";
	/** Parameter name for the cache buster */
	public static final String CACHE_BUSTER_PARAM_NAME = "cb";
	/** Parameter name for the user device name */
	public static final String USER_DEVICE_PARAM_NAME = "c.userdevice";
	/** Parameter name for the OS version */
	public static final String USER_OS_PARAM_NAME = "c.useros";
	/** Parameter name for the user platform. In this case, "Android" */
	public static final String USER_PLATFORM_PARAM_NAME = "c.userplatform";
	/** Parameter name for the device ID. */
	public static final String XID_PARAM_NAME = "xid";
	/** Parameter name for the user device screen size */
	public static final String SCREEN_SIZE_PARAM_NAME = "c.screen_size";
	/** Parameter name for timing data */
	public static final String TIMINGS_PARAM_NAME = "c.timing";
	/** Parameter name for a conversion ID */
	public static final String CONVERSION_ID_PARAM_NAME = "cvid";
	/** App wall type for launch beacons */
	private static final String LAUNCH_TYPE = "launch";
	/** Ad wall type for a banner ad */
	public static final String BANNER_TYPE = "banner";
	/** Ad wall type for a custom app wall */
	public static final String CUSTOM_APPWALL_TYPE = "custom_appwall";
	/** Format string for the launch beacon URL */
	private static final String LAUNCH_BEACON_URL_FORMAT = "%s/ma/1.0/arx?%s";
	/** Format string for the release params file URL */
	private static final String PARAMS_FILE_URL_FORMAT_RELEASE = "https://params.sdk.example/%s.params.xml";
	/** Format string for the staging params file URL */
	private static final String PARAMS_FILE_URL_FORMAT_DEBUG = "https://stage-params.sdk.example/%s.params.xml";
	/** Format string for the URL used for conversions */
	private static final String CONVERSION_URL_FORMAT = "%s/w/1.0/rai?cvid=%s&cb=%s&xid=%s";

	
	/** Environment to supply us with device information */
	private final EnvironmentInfo envInfo;
	/** Params file URL format string. Resolved to either the debug or release version of the URL */
	private final String paramsFileUrlFormat;
	
	/**
	 * Staging or release is chosen once here. Changing the debug flag later does not affect this
	 * instance.
	 */
	public UrlBuilder(EnvironmentInfo envInfo) {
		this.envInfo = envInfo;
		// Check if we're using the staging params file in order to debug the SDK
		this.paramsFileUrlFormat = envInfo.debug.fetchParamsFromStaging ? PARAMS_FILE_URL_FORMAT_DEBUG : PARAMS_FILE_URL_FORMAT_RELEASE;
	}
	
	/**
	 * Append the URL-encoded key=value pairs to the builder, each followed by '&'.
	 */
	protected static void appendParams(StringBuilder sb, Map<String, String> pairs) {
		// Pairs follow the map's iteration order. The trailing '&' lets custom args be appended
		// directly.
		for (Map.Entry<String, String> entry : pairs.entrySet()) {
			sb.append(encodeParamPart(entry.getKey())).append('=').append(encodeParamPart(entry.getValue())).append('&');
		}
	}
	
	/**
	 * Encode the parameter value so it can be used inside a URL
	 */
	protected static String encodeParamPart(String paramPart) {
		// The empty result appears only if UTF-8 were unsupported. A null key or value makes
		// URLEncoder throw NullPointerException, which is not caught.
		String encodedParam = "";
		try {
			encodedParam = URLEncoder.encode(paramPart, "utf-8");
		}
		catch (UnsupportedEncodingException e) {
			// We know the name of the encoding, so we can safely ignore this.
		}
		return encodedParam;
	}
	
	/**
	 * Generate a random cache buster value.
	 */
	protected static String generateCacheBuster() {
		Random rng = new Random();
		// Range is 0 to 9,999,999, unpadded, so the length varies, for example "42" or "9999999".
		int cacheBuster = rng.nextInt(10000000);
		return "" + cacheBuster;
	}
	
	/**
	 * Get the Android platform component of the path, built from the device size in dp.
	 */
	protected String getAndroidPlatformPathPart() {
		String widthDimension = String.valueOf(envInfo.deviceWidthInDp);
		String heightDimension = String.valueOf(envInfo.deviceHeightInDp);
		return "android-" + widthDimension + "x" + heightDimension;
	}
	
	/**
	 * Get the app wall URI from the {@link ParamsFile}. The base URI will be rooted
	 * at the platform the user is using, such as Android, ios, etc.
	 */
	public String getAppWallUrl(ParamsFile paramsFile, boolean includeHeader) {
		String appWallUri = paramsFile.appWallUrl;
		// Replaces every {platform}. For example, 360 by 640 dp gives "android-360x640", which
		// encodes unchanged.
		String resolvedAppWallUri = appWallUri.replace("{platform}", encodeParamPart(getAndroidPlatformPathPart()));

		if (!includeHeader) {
			Uri uri = Uri.parse(resolvedAppWallUri);
			// Adds header=0 alongside any existing query rather than replacing it.
			Uri finalUri = uri.buildUpon().appendQueryParameter("header", "0").build();
			appWallUri = finalUri.toString();
		}
		else {
			appWallUri = resolvedAppWallUri;
		}
		
		return appWallUri;
	}

    public String getBannerUrl(ParamsFile paramsFile) {
        String appWallUrl = getAppWallUrl(paramsFile, true);
        // The app wall URL with header, plus a "banner" path segment: ".../wall?x=1" becomes
        // ".../wall/banner?x=1".
        Uri bannerUri = Uri.parse(appWallUrl).buildUpon().appendPath(BANNER_TYPE).build();
        return bannerUri.toString();
    }
	
	/**
	 * Get map from key names to their values. Will contain the common parameter name/value
	 * pairs.
	 */
	public Map<String,String> getOpenXParamMap(String adWallType, Long... bootTimes) {
		// cs and cb each get their own random value. The returned map must accept put, since
		// entries are added below.
		Map<String,String> paramMap = Util.mapWithKeysValues(
			COOKIE_STATE_PARAM_NAME, generateCacheBuster(),
			CACHE_BUSTER_PARAM_NAME, generateCacheBuster(),
			USER_DEVICE_PARAM_NAME, envInfo.deviceName,
			USER_OS_PARAM_NAME, envInfo.osVersion,
			USER_PLATFORM_PARAM_NAME, "Android",
			APP_ID_PARAM_NAME, envInfo.seldaNiaAppId,
			SDK_VERSION_PARAM_NAME, SeldaNia.VERSION,
			APP_WALL_TYPE_PARAM_NAME, adWallType,
			XID_PARAM_NAME, envInfo.deviceId,
			SCREEN_SIZE_PARAM_NAME, envInfo.getScreenSize().toString().toLowerCase()
		);
		if (null != envInfo.storeType.parameterValue) {
			paramMap.put(STORE_TYPE_PARAM_NAME, envInfo.storeType.parameterValue);
		}
		if (null != EnvironmentInfo.hostingPlatform) {
			paramMap.put(HOST_PLATFORM_PARAM_NAME, EnvironmentInfo.hostingPlatform);
		}

		// Launch requests never carry timings. Other types join bootTimes with commas, so 120 and
		// 340 give "120,340".
		if (!LAUNCH_TYPE.equals(adWallType)) {
			String bootTimeString = Util.join(",", (Object[]) bootTimes);
			paramMap.put(TIMINGS_PARAM_NAME, bootTimeString);
		}
		return paramMap;
	}
	
	/**
	 * Get the launch beacon URL.
	 */
	public String getLaunchBeaconUrl(ParamsFile paramsFile) {
		StringBuilder sb = new StringBuilder();
		Map<String,String> paramMap = getOpenXParamMap(LAUNCH_TYPE);
		paramMap.put(AD_UNIT_PARAM_NAME, paramsFile.launchBeaconAuid);
		appendParams(sb, paramMap);
		// Appended without encoding, directly after the trailing '&' of the encoded pairs.
		if (null != paramsFile.customRequestArgs) {
			sb.append(paramsFile.customRequestArgs);
		}
		// Result has the form <baseServerUrl>/ma/1.0/arx?<params>.
		return String.format(LAUNCH_BEACON_URL_FORMAT, paramsFile.baseServerUrl, sb.toString());
	}
	
	/**
	 * Get the URL used for the params file.
	 */
	public String getParamsUrl() {
		// The app ID is inserted without encoding.
		return String.format(this.paramsFileUrlFormat, envInfo.seldaNiaAppId);
	}
	
	/**
	 * Get the conversion URL.
	 */
	public String getConversionUrl(ParamsFile paramsFile, String conversionId) {
		// Only the device ID is encoded; the base URL and conversionId are inserted as given.
		return String.format(CONVERSION_URL_FORMAT, 
				paramsFile.baseServerUrl, 
				conversionId, 
				generateCacheBuster(), 
				encodeParamPart(envInfo.deviceId));
	}
	
}
