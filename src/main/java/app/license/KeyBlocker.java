/*
 * Consumes every key event on a dialog, Back included, so the licensing dialogs can only be left
 * through their buttons.
 */
package app.license;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyBlocker implements DialogInterface.OnKeyListener {
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return true;  // pretend like we handled it
  }
}
