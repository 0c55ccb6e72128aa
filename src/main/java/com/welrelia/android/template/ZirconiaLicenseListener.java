/*
 * Maps an asynchronous license check's licensed and not-licensed callbacks onto VALID and INVALID
 * in the shared license state.
 */
package com.welrelia.android.template;

import com.samsung.zirconia.LicenseManager.LicenseCheckListener;

final class ZirconiaLicenseListener implements LicenseCheckListener
{
    @Override
    public final void onLicensed()
    {
        LicenseManager.licenseState = LicenseState.LICENSE_STATE_VALID;
    }

    @Override
    public final void onNotLicensed()
    {
        LicenseManager.licenseState = LicenseState.LICENSE_STATE_INVALID;
    }
}
