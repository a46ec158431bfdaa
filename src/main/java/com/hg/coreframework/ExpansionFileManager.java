package com.hg.coreframework;

import android.Manifest;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

/**
 * Handles check of downloaded expansion fiels (obb files)
 */
public final class ExpansionFileManager
{
    /**
     * Log tag to be used by this class
     */
    public static final String LOG_TAG = "ExpansionFileManager";

    /**
     * Whether to use Google Play Services for supply files
     */
    private static boolean usePlayServices;

    /**
     * The public key from the Google Developer Console
     */
    private static String publicKey;

    /**
     * The version of the main obb file.
     * If no main obb file is used, the value is -1
     */
    private static int mainObbVersion = -1;

    /**
     * The file name for the main obb file.
     * May be null if no main obb file is used.
     */
    private static String mainObbFileName;

    /**
     * The version of the patch obb file.
     * If no patch obb file is used, the value is -1
     */
    private static int patchObbVersion = -1;

    /**
     * The file name for the patch obb file.
     * May be null if no patch obb file is used.
     */
    private static String patchObbFileName;

    /**
     * Initialize the expansion file manager
     * @param usePlayServices Whether to use play services or not
     * @param publicKey The public key of the Google Play Console
     * @param mainObbVersion The version of the main obb file
     * @param patchObbVersion The version of the pach obb file
     */
    public static void init(boolean usePlayServices, String publicKey,
            int mainObbVersion, int patchObbVersion)
    {
        // Must run before any other method. A version of -1 marks that file as unused, and its
        // file name then stays null.
        ExpansionFileManager.usePlayServices = usePlayServices;
        ExpansionFileManager.publicKey = publicKey;
        ExpansionFileManager.mainObbVersion = mainObbVersion;
        ExpansionFileManager.patchObbVersion = patchObbVersion;

        if (ExpansionFileManager.isMainObbFileUsed())
        {
            // true selects the main file name and false selects the patch name, each built from
            // the given version.
            ExpansionFileManager.mainObbFileName = Helpers.getExpansionAPKFileName(
                    Platform.getMainActivity(), true, mainObbVersion);
        }

        if (ExpansionFileManager.isPatchObbFileUsed())
        {
            ExpansionFileManager.patchObbFileName = Helpers.getExpansionAPKFileName(
                    Platform.getMainActivity(), false, patchObbVersion);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ExpansionFileManager initialized\n");
        stringBuilder.append("    Use Play Services: ").append(usePlayServices).append("\n");
        stringBuilder.append("    Main OBB Version:  ").append(mainObbVersion).append("\n");
        stringBuilder.append("    Patch OBB Version: ").append(patchObbVersion).append("\n");
        if (ExpansionFileManager.isMainObbFileUsed())
        {
            stringBuilder.append("    Main OBB Path:  ").append(mainObbFileName).append("\n");
        }
        if (ExpansionFileManager.isPatchObbFileUsed())
        {
            stringBuilder.append("    Patch OBB Path: ").append(patchObbFileName).append("\n");
        }
        Log.d(ExpansionFileManager.LOG_TAG, stringBuilder.toString());
    }

    /**
     * Starts the check of the expansion files.
     */
    public static void checkExpansionFiles()
    {
        Log.i(ExpansionFileManager.LOG_TAG, "Checking for expansion files");

        // The bridge opens only when a file is missing and Play Services are used. Otherwise the
        // flow continues to the read-permission check even with files missing.
        if ((! ExpansionFileManager.areAllFilesValid()) && ExpansionFileManager.usePlayServices)
        {
            Intent launchIntent = new Intent(Platform.getMainActivity(),
                    ExpansionFileBrigeActivity.class);
            Platform.getMainActivity().startActivity(launchIntent);
        }
        else
        {
            checkExpansionFileFinished();
        }
    }

    /**
     * Verifies if the required permissions are granted to read the expansio files from the
     * external memory.
     * Starts the error activity if the permission is denied.
     */
    public static void checkReadPermissions()
    {
        // Check if the READ_EXTERNAL_STORAGE is granted
        if (PermissionManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            // With read access already granted, the native callback fires at once and no dialog is
            // shown.
            ExpansionFileManager.fireOnCheckExpansionFilesFinished();
            return;
        }

        boolean readPermissionRequired = ExpansionFileManager.isReadPermissionRequired();
        // When the obb file can already be read without the permission, the request is skipped.
        if (!readPermissionRequired)
        {
            ExpansionFileManager.fireOnCheckExpansionFilesFinished();
            return;
        }

        PermissionManager.requestPermissionsWithExplanation(Platform.getMainActivity(), -1,
        new IPermissionCallback()
        {
            @Override
            public void handle(int requestCode, @NonNull String[] permissions, @NonNull boolean[] grantResults)
            {
                // Only the first result is checked. An empty array, such as from a cancelled
                // request, counts as denied.
                if (grantResults.length != 0 && grantResults[0])
                {
                    ExpansionFileManager.fireOnCheckExpansionFilesFinished();
                }
                else
                {
                    // Permission denied => start error Activity
                    Intent launchIntent = new Intent(Platform.getMainActivity(),
                            ExpansionFileNoReadPermissionActivity.class);
                    Platform.getMainActivity().startActivity(launchIntent);
                }
            }
        },
        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
        R.string.T_ANDROIDM_PERMISSION_OBB_READ);
    }

    /**
     * Check if all expansion files (if used) are valid.
     * @return true if all used files exist
     */
    public static boolean areAllFilesValid()
    {
        // Unused files count as valid. Only existence is checked, not size or content.
        boolean mainObbValid = (!ExpansionFileManager.isMainObbFileUsed()) || ExpansionFileManager.doesMainObbFileExist();
        boolean patchObbValid = (!ExpansionFileManager.isPatchObbFileUsed()) || ExpansionFileManager.doesPatchObbFileExist();

        return mainObbValid && patchObbValid;
    }

    /**
     * Check if the currently selected main expansion file exists.
     * @return true if the file exists
     */
    public static boolean doesMainObbFileExist()
    {
        // Depends on init having set mainObbFileName. It is null when the main file is unused.
        return new File(ExpansionFileManager.getMainObbFilePath()).exists();
    }

    /**
     * Get the full path of the main obb file
     * @return The full path of main obb file
     */
    public static String getMainObbFilePath()
    {
        return Helpers.generateSaveFileName(Platform.getMainActivity(),
                ExpansionFileManager.mainObbFileName);
    }

    /**
     * Get the full path of the patch obb file
     * @return The full path of patch obb file
     */
    public static String getPathObbFilePath()
    {
        return Helpers.generateSaveFileName(Platform.getMainActivity(),
                ExpansionFileManager.patchObbFileName);
    }

    /**
     * Whether the main obb file is used by this app
     * @return True if the main obb file is used
     */
    public static boolean isMainObbFileUsed()
    {
        // -1 is the "not used" marker set by the field default and by init.
        return mainObbVersion != -1;
    }

    /**
     * Check if the currently selected patch expansion file exists
     * @return true if the file exists
     */
    public static boolean doesPatchObbFileExist()
    {
        return new File(ExpansionFileManager.getPathObbFilePath()).exists();
    }

    /**
     * Whether the pach obb file is used by this app
     * @return True if the patch obb file is used
     */
    public static boolean isPatchObbFileUsed()
    {
        return patchObbVersion != -1;
    }

    /**
     * Callback called if the check of the expansion files is finished
     */
    private native static void fireOnCheckExpansionFilesFinished();

    /**
     * Called if the expansion files are available, e.g. after a successful download
     */
    public static void checkExpansionFileFinished()
    {
        // Read permission might be required => Check it :)
        ExpansionFileManager.checkReadPermissions();
    }

    /**
     * Deletes the existing expansion files so the user can restart
     * the download process
     */
    public static void deleteExistingFiles()
    {
        // Existence is checked first, so a missing file is skipped. The delete result is ignored.
        if ((ExpansionFileManager.isMainObbFileUsed()) && (ExpansionFileManager.doesMainObbFileExist()))
        {
            File file = new File(Helpers.generateSaveFileName(Platform.getMainActivity(),
                    ExpansionFileManager.mainObbFileName));
            file.delete();
        }
        if ((ExpansionFileManager.isPatchObbFileUsed()) && (ExpansionFileManager.doesPatchObbFileExist()))
        {
            File file = new File(Helpers.generateSaveFileName(Platform.getMainActivity(),
                    ExpansionFileManager.patchObbFileName));
            file.delete();
        }
    }

    /**
     * Get the public key
     * @return The public key
     */
    public static String getPublicKey()
    {
        return ExpansionFileManager.publicKey;
    }

    /**
     * Check if the current state requires the application to read the obb files from the
     * external memory.
     * Uses the state fo the expansion fiels to find out if the external memory must be used.
     * @return True if the reading permission is required
     */
    private static boolean isReadPermissionRequired()
    {
        // Only one file is probed: the main file if used, otherwise the patch file. An unreadable
        // file means the permission must be requested.
        if ((!ExpansionFileManager.isMainObbFileUsed()) && (!ExpansionFileManager.isPatchObbFileUsed()))
        {
            return false;
        }
        String filePath = ExpansionFileManager.getMainObbFilePath();
        if (!ExpansionFileManager.isMainObbFileUsed())
        {
            filePath = ExpansionFileManager.getPathObbFilePath();
        }

        return !(new File(filePath).canRead());
    }
}
