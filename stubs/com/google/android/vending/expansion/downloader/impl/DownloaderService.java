// Stand-in for the APK expansion downloader library's service. As the library does, it learns the files to
// fetch (name, size, address) from the store's licence check, keeps them in its record for this version of
// the app, downloads them over HTTP into the expansion folder, and reports states and progress to the bound
// screen. The licence check goes through the Play licensing stand-in, whose server always refuses: a plain
// run ends in STATE_FAILED_UNLICENSED. Subclasses give h() the public key, i() the salt and
// getAlarmReceiverClassName() the class name of the alarm receiver that restarts the service.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class DownloaderService extends Service implements IDownloaderService {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    static final String EXTRA_PENDING_INTENT = "EPI";
    private static final String RECORD = "com.google.android.vending.expansion.downloader";
    private static final long PROGRESS_BYTES = 65536;
    private static final long ALARM_DELAY_MS = 60000;

    private IStub serviceStub;
    private volatile IDownloaderClient client;
    private volatile int state;
    private volatile DownloadProgressInfo progress;
    private volatile boolean pauseRequested;
    private volatile int flags;
    private Thread worker;
    /**
     * Kept only so it can ride in the restart alarm's broadcast. No download notification is
     * shown, whereas the library's service shows download progress in the status bar and launches
     * this intent from it.
     */
    private PendingIntent pendingIntent;

    /** The app's licence public key. */
    public abstract String h();

    /** The salt of the licence policy's obfuscator. */
    public abstract byte[] i();

    /** Class name of the receiver the restart alarm goes to. */
    public abstract String getAlarmReceiverClassName();

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
        int status = getDownloadStatus(context);
        if (status != NO_DOWNLOAD_REQUIRED) {
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
            context.startService(intent);
        }
        return status;
    }

    /** The alarm's form: the pending intent rides in the broadcast. */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass) throws NameNotFoundException {
        PendingIntent notificationClient = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, notificationClient, serviceClass);
    }

    /**
     * TEST ENTRY POINT ONLY, called by no app code: records one file as a licensed answer of the store
     * would list it (file name, size in bytes, address to fetch it from), so that a test starts behind the
     * licence check. Each call adds a file.
     */
    public static void recordLicensedFileForTest(Context context, String fileName, long fileSize, String url) throws NameNotFoundException {
        SharedPreferences record = context.getSharedPreferences(RECORD, Context.MODE_PRIVATE);
        int count = record.getInt("version", -1) == versionCode(context) ? record.getInt("count", 0) : 0;
        record.edit().putInt("version", versionCode(context)).putInt("count", count + 1)
                .putString("name" + count, fileName).putLong("size" + count, fileSize).putString("url" + count, url).commit();
    }

    private static int versionCode(Context context) throws NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /** The record of this version's files, or null when the licence check has yet to give it. */
    private static SharedPreferences getRecord(Context context) throws NameNotFoundException {
        // The record lives in shared preferences, whereas the library keeps the file list and
        // version code in a SQLite downloads database.
        SharedPreferences record = context.getSharedPreferences(RECORD, Context.MODE_PRIVATE);
        if (record.getInt("version", -1) != versionCode(context) || record.getInt("count", 0) == 0)
            return null;
        return record;
    }

    private static int getDownloadStatus(Context context) throws NameNotFoundException {
        SharedPreferences record = getRecord(context);
        if (record == null)
            return LVL_CHECK_REQUIRED;
        for (int n = 0; n < record.getInt("count", 0); n++) {
            if (!Helpers.doesFileExist(context, record.getString("name" + n, ""), record.getLong("size" + n, 0), true))
                return DOWNLOAD_REQUIRED;
        }
        return NO_DOWNLOAD_REQUIRED;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceStub = DownloaderServiceMarshaller.CreateStub(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceStub.getMessenger().getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PENDING_INTENT))
            pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        startWork();
        return START_NOT_STICKY;
    }

    /** Starts the download thread, or lets a running one go on. */
    private synchronized void startWork() {
        pauseRequested = false;
        if (worker != null)
            return;
        worker = new Thread("DownloaderService") {
            @Override
            public void run() {
                try {
                    work();
                } finally {
                    synchronized (DownloaderService.this) {
                        if (worker == this)
                            worker = null;
                    }
                }
            }
        };
        worker.start();
    }

    /** Whether the thread stops for a pause request. */
    private synchronized boolean stopsForPause() {
        if (!pauseRequested)
            return false;
        stop(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
        return true;
    }

    /** Reports the state the download thread ends in; from then on a continue starts a new thread. */
    private synchronized void stop(int newState) {
        if (worker == Thread.currentThread())
            worker = null;
        setState(newState);
    }

    private void setState(int newState) {
        state = newState;
        IDownloaderClient c = client;
        if (c != null)
            c.onDownloadStateChanged(newState);
    }

    private void setProgress(DownloadProgressInfo info) {
        progress = info;
        IDownloaderClient c = client;
        if (c != null)
            c.onDownloadProgress(info);
    }

    private void work() {
        SharedPreferences record;
        try {
            record = getRecord(this);
        } catch (NameNotFoundException e) {
            stop(IDownloaderClient.STATE_FAILED);
            return;
        }
        if (record == null) {
            checkLicence();
            return;
        }
        int count = record.getInt("count", 0);
        long total = 0;
        for (int n = 0; n < count; n++)
            total += record.getLong("size" + n, 0);
        long before = 0;
        for (int n = 0; n < count; n++) {
            String name = record.getString("name" + n, "");
            long size = record.getLong("size" + n, 0);
            if (!Helpers.doesFileExist(this, name, size, true)
                    && !download(record.getString("url" + n, ""), Helpers.generateSaveFileName(this, name), size, before, total))
                return;
            before += size;
        }
        // The service is left running after this, whereas the library's service stops itself once
        // its work has ended.
        stop(IDownloaderClient.STATE_COMPLETED);
    }

    /** Asks the store's licence server for the files; the licensing stand-in's server always refuses. */
    private void checkLicence() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The library's service builds an APKExpansionPolicy here, and its licensed answer lists
        // each expansion file's name, size and URL; this ServerManagedPolicy has no such list.
        Policy policy = new ServerManagedPolicy(this, new AESObfuscator(i(), getPackageName(), deviceId));
        new LicenseChecker(this, policy, h()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                // the stand-in's policy carries no file list with its answer
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override
            public void dontAllow(int reason) {
                setState(reason == Policy.NOT_LICENSED ? IDownloaderClient.STATE_FAILED_UNLICENSED : IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override
            public void applicationError(int errorCode) {
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }
        });
    }

    /**
     * Fetches one file into "<dest>.tmp", going on from what an earlier run left there, and renames it
     * when complete. Returns false when it stopped (paused, no network, failed), with the state set.
     */
    private boolean download(String url, String dest, long size, long before, long total) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            scheduleAlarm();
            stop(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
            return false;
        }
        // Only these network cases are told apart. Roaming is not checked, whereas the library's
        // service pauses for it with STATE_PAUSED_ROAMING.
        if (network.getType() != ConnectivityManager.TYPE_WIFI && (flags & FLAGS_DOWNLOAD_OVER_CELLULAR) == 0) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            stop(wifi.isWifiEnabled() ? IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION
                    : IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION);
            return false;
        }
        setState(IDownloaderClient.STATE_CONNECTING);
        File tmp = new File(dest + ".tmp");
        tmp.getParentFile().mkdirs();
        long done = tmp.length();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0)
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
                done = 0;
            else if (code != HttpURLConnection.HTTP_PARTIAL) {
                stop(IDownloaderClient.STATE_FAILED);
                return false;
            }
            setState(IDownloaderClient.STATE_DOWNLOADING);
            long start = SystemClock.uptimeMillis(), startDone = done, lastReport = done;
            byte[] buffer = new byte[8192];
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(tmp, done > 0)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopsForPause())
                        return false;
                    out.write(buffer, 0, n);
                    done += n;
                    // reported every so many bytes, and whenever the next read is to wait for the network
                    if (done - lastReport >= PROGRESS_BYTES || in.available() == 0) {
                        lastReport = done;
                        float speed = (done - startDone) / (float) Math.max(1, SystemClock.uptimeMillis() - start);
                        setProgress(new DownloadProgressInfo(total, before + done, (long) ((size - done) / Math.max(speed, 0.001f)), speed));
                    }
                }
            }
            if (tmp.length() != size || !tmp.renameTo(new File(dest))) {
                tmp.delete();
                stop(IDownloaderClient.STATE_FAILED);
                return false;
            }
            return true;
        } catch (IOException e) {
            scheduleAlarm();
            stop(IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE);
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /** Sends the app's alarm receiver the restart broadcast a while from now. */
    private void scheduleAlarm() {
        Intent intent = new Intent();
        intent.setClassName(this, getAlarmReceiverClassName());
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        PendingIntent alarm = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_DELAY_MS, alarm);
    }

    @Override
    public synchronized void requestPauseDownload() {
        pauseRequested = true;
    }

    @Override
    public void requestContinueDownload() {
        startWork();
    }

    @Override
    public void setDownloadFlags(int newFlags) {
        // Held only in memory, so the flags are lost when the service is recreated, whereas the
        // library's service stores them in its downloads database.
        flags = newFlags;
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        client = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        if (state != 0)
            client.onDownloadStateChanged(state);
        if (progress != null)
            client.onDownloadProgress(progress);
    }
}
