/*
 * Sets up the SeldaNia SDK for the store named by LicenseManager and adds its banner view to a
 * layout. The initialized flag records whether this instance did the setup; show and isReady both
 * report it, and cache does nothing, so loading is left to the SDK.
 */
package com.welrelia.android.ads.banner;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.seldania.sdk.SeldaNia;
import com.seldania.sdk.StoreType;
import com.seldania.sdk.util.BtLog;
import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.antistresslite.R;
import com.welrelia.android.template.LicenseManager;

public final class SeldaNiaBannerProvider implements AdEngine {
	
	/**
	 * True only after this instance calls initWithAppId; stays false if the store or id was
	 * rejected, or if the SDK was already set up elsewhere.
	 */
	boolean initialized;
	
	@Override
	public final boolean initialize(Activity activity) {
		
		// Already set up: report only this provider's own state
		if (SeldaNia.isInitialized()) {
			return initialized;
		}
		// Only the "amazon" and "googleplay" market names map to a store type; any other name
		// returns false before the id is read.
		StoreType storetype = null;
		if (LicenseManager.loadMarketName(activity).equals("amazon")) {
			storetype = StoreType.AMAZON_APPSTORE;
		}
		else if (LicenseManager.loadMarketName(activity).equals("googleplay")) {
			storetype = StoreType.GOOGLE_PLAY;
		}
		else {
			return false;
		}
		
		String id = activity.getString(R.string.SeldaNiaAppId);
		// An unreplaced template placeholder falls back to the built-in id
		if (id.equals("{SeldaNiaAppId}")) {
			id = "YOUR_SELDANIA_APP_ID";
		}
		if (id.length() > 0) {
			SeldaNia.initWithAppId(id, storetype, activity);
			BtLog.setLogLevel(Log.VERBOSE);
			initialized = true;
		}
		return initialized;
	}
	
	@Override
	public final boolean show(Activity activity, ViewGroup adLayout, AdListener listener) {
		if (initialized) {
			adLayout.addView(SeldaNia.getBanner());
		}
		
		return initialized;
	}

	@Override
	public final boolean isReady() {
		return initialized;
	}

	@Override
	public final void cache(Activity activity) {
	}
}
