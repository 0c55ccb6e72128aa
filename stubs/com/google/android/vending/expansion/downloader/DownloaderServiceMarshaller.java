// Stand-in for the APK expansion downloader library's service marshaller: the screen's proxy sends the
// service requests as messages; the service's stub turns them back into IDownloaderService calls on the
// main thread.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
    static final int MSG_SET_DOWNLOAD_FLAGS = 4;
    static final int MSG_REQUEST_CLIENT_UPDATE = 5;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, int arg, Messenger client) {
                Message msg = Message.obtain(null, what, arg, 0);
                if (client != null) {
                    Bundle data = new Bundle();
                    data.putParcelable("client", client);
                    msg.setData(data);
                }
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    // the service is gone; the screen rebinds on its next resume
                }
            }

            @Override
            public void requestPauseDownload() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }
        };
    }

    public static IStub CreateStub(final IDownloaderService service) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REQUEST_PAUSE_DOWNLOAD:
                        service.requestPauseDownload();
                        break;
                    case MSG_REQUEST_CONTINUE_DOWNLOAD:
                        service.requestContinueDownload();
                        break;
                    case MSG_SET_DOWNLOAD_FLAGS:
                        service.setDownloadFlags(msg.arg1);
                        break;
                    case MSG_REQUEST_CLIENT_UPDATE:
                        service.onClientUpdated((Messenger) msg.getData().getParcelable("client"));
                        break;
                }
            }
        });
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                // the service side is bound to, it does not connect
            }

            @Override
            public void disconnect(Context c) {
            }
        };
    }
}
