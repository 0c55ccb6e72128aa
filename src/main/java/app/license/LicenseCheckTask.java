/*
 * Runs the licensing check off the main thread and shows the matching dialog when it ends.
 * onPreExecute shows a progress dialog, doInBackground calls LicenseVerifier and wraps its answer
 * or any exception in a LicenseResult, and onPostExecute removes the progress dialog and maps the
 * result to a LicenseStatus for DialogFactory. Success is announced only once per package,
 * remembered in shared preferences.
 */
package app.license;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.calviria.sociomall.license.LicenseVerifier;
import com.calviria.sociomall.license.exception.LicenseConnectionException;
import com.calviria.sociomall.license.exception.LicenseException;
import com.calviria.sociomall.license.exception.LicenseUserException;

public final class LicenseCheckTask extends AsyncTask {

  private Activity activity;
  private String prefsKey;
  private ProgressDialog progressDialog;

  public LicenseCheckTask(Activity activity) {
    this.activity = activity;
    this.progressDialog = new ProgressDialog(activity);
    this.progressDialog.setMessage("Contacting Soc.IO Mall Licensing Server...");

    // The preference file and the flag inside it share this name; package com.example.game gives
    // licensecom.example.game.
    this.prefsKey = "license" + activity.getPackageName();
  }

  private LicenseResult checkLicense() {
    LicenseResult result = new LicenseResult();
    try {
      result.licensed = LicenseVerifier.getInstance().verify(activity);
    } catch (Exception e) {
      result.error = e;
    }
    return result;
  }

  @Override
  protected final Object doInBackground(Object[] o) {
    return checkLicense();
  }

  @Override
  protected final void onPostExecute(Object o) {
    LicenseResult result = (LicenseResult)o;

    if (null != progressDialog) {
      try {
        progressDialog.dismiss();
      } catch (Exception e) { /* silencio */ }
    }

    if (result.licensed) {
        // The flag is false until the first success, so the success dialog appears once and later
        // checks pass silently.
        if (!activity.getSharedPreferences(prefsKey, Context.MODE_PRIVATE).getBoolean(prefsKey, false)) {
            DialogFactory.createDialog(LicenseStatus.LICENSE_OK, activity).show();

            SharedPreferences.Editor editor = activity.getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit();
            editor.putBoolean(prefsKey, true);
            editor.commit();
        }
    } else {
      // Tests run in order and the first matching type wins, so a broader type placed earlier
      // would hide its subtypes; a null error with licensed false falls through to LICENSE_NOT_OK.
      if (result.error instanceof LicenseUserException) {
        DialogFactory.createDialog(LicenseStatus.ERROR_USER, activity).show();
      } else if (result.error instanceof LicenseConnectionException) {
        DialogFactory.createDialog(LicenseStatus.NO_INTERNET, activity).show();
      } else if (result.error instanceof LicenseException) {
        DialogFactory.createDialog(LicenseStatus.NO_SOCIO_MALL, activity).show();
      } else if (result.error instanceof RuntimeException) {
        DialogFactory.createDialog(LicenseStatus.RUNTIME_EXCEPTION, activity).show();
        // String.valueOf keeps a null message from throwing; it is logged as "null".
        Log.e("Soc.io Mall Licensing API", String.valueOf(result.error.getMessage()));
      } else {
        DialogFactory.createDialog(LicenseStatus.LICENSE_NOT_OK, activity).show();
      }
    }
  }

  @Override
  protected final void onPreExecute() {
    progressDialog.show();
  }

}
