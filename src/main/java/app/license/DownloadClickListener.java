/*
 * Handles Download on the missing-Soc.io-Mall dialog: it finishes the licensing activity, then
 * asks the system to view the download page. IntentLauncher reports a failed launch with a toast
 * and a log entry instead of throwing.
 */
package app.license;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * click listener when the user wishes to download SocioMall
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {

  /**
   * listener for the case that the user decides to download SocioMall.
   *
   * @param activity the activity for the application that initiated the licensing check
   */
  DownloadClickListener(Activity activity) {
    this.activity = activity;
  }

  /**
   * reference to the activity for which the licensing check was called that
   * will be killed if the user selects the "Download" button.
   */
  private Activity activity;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
    String socioMallUrl = "http://mall.soc.io/download/SocioMall";
    // ACTION_VIEW with an http URI lets whatever installed app handles web links open the page.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socioMallUrl));
    IntentLauncher.startIntent(activity, intent);
  }
}
