// Stand-in for the APK expansion downloader library, written from this project's callers.
// Finding the files needs the licensing server, and the server this stands for always refuses.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Service that would download the expansion files. Its licence check is always refused, so it
 * reports STATE_FAILED_UNLICENSED and retries later through an alarm.
 */
public abstract class DownloaderService extends Service
{
    /**
     * Extra holding the PendingIntent the notification opens, in the start and alarm Intents.
     */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private static final String CHANNEL_ID = "expansion_downloader";
    private static final int NOTIFICATION_ID = 1;
    private static final long RETRY_DELAY_MS = 10 * 60 * 1000L;

    // Kept for the process: the service stops itself, and a later bind gets a new instance.
    private static int state = IDownloaderClient.STATE_IDLE;
    private static PendingIntent notificationClient;

    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(),
    new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    // This only records and reports the paused state, since no download ever runs;
                    // the real service also stops the transfer in progress.
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    return true;

                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    // This repeats the always-refused licence check, so the state becomes
                    // STATE_FAILED_UNLICENSED again; the real service resumes the download
                    // instead.
                    checkLicense();
                    return true;

                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    // No download ever runs, so the network flags change nothing.
                    return true;

                case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
                    client = msg.replyTo;
                    sendState();
                    return true;

                default:
                    return false;
            }
        }
    }));

    /**
     * The public key of the app's licence. The stand-in server refuses whatever key is given.
     */
    public abstract String getPublicKey();

    /**
     * Salt for the stored licence answer.
     */
    public abstract byte[] getSALT();

    /**
     * BroadcastReceiver that gets the retry alarm.
     */
    public abstract String getAlarmReceiverClassName();

    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int startFlags, int startId)
    {
        if (intent != null)
        {
            notificationClient = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        }
        checkLicense();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        client = null;
        return false;
    }

    /**
     * Asks the licensing server for the files. It always refuses.
     */
    private void checkLicense()
    {
        showNotification();
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        scheduleRetryAlarm();
        stopSelf();
    }

    private void setState(int newState)
    {
        state = newState;
        sendState();
    }

    private void sendState()
    {
        if (client == null)
        {
            return;
        }
        try
        {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
                    state, 0));
        }
        catch (RemoteException e)
        {
            client = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotification()
    {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText("Download failed: this copy of the app is not licensed.")
                .setContentIntent(notificationClient)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void scheduleRetryAlarm()
    {
        Intent alarm = new Intent();
        alarm.setClassName(this, getAlarmReceiverClassName());
        alarm.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        PendingIntent pendingAlarm = PendingIntent.getBroadcast(this, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + RETRY_DELAY_MS, pendingAlarm);
    }
}
