package com.welrelia.android.template;

import com.samsung.zirconia.b;

/**
 * Turns the two shown callbacks into VALID and INVALID license states.
 */
final class ZirconiaLicenseListener implements b
{
    @Override
    public final void a()
    {
        LicenseManager.licenseState = LicenseState.LICENSE_STATE_VALID;
    }

    @Override
    public final void b()
    {
        LicenseManager.licenseState = LicenseState.LICENSE_STATE_INVALID;
    }
}
