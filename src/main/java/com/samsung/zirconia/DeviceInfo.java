package com.samsung.zirconia;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Holds telephony and build values read once at construction. The getters return "" in place of
 * null, so callers never see null.
 */
final class DeviceInfo {
	private String subscriberId;
	private String phoneNumber;
	private String deviceId;
	private String product;
	private boolean emulator;

	public DeviceInfo(final Activity activity) {
		final Context context = activity.getApplicationContext();
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmpDeviceId = telephonyManager.getDeviceId();
		final String tmpSerialNumber = getSystemProperty(context, "ro.serialno", "Unknown");

		subscriberId = telephonyManager.getSubscriberId();
		phoneNumber = telephonyManager.getLine1Number();
		product = Build.PRODUCT;

		emulator = tmpDeviceId != null && 0 == tmpDeviceId.compareTo("000000000000000");
		// Phones and the emulator keep the telephony device id. Devices without a radio fall back
		// to the ro.serialno property, and to the fifteen-zero id when that is null or still the
		// "Unknown" default.
		if (emulator || TelephonyManager.PHONE_TYPE_NONE != telephonyManager.getPhoneType()) {
			deviceId = tmpDeviceId;
		} else if (null != tmpSerialNumber && !tmpSerialNumber.equals("Unknown")) {
			deviceId = tmpSerialNumber;
		} else {
			deviceId = "000000000000000";
		}
	}

	/**
	 * Reads a platform property by reflection. Any failure, including a class or method that can't
	 * be found, leaves defaultValue as the result.
	 */
	private static String getSystemProperty(final Context context, final String key, final String defaultValue) {
		String value = defaultValue;
		try {
			final Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
			final Method get = systemProperties.getMethod("get", String.class, String.class);
			Object params[] = new Object[2];
			params[0] = new String(key);
			params[1] = new String(defaultValue);
			value = (String) (get.invoke(systemProperties, params));
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		return value;
	}

	public final String getDeviceId() {
		return null == deviceId ? "" : deviceId;
	}

	public final String getSubscriberId() {
		return null == subscriberId ? "" : subscriberId;
	}

	public final String getProduct() {
		return null == product ? "" : product;
	}

	public final String getPhoneNumber() {
		return null == phoneNumber ? "" : phoneNumber;
	}

	public final boolean isEmulator() {
		return emulator;
	}
}
