// Stand-in for the APK expansion downloader library's stub: the messenger of one side, connect(Context)
// connects to the service, disconnect(Context) disconnects.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
