/*
 * Handles the positive button of the no-internet dialog: it finishes the licensing activity and
 * then opens the system wireless settings screen so the user can connect.
 */
package app.license;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * click listener when the user wishes to connect to the internet
 */
final class ConnectClickListener implements DialogInterface.OnClickListener {

  /**
   * listener for the case that the user decides to connect.
   *
   * @param activity the activity for the application that initiated the
   *           licensing check
   */
  ConnectClickListener(Activity activity) {
    this.activity = activity;
  }

  private Activity activity;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
    // finish() only schedules the teardown, so the activity is still a usable context for starting
    // the settings screen here.
    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    IntentLauncher.startIntent(activity, intent);
  }
}
