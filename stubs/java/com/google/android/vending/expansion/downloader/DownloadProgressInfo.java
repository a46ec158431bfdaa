// Stand-in for the APK expansion downloader library, written from this project's callers.
package com.google.android.vending.expansion.downloader;

/**
 * Download progress over all files, in bytes.
 */
public class DownloadProgressInfo
{
    public long mOverallTotal;
    public long mOverallProgress;
}
