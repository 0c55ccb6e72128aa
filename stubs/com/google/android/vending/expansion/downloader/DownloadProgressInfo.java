// Stand-in for the APK expansion downloader library's progress report.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    /** Total bytes of all files. */
    public long mOverallTotal;
    /** Bytes done so far. */
    public long mOverallProgress;
    /** Estimated time left, in milliseconds. */
    public long mTimeRemaining;
    /** Average speed, in bytes per millisecond. */
    public float mCurrentSpeed;

    public DownloadProgressInfo(long total, long done, long timeRemaining, float speed) {
        mOverallTotal = total;
        mOverallProgress = done;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = speed;
    }
}
