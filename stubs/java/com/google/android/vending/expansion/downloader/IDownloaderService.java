// Stand-in for the APK expansion downloader library, written from this project's callers.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Requests a client can send to the download service.
 */
public interface IDownloaderService
{
    /**
     * Allows downloading over a mobile connection.
     */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /**
     * Registers the client's Messenger; the service answers with its current state.
     */
    void onClientUpdated(Messenger clientMessenger);
}
