/*
 * Reports whether any network the ConnectivityManager knows about is connected, stopping at the
 * first one found; without the service it returns false.
 */
package app.license;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

  public static boolean isNetworkAvailable(Context context) {
    boolean isInternetPresent = false;

    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
       // Any connected network counts regardless of type, e.g. a connected Wi-Fi beside a
       // disconnected mobile link still gives true.
       for (NetworkInfo network : allNetworkInfo) {
          if (network.isConnected()) {
                  isInternetPresent = true;
                  break;
          }
      }
    } else {
      isInternetPresent = false;
    }

    return isInternetPresent;
  }
}
