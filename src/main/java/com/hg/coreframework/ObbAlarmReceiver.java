/*
 * When the downloader's alarm broadcast arrives, asks the downloader library to start
 * ObbDownloaderService if a download is still required. A NameNotFoundException from its package
 * lookup is logged under the expansion file tag and otherwise ignored.
 */
package com.hg.coreframework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives the downloader's alarm and starts the OBB download service again.
 */
public final class ObbAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        try
        {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloaderService.class);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e(ExpansionFileManager.LOG_TAG, "ObbAlarmReceiver::onReceive", e);
        }
    }
}
