/*
 * Handles Close on the not-licensed dialog, its only button, by finishing the activity that ran
 * the check so the unlicensed app stops.
 */
package app.license;

import android.app.Activity;
import android.content.DialogInterface;

final class LicenseCancelListener implements DialogInterface.OnClickListener {
  /**
   * reference to the activity for which the licensing check was called that
   * will be killed if the user selects the "Close" button.
   */
  private Activity activity;

  /**
   * constructor
   *
   * @param activity the activity for the licensing call
   */
  LicenseCancelListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish(); //the user closed the dialog
  }
}
