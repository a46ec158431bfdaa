// Stand-in for the APK expansion downloader library, written from this project's callers.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

/**
 * Names and paths of the expansion (obb) files.
 */
public final class Helpers
{
    private Helpers()
    {

    }

    /**
     * Name of an expansion file, e.g. "main.12.com.example.app.obb".
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * Full path of an expansion file in the app's obb folder on shared storage.
     */
    public static String generateSaveFileName(Context c, String fileName)
    {
        return Environment.getExternalStorageDirectory() + "/Android/obb/"
                + c.getPackageName() + "/" + fileName;
    }
}
