/*
 * Builds the alert dialog shown for each licensing outcome, pairing a message with buttons whose
 * listeners decide what happens next. Every dialog gets a KeyBlocker, so key presses, Back
 * included, cannot dismiss it and the user must pick a button. Most listeners finish the activity
 * that ran the check, and some also launch another screen; only the success dialog just dismisses
 * itself.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * dialog factory - builds AlertDialogs for the given LicenseStatus
 */
final class DialogFactory {

  /**
   * factory method constructing AlertDialogs for a given state
   *
   * @param status the state of the license check for which the dialog shall be created
   * @return an AlertDialog for the given state
   */
  public static AlertDialog createDialog(LicenseStatus status, Activity activity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setOnKeyListener(new KeyBlocker());
    // Every current LicenseStatus has a case; a new constant would land in default and give a
    // dialog with no message or buttons, which the KeyBlocker also keeps open.
    switch (status) {
    case ERROR_USER:
      builder.setMessage("You need to be logged in to Soc.io Mall to use this application. Please login.");
      builder.setPositiveButton("Start", new LoginClickListener(activity));
      builder.setNegativeButton("Cancel", new LoginCancelListener(activity));
      break;
    case NO_SOCIO_MALL:
      builder.setMessage("Soc.io Mall is required for application authentication.\nClick here to download the Soc.io Mall Application.");
      builder.setPositiveButton("Download", new DownloadClickListener(activity));
      builder.setNegativeButton("Cancel", new DownloadCancelListener(activity));
      break;
    case NO_INTERNET:
        builder.setMessage("No Internet connection found.\nPlease connect to internet.");
        builder.setPositiveButton("Connect", new ConnectClickListener(activity));
        builder.setNegativeButton("Cancel", new ConnectCancelListener(activity));
        break;
    case LICENSE_OK:
      builder.setMessage("Application licensed successfully!");
      builder.setPositiveButton("OK", new DismissClickListener());
      break;
    case RUNTIME_EXCEPTION:
        builder.setMessage("A RuntimeException has occured. Please consult the Android log file under the tag: " + "Soc.io Mall Licensing API");
        builder.setPositiveButton("OK", new RuntimeErrorOkListener(activity));
        break;
    // Only a negative button is set here, so closing the activity is the single way out.
    case LICENSE_NOT_OK:
      builder.setMessage("You cannot use this application since it is not bought through your Soc.io Mall account!");
      builder.setNegativeButton("Close", new LicenseCancelListener(activity));
      break;
    default:
      break;
    }
    return builder.create();
  }
}
