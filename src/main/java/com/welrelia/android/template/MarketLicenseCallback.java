/*
 * Maps the licensing library's check results onto the shared license state: allow gives VALID,
 * while a denial and an application error both give INVALID.
 */
package com.welrelia.android.template;

import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;

final class MarketLicenseCallback implements LicenseCheckerCallback
{
    @Override
    public final void allow(int reason)
    {
        Log.d("DE", "license alow "+reason);
        LicenseManager.licenseState = LicenseState.LICENSE_STATE_VALID;
    }

    @Override
    public final void dontAllow(int reason)
    {
        Log.d("DE", "license dontAllow "+reason);
        LicenseManager.licenseState = LicenseState.LICENSE_STATE_INVALID;
    }

    @Override
    public final void applicationError(int reason)
    {
        // An application error counts as invalid too, so checkLicense can retry it after
        // resetLicenseState.
        Log.d("DE", "license applicationError "+reason);
        LicenseManager.licenseState = LicenseState.LICENSE_STATE_INVALID;
    }

    MarketLicenseCallback()
    {
        super();
    }
}
