/*
 * Checks how ExpansionFileManager decides between finishing the check, opening the download screen
 * and asking for read access. Each test starts the main activity and calls init with a flag, a
 * key, and the main and patch versions. It then creates empty files at the paths the manager
 * reports and calls checkExpansionFiles. The result is read from the started activity and the
 * native lines; when the flag is false, a missing file finishes the check instead of opening the
 * download screen.
 */
package com.hg.tests;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.hg.coreframework.ExpansionFileBrigeActivity;
import com.hg.coreframework.ExpansionFileManager;
import com.hg.coreframework.ExpansionFileNoReadPermissionActivity;
import com.hg.coreframework.PermissionBrigdeActivity;
import com.hg.coreframework.PermissionManager;

import example.ExampleMainActivity;
import nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileManagerTest
{
    /**
     * The single native line that ends a check.
     */
    private static final String FINISHED = "ExpansionFileManager.fireOnCheckExpansionFilesFinished()";

    private ExampleMainActivity main;

    @Before
    public void setUp()
    {
        main = Host.start();
    }

    private static void create(final String path) throws IOException
    {
        new File(path).getParentFile().mkdirs();
        // Creates an empty file. Existence is enough, since an empty main file passes the check
        // when only the main file is used.
        new FileOutputStream(path).close();
    }

    private String startedActivity()
    {
        // getNextStartedActivity removes the intent it returns, so this gives null once every
        // started activity has been read.
        final Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void filesThereAndReadableFinishTheCheck() throws IOException
    {
        shadowOf(main.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        ExpansionFileManager.init(true, "key", 7, -1);
        // Version 7 gives the name main.7.<package>.obb under Android/obb/<package> in external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.hg.coreframework/main.7.com.hg.coreframework.obb").getPath(),
                ExpansionFileManager.getMainObbFilePath());
        create(ExpansionFileManager.getMainObbFilePath());

        ExpansionFileManager.checkExpansionFiles();

        assertEquals(Arrays.asList(FINISHED), NativeEngine.lines());
        assertNull(startedActivity());
    }

    @Test
    public void missingFileOpensTheDownloadScreenOnlyWithPlayServices() throws IOException
    {
        shadowOf(main.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // Patch version 3 is asked for but only the main file exists, so not all files are valid.
        ExpansionFileManager.init(true, "key", 7, 3);
        create(ExpansionFileManager.getMainObbFilePath());
        assertFalse(ExpansionFileManager.areAllFilesValid());

        // With the flag true, the download screen opens and the native side receives nothing yet.
        ExpansionFileManager.checkExpansionFiles();
        assertEquals(ExpansionFileBrigeActivity.class.getName(), startedActivity());
        assertTrue(NativeEngine.events().isEmpty());

        // With the flag false, the same missing patch file finishes the check at once.
        ExpansionFileManager.init(false, "key", 7, 3);
        ExpansionFileManager.checkExpansionFiles();
        assertNull(startedActivity());
        assertEquals(Arrays.asList(FINISHED), NativeEngine.lines());

        // -1 marks a file as unused
        ExpansionFileManager.init(true, "key", -1, -1);
        assertTrue(ExpansionFileManager.areAllFilesValid());
    }

    @Test
    public void refusedReadAccessShowsItsScreenAndGrantedFinishes()
    {
        // Read access is not granted here, so each check first shows the explanation dialog, and
        // its positive button starts the permission bridge.
        ExpansionFileManager.init(false, "key", 7, -1);

        // The first pass is denied and the second granted.
        for(final int result : new int[] { PERMISSION_DENIED, PERMISSION_GRANTED })
        {
            ExpansionFileManager.checkExpansionFiles();
            Host.idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            final Intent request = shadowOf(main).getNextStartedActivity();
            assertEquals(PermissionBrigdeActivity.class.getName(), request.getComponent().getClassName());

            // as the bridge passes the result on after its signature check
            PermissionManager.onRequestPermissionsResult(request.getIntExtra(PermissionBrigdeActivity.INTENT_EXTRA_REQUEST_ID, -1),
                    new String[] { READ_EXTERNAL_STORAGE }, new int[] { result });
        }

        // Across both passes the no-read-permission screen was started and the check finished
        // exactly once.
        assertEquals(ExpansionFileNoReadPermissionActivity.class.getName(), startedActivity());
        assertEquals(Collections.singletonList(FINISHED), NativeEngine.lines());
        // No further activity was started after the no-read-permission screen.
        assertNull(startedActivity());
    }

    @Test
    public void deleteExistingFilesRemovesBoth() throws IOException
    {
        // Main version 7 and patch version 3 both exist, so all files are valid before the delete.
        ExpansionFileManager.init(true, "key", 7, 3);
        create(ExpansionFileManager.getMainObbFilePath());
        create(ExpansionFileManager.getPathObbFilePath());
        assertTrue(ExpansionFileManager.areAllFilesValid());

        ExpansionFileManager.deleteExistingFiles();

        assertFalse(ExpansionFileManager.doesMainObbFileExist());
        assertFalse(ExpansionFileManager.doesPatchObbFileExist());
    }
}
