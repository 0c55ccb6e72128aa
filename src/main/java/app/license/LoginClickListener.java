/*
 * Handles Start on the login-required dialog: it finishes the licensing activity and sends an
 * implicit intent whose action is com.calviria.sociomall.login, so whichever installed activity
 * declares that action handles it.
 */
package app.license;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * click listener when the user wishes to log into SocioMall
 */
final class LoginClickListener implements DialogInterface.OnClickListener {

  /**
   * listener for the case that the user decides to log into SocioMall.
   *
   * @param activity the activity for the application that initiated the
   *           licensing check
   */
  LoginClickListener(Activity activity) {
    this.activity = activity;
  }

  /**
   * reference to the activity for which the licensing check was called that
   * will be killed if the user selects the "Start" button.
   */
  private Activity activity;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    try {
      activity.finish();
      // Have the Intent resolved by the terminal
      String socioMallUrl = "com.calviria.sociomall.login";
      // The string is used as an intent action, not a URL, so the system resolves it through
      // intent filters.
      Intent intent = new Intent(socioMallUrl);
      // IntentLauncher adds the same flag again; setting it twice changes nothing.
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      IntentLauncher.startIntent(activity, intent);
    } catch (Exception ignored) {
    }
  }
}
