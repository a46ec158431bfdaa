// Stand-in for the APK expansion downloader library, written from this project's callers.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Starts the download service and connects a client to it.
 */
public final class DownloaderClientMarshaller
{
    private static final String LOG_TAG = "DownloaderClient";

    /**
     * Returned when the files need no download and the service was not started.
     */
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    /**
     * Returned when the service was asked to fetch the files.
     */
    public static final int DOWNLOAD_REQUIRED = 1;

    /**
     * Service to client: new state in arg1.
     */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * Service to client: progress in the data Bundle (PARAM_OVERALL_TOTAL, PARAM_OVERALL_PROGRESS).
     */
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static final String PARAM_OVERALL_TOTAL = "overallTotal";
    public static final String PARAM_OVERALL_PROGRESS = "overallProgress";

    private DownloaderClientMarshaller()
    {

    }

    /**
     * Starts the download service, which reports to notificationClient's activity through its
     * notification. The stand-in keeps no record of the expected files, so the service is always
     * started.
     * @throws PackageManager.NameNotFoundException if serviceClass is not declared in the manifest
     */
    public static int startDownloadServiceIfRequired(Context context,
            PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException
    {
        // Fails early when the service is missing from the manifest.
        context.getPackageManager().getServiceInfo(new ComponentName(context, serviceClass), 0);

        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
        try
        {
            context.startService(intent);
        }
        catch (IllegalStateException e)
        {
            // Android 8+ refuses to start services while the app is in the background.
            Log.w(LOG_TAG, "Could not start the download service", e);
        }
        return DOWNLOAD_REQUIRED;
    }

    /**
     * Same as above for the service's retry alarm, whose Intent carries the PendingIntent.
     */
    @SuppressWarnings("deprecation")
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException
    {
        PendingIntent pendingIntent =
                notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }

    /**
     * Creates the client side of the connection to serviceClass.
     */
    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass)
    {
        return new Stub(client, serviceClass);
    }

    private static final class Stub implements IStub
    {
        private final IDownloaderClient client;
        private final Class<?> serviceClass;
        private boolean bound;

        // Turns the service's messages into client calls, on the main thread.
        private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(),
        new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        client.onDownloadStateChanged(msg.arg1);
                        return true;

                    case MSG_ONDOWNLOADPROGRESS:
                        Bundle data = msg.getData();
                        // Only the overall total and progress arrive here. The real
                        // DownloadProgressInfo also carries current speed and time remaining,
                        // which this stub never fills.
                        DownloadProgressInfo progress = new DownloadProgressInfo();
                        progress.mOverallTotal = data.getLong(PARAM_OVERALL_TOTAL);
                        progress.mOverallProgress = data.getLong(PARAM_OVERALL_PROGRESS);
                        client.onDownloadProgress(progress);
                        return true;

                    default:
                        return false;
                }
            }
        }));

        private final ServiceConnection connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                client.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {

            }
        };

        Stub(IDownloaderClient client, Class<?> serviceClass)
        {
            this.client = client;
            this.serviceClass = serviceClass;
        }

        @Override
        public void connect(Context c)
        {
            if (!bound)
            {
                bound = c.bindService(new Intent(c, serviceClass), connection,
                        Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void disconnect(Context c)
        {
            if (bound)
            {
                c.unbindService(connection);
                bound = false;
            }
        }

        @Override
        public Messenger getMessenger()
        {
            return messenger;
        }
    }
}
