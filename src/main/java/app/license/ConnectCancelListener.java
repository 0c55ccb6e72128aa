/*
 * Handles the negative button of the no-internet dialog by finishing the activity that ran the
 * licensing check, so the app does not go on without a connection.
 */
package app.license;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * click listener when the user declines to connect to the internet
 */
final class ConnectCancelListener implements DialogInterface.OnClickListener {

  /**
   * listener for the case that the user decides not to connect.
   *
   * @param activity the activity for the application that initiated the licensing check
   */
  ConnectCancelListener(Activity activity) {
    this.activity = activity;
  }

  private Activity activity;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish(); // the user canceled the dialog
  }

}
