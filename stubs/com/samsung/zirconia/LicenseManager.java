// Stand-in for the Zirconia licensing SDK's licence manager (obfuscated com.samsung.zirconia.f) and its
// listener (com.samsung.zirconia.b, here LicenseCheckListener): holds what the in-tree LicenseCheckTask
// reads and runs that task on a thread of its own.
package com.samsung.zirconia;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public final class LicenseManager {
    public interface LicenseCheckListener {
        void onLicensed();

        void onNotLicensed();
    }

    final Context context;
    final String licenseFile;
    final String licenseId;
    final String licenseKey = "";
    final String verifyData = "";
    final int verifyOption = 0;
    final String verifyExtra = "";
    final boolean offlineOnly = false;
    volatile int status = -1;
    volatile LicenseCheckListener callback;
    private Thread task;

    public LicenseManager(Activity activity) {
        context = activity.getApplicationContext();
        licenseId = context.getPackageName();
        licenseFile = new File(context.getFilesDir(), "zirconia.lic").getPath();
    }

    public void setLicenseCheckListener(LicenseCheckListener listener) {
        callback = listener;
    }

    /** Starts a check unless one is running; the listener hears the result on the check's thread. */
    public synchronized void checkLicenseAsync() {
        if (task == null) {
            task = new Thread(new LicenseCheckTask(this, (byte) 0), "Zirconia");
            task.start();
        }
    }

    /** A licence file that failed the check against the package is removed. */
    static void access$2300(LicenseManager owner) {
        new File(owner.licenseFile).delete();
    }

    /** The check has ended: a later checkLicenseAsync starts a new one. */
    static void access$3500(LicenseManager owner) {
        synchronized (owner) {
            owner.task = null;
        }
    }
}
