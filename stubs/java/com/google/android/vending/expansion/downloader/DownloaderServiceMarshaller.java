// Stand-in for the APK expansion downloader library, written from this project's callers.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Sends a client's requests to the download service.
 */
public final class DownloaderServiceMarshaller
{
    private static final String LOG_TAG = "DownloaderService";

    /**
     * Client to service messages. Flags travel in arg1, the client's Messenger in replyTo.
     */
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_CLIENT_UPDATED = 4;

    private DownloaderServiceMarshaller()
    {

    }

    /**
     * Wraps the service's Messenger, as given to IDownloaderClient.onServiceConnected.
     */
    public static IDownloaderService CreateProxy(Messenger service)
    {
        return new Proxy(service);
    }

    private static final class Proxy implements IDownloaderService
    {
        private final Messenger service;

        Proxy(Messenger service)
        {
            this.service = service;
        }

        @Override
        public void requestPauseDownload()
        {
            send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
        }

        @Override
        public void requestContinueDownload()
        {
            send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
        }

        @Override
        public void setDownloadFlags(int flags)
        {
            send(Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger)
        {
            Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
            msg.replyTo = clientMessenger;
            send(msg);
        }

        private void send(Message msg)
        {
            try
            {
                service.send(msg);
            }
            catch (RemoteException e)
            {
                // The service is gone; the request is dropped.
                Log.w(LOG_TAG, "Could not reach the download service", e);
            }
        }
    }
}
