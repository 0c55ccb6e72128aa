/*
 * Receives the license-control broadcast for this app. When the broadcast's "licenseVoids" extra
 * names this package, it removes the user name stored under the package key in the per-package
 * auth preferences. After that, LicenseVerifier's stored-user shortcut no longer matches.
 */
package com.calviria.sociomall.license;

import app.license.LicenseSetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

public final class LicenseController extends BroadcastReceiver {
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (intent.hasExtra("licenseVoids")) {
			// The extra is split on "@", and only an exact match on a whole element counts. For
			// example, "a@b" gives ["a","b"], so a package named "a" matches but "ab" does not.
			List<String> arrayList = Arrays.asList(intent.getExtras().getString("licenseVoids").split("@"));

			// Drops the stored license user when this package is listed in the broadcast
			if (arrayList.contains(context.getPackageName())) {
				LicenseSetup.init();
				String preferencesName = "soc.io_mall_auth_prefs".concat(context.getPackageName());
				SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.remove(context.getPackageName()).commit();
			}
		}
	}
}
