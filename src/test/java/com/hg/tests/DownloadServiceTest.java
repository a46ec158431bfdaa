/*
 * Runs the OBB download service by hand in Robolectric and checks what happens when it is refused.
 * The client asks whether a download is needed, and the started-service intent is used to create
 * the service. Binding is wired to the service's own binder before a client stub connects.
 * Starting the command then yields one STATE_FAILED_UNLICENSED state, one notification carrying
 * the caller's PendingIntent, and an alarm whose intent, handed to ObbAlarmReceiver, starts the
 * service again.
 */
package com.hg.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.hg.coreframework.NotificationActivity;
import com.hg.coreframework.ObbAlarmReceiver;
import com.hg.coreframework.ObbDownloaderService;

import example.ExampleMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest
{
    /**
     * Connects as the download screen does after its signature check, and keeps the states.
     */
    private static final class Client implements IDownloaderClient
    {
        /**
         * States in the order the service reported them; cleared after connecting, so only the
         * start command's states are checked.
         */
        final List<Integer> states = new ArrayList<Integer>();
        /**
         * Must be set before connect, since onServiceConnected hands this stub's messenger to the
         * service.
         */
        IStub stub;

        @Override
        public void onServiceConnected(final Messenger m)
        {
            // Registers the client's messenger with the service, so state changes are sent back to
            // this client.
            DownloaderServiceMarshaller.CreateProxy(m).onClientUpdated(stub.getMessenger());
        }

        @Override
        public void onDownloadStateChanged(final int newState)
        {
            states.add(newState);
        }

        @Override
        public void onDownloadProgress(final DownloadProgressInfo progress)
        {

        }
    }

    @Test
    public void serviceIsRefusedAndItsAlarmStartsItAgain() throws Exception
    {
        final ExampleMainActivity main = Host.start();
        final Intent notifierIntent = new Intent(main, NotificationActivity.class);
        final PendingIntent notification = PendingIntent.getActivity(main, 0, notifierIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Any answer other than NO_DOWNLOAD_REQUIRED means a service start was requested; the
        // notification PendingIntent is passed along for the service to show.
        assertNotEquals(DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED,
                DownloaderClientMarshaller.startDownloadServiceIfRequired(main, notification, ObbDownloaderService.class));
        final Intent start = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), start.getComponent().getClassName());

        // Only create() runs here; onStartCommand runs later through startCommand.
        final ServiceController<ObbDownloaderService> service = Robolectric.buildService(ObbDownloaderService.class, start).create();
        // Binding to ObbDownloaderService is answered with this service instance's binder, so the
        // stub talks to the same service that startCommand later runs.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(main, ObbDownloaderService.class),
                new ComponentName(main, ObbDownloaderService.class), service.get().onBind(start));
        final Client client = new Client();
        client.stub = DownloaderClientMarshaller.CreateStub(client, ObbDownloaderService.class);
        client.stub.connect(main);
        Host.idle();
        // Drops any states reported while connecting.
        client.states.clear();

        // Runs onStartCommand, then drains the looper so messages to the client are delivered.
        service.startCommand(0, 1);
        Host.idle();
        assertEquals(Arrays.asList(IDownloaderClient.STATE_FAILED_UNLICENSED), client.states);
        final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification opens the same PendingIntent that was given to
        // startDownloadServiceIfRequired.
        assertEquals(notification, shown.get(0).contentIntent);

        // The refused service schedules an alarm, and the intent saved in its PendingIntent
        // targets ObbAlarmReceiver.
        final ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        final Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ObbAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is called directly with the alarm's intent, as the alarm would deliver it,
        // and it starts the service again.
        new ObbAlarmReceiver().onReceive(main.getApplication(), fired);
        assertEquals(ObbDownloaderService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
