package com.welrelia.android.ads.fullscreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.welrelia.android.ads.AdEngine;
import com.welrelia.android.ads.AdListener;
import com.welrelia.android.antistresslite.R;

/**
 * Interstitial provider that extends the SDK's ChartBoostDelegate so it can register itself as the
 * delegate.
 */
public final class ChartBoostFullscreenProvider extends ChartBoostDelegate implements AdEngine {
	
	private ChartBoost chartBoost;
	AdListener listener;
	
	@Override
	public final boolean initialize (Activity activity) {
		// The handle is fetched before the id check, so it is set even when initialize returns
		// false.
		chartBoost = ChartBoost.getSharedChartBoost(activity);
		
		String id = activity.getString(R.string.ChartBoostAppId);
		// An unreplaced template placeholder falls back to the built-in id
		if (id.equals("{ChartBoostAppId}")) {
			id = "YOUR_CHARTBOOST_APP_ID";
		}
		
		if (id.length() > 0) {
			String sig = activity.getString(R.string.ChartBoostAppSignature);
			if (sig.equals("{ChartBoostAppSignature}")) {
				sig = "YOUR_CHARTBOOST_APP_SIGNATURE";
			}
			
			// Id and signature are set before install() and before the delegate is registered.
			chartBoost.setAppId(id);
			chartBoost.setAppSignature(sig);
			
			chartBoost.install();
			
			chartBoost.setDelegate(this);
		}
		else {
			return false;
		}
	  
		return true;
	}
	
	@Override
	public final boolean show (Activity activity, ViewGroup adLayout, AdListener listener) {
		this.listener = listener;
		
		chartBoost.showInterstitial();
		return true;
	}
	
	@Override
	public final boolean isReady () {
		return chartBoost.hasCachedInterstitial();
	}
	
	@Override
	public final void cache (Activity activity) {
		chartBoost.cacheInterstitial();
	}
	
	@Override
	public final boolean shouldDisplayInterstitial() {
		// Uses the listener stored by show, so this callback must not arrive before a show.
		listener.onResult(false);
		return true;
	}  
}
