/*
 * Starts an activity for the licensing dialogs and turns launch failures into a short toast plus
 * an error log under the licensing tag, so a missing or inaccessible target does not crash the
 * caller.
 */
package app.license;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

final class IntentLauncher {

  public static void startIntent(Activity activity, Intent intent) {
    // REORDER_TO_FRONT brings a running instance of the target forward instead of stacking a new
    // one; the flag is added to the caller's own intent object.
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, "Activity not found", Toast.LENGTH_SHORT).show();
      Log.e("Soc.io Mall Licensing API", "Unable to launch. intent=" + intent, e);
    } catch (SecurityException e) {
      Toast.makeText(activity, "Activity not found", Toast.LENGTH_SHORT).show();
      Log.e("Soc.io Mall Licensing API", "Launcher does not have the permission to launch " + intent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity. intent=" + intent, e);
    }
  }

}
