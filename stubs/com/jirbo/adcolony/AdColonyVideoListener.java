// Stand-in for the AdColony SDK's video listener: onAdColonyVideoStarted() when the video starts,
// onAdColonyVideoFinished() when it ends.
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
    void onAdColonyVideoStarted();

    void onAdColonyVideoFinished();
}
