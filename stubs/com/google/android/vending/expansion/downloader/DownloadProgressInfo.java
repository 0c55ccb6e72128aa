// Stand-in for the APK expansion downloader library's progress report, fields as the tree reads them.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    /** Total bytes of all files. */
    public long a;
    /** Bytes done so far. */
    public long b;
    /** Estimated time left, in milliseconds. */
    public long c;
    /** Average speed, in bytes per millisecond. */
    public float d;

    public DownloadProgressInfo(long total, long done, long timeRemaining, float speed) {
        a = total;
        b = done;
        c = timeRemaining;
        d = speed;
    }
}
