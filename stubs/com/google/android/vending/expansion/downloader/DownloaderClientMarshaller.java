// Stand-in for the APK expansion downloader library's client marshaller: the screen's stub binds to the
// download service and turns the service's messages into IDownloaderClient calls on the main thread; the
// proxy is the service's side, sending those messages.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderClientMarshaller {
    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static IDownloaderClient CreateProxy(final Messenger client) {
        return new IDownloaderClient() {
            private void send(int what, Bundle data) {
                Message msg = Message.obtain(null, what);
                msg.setData(data);
                try {
                    client.send(msg);
                } catch (RemoteException e) {
                    // the screen is gone; it asks again when it reconnects
                }
            }

            @Override
            public void onServiceConnected(Messenger m) {
                // the client learns the service's messenger from its own binding
            }

            @Override
            public void onDownloadStateChanged(int newState) {
                Bundle data = new Bundle();
                data.putInt("newState", newState);
                send(MSG_ONDOWNLOADSTATE_CHANGED, data);
            }

            @Override
            public void onDownloadProgress(DownloadProgressInfo progress) {
                Bundle data = new Bundle();
                data.putLongArray("progress", new long[] {progress.mOverallTotal, progress.mOverallProgress, progress.mTimeRemaining});
                data.putFloat("speed", progress.mCurrentSpeed);
                send(MSG_ONDOWNLOADPROGRESS, data);
            }
        };
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            private boolean bound;
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    switch (msg.what) {
                        case MSG_ONDOWNLOADSTATE_CHANGED:
                            client.onDownloadStateChanged(data.getInt("newState"));
                            break;
                        case MSG_ONDOWNLOADPROGRESS:
                            long[] p = data.getLongArray("progress");
                            client.onDownloadProgress(new DownloadProgressInfo(p[0], p[1], p[2], data.getFloat("speed")));
                            break;
                    }
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                if (!bound)
                    bound = c.bindService(new Intent(c, downloaderService), connection, Context.BIND_DEBUG_UNBIND);
            }

            @Override
            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }
}
