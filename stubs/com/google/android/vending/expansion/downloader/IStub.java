// Stand-in for the APK expansion downloader library's stub: the messenger of one side, a(Context)
// connects to the service, b(Context) disconnects.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void a(Context c);

    void b(Context c);
}
