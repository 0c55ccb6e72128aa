/*
 * Handles Cancel on the missing-Soc.io-Mall dialog by finishing the activity that ran the check,
 * so the app stops instead of running without it.
 */
package app.license;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * click listener when the user declines to download SocioMall
 */
final class DownloadCancelListener implements DialogInterface.OnClickListener {

  /**
   * listener for the case that the user decides not to download SocioMall.
   *
   * @param activity the activity for the application that initiated the
   *           licensing check
   */
  DownloadCancelListener(Activity activity) {
    this.activity = activity;
  }

  /**
   * reference to the activity for which the licensing check was called that
   * will be killed if the user selects the "Cancel" button.
   */
  private Activity activity;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }

}
