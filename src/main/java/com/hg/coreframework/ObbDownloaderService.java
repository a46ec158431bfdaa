package com.hg.coreframework;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Service class that is started by the OBB downloader manager
 */
public final class ObbDownloaderService extends DownloaderService
{
    /**
     * Identifies the BroadcastReceiver for the OBB download service.
     */
    @Override
    public String getAlarmReceiverClassName()
    {
        // The downloader uses this name to send its alarms to ObbAlarmReceiver.
        return ObbAlarmReceiver.class.getName();
    }

    /**
     * Returns the public key to use for this service
     */
    @Override
    public String getPublicKey()
    {
        // Shared with ExpansionFileManager, so the service and the manager use the same key.
        return ExpansionFileManager.getPublicKey();
    }

    /**
     * Returns a salt based on the package name
     */
    @Override
    public byte[] getSALT()
    {
        // The salt is the package name in the platform default charset, so it changes whenever the
        // package name does.
        return getPackageName().getBytes();
    }
}
