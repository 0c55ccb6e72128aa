package com.welrelia.android.template;

import android.app.Activity;
import android.util.Log;

/**
 * Runs the market 3 check off the calling thread.
 */
final class VelriVikLicenseThread extends Thread
{
    VelriVikLicenseThread(final Activity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        final com.velrivik.license.LicenseManager licenses = new com.velrivik.license.LicenseManager("License", (new StringBuilder("197")).append(LicenseManager.getPackageSuffix(activity)).append("198").toString(), activity);
        try
        {
            licenses.loadLicense(licenses.fetchLicense());
        }
        catch(Exception e)
        {
            Log.e("DE", "Velrivik", e);
        }
        // The result depends only on whether getEntry() returns non-null, even when the earlier call
        // threw, since that exception is only logged.
        if(licenses.getEntry() != null)
            LicenseManager.licenseState = LicenseState.LICENSE_STATE_VALID;
         else
            LicenseManager.licenseState = LicenseState.LICENSE_STATE_INVALID;
    }

    private final Activity activity;
}
