/*
 * Runs a license verification on its own thread and stores the outcome in LicenseManager's shared
 * state.
 */
package com.welrelia.android.template;

import android.app.Activity;
import android.util.Log;

final class SociomallLicenseThread extends Thread
{
    SociomallLicenseThread(final Activity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        try
        {
            // A true result gives VALID; false or any exception gives INVALID, so the state never
            // stays in progress after this thread finishes.
            if(com.calviria.sociomall.license.LicenseVerifier.getInstance().verify(activity))
                LicenseManager.licenseState = LicenseState.LICENSE_STATE_VALID;
            else
                LicenseManager.licenseState = LicenseState.LICENSE_STATE_INVALID;
        }
        catch(Exception e)
        {
            Log.e("DE", "sociomall", e);
            LicenseManager.licenseState = LicenseState.LICENSE_STATE_INVALID;
        }
    }

    private final Activity activity;
}
