/*
 * Checks how PermissionManager splits a request between permissions already granted and those the
 * bridge activity must ask for, and how the bridge's result reaches the native callback. Only
 * CAMERA is granted in setup. A request whose permissions are all granted is reported at once.
 * Otherwise the bridge is started with only the ungranted permissions and a request id.
 * onRequestPermissionsResult with that id then merges the answers with the granted permissions
 * into one callback per request.
 */
package com.hg.tests;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.hg.coreframework.NativePermissionCallback;
import com.hg.coreframework.PermissionBrigdeActivity;
import com.hg.coreframework.PermissionManager;
import com.hg.coreframework.R;

import example.ExampleMainActivity;
import nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest
{
    private ExampleMainActivity main;

    @Before
    public void setUp()
    {
        main = Host.start();
        // Every other permission used in these tests stays ungranted, which decides what goes to
        // the bridge.
        shadowOf(main.getApplication()).grantPermissions(CAMERA);
    }

    /**
     * The permissions and results of the only native callback so far, as a map.
     */
    private static Map<String, Boolean> reported(final int callbackId)
    {
        // Requires exactly one native event and reads its arguments as callback id, permission
        // names and grant flags.
        assertEquals(1, NativeEngine.events().size());
        final Object[] args = NativeEngine.events().get(0).args;
        assertEquals(callbackId, args[0]);
        final String[] permissions = (String[]) args[1];
        final boolean[] granted = (boolean[]) args[2];
        final Map<String, Boolean> result = new HashMap<String, Boolean>();
        // Names and flags are paired by index; the map makes the comparison independent of the
        // order in which granted and asked permissions are reported.
        for(int i = 0; i < permissions.length; ++i)
            result.put(permissions[i], granted[i]);
        return result;
    }

    /**
     * The request that was handed to the bridge activity, checked for its target and code.
     */
    private Intent bridgeRequest()
    {
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionBrigdeActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes the check fail when the extra is absent.
        assertEquals(PermissionBrigdeActivity.RC_REQUEST_PERMISSIONS, intent.getIntExtra(PermissionBrigdeActivity.INTENT_EXTRA_REQUEST_CODE, -1));
        return intent;
    }

    private static int requestId(final Intent intent)
    {
        return intent.getIntExtra(PermissionBrigdeActivity.INTENT_EXTRA_REQUEST_ID, -1);
    }

    @Test
    public void checkPermissionAnswersGrantedAndDenied()
    {
        // checkPermission reads the current grant state without starting any request.
        assertTrue(PermissionManager.checkPermission(CAMERA));
        assertFalse(PermissionManager.checkPermission(RECORD_AUDIO));
    }

    @Test
    public void grantedPermissionsAreReportedAtOnce()
    {
        PermissionManager.requestPermissions(1, NativePermissionCallback.getInstance(), new String[] { CAMERA });

        // Callback id 1 is reported at once with CAMERA granted, and no bridge activity is
        // started.
        assertEquals(Arrays.asList("NativePermissionCallback.handle(1, [android.permission.CAMERA], [true])"), NativeEngine.lines());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bridgeResultReachesTheCallbackOnce()
    {
        PermissionManager.requestPermissions(2, NativePermissionCallback.getInstance(), new String[] { CAMERA, RECORD_AUDIO, READ_CONTACTS });

        final Intent intent = bridgeRequest();
        final String[] asked = intent.getStringArrayExtra(PermissionBrigdeActivity.INTENT_EXTRA_PERMISSIONS);
        // CAMERA is already granted, so only the two ungranted permissions are asked for, in their
        // original order.
        assertArrayEquals(new String[] { RECORD_AUDIO, READ_CONTACTS }, asked);
        // Nothing is reported while the bridge request is pending.
        assertTrue(NativeEngine.events().isEmpty());

        // as the bridge passes it on after its signature check
        PermissionManager.onRequestPermissionsResult(requestId(intent), asked, new int[] { PERMISSION_GRANTED, PERMISSION_DENIED });
        final Map<String, Boolean> expected = new HashMap<String, Boolean>();
        expected.put(CAMERA, true);
        expected.put(RECORD_AUDIO, true);
        expected.put(READ_CONTACTS, false);
        // The merged result keeps CAMERA as true and maps each asked permission to its own answer:
        // RECORD_AUDIO granted, READ_CONTACTS denied.
        assertEquals(expected, reported(2));

        // A second result with the same id adds no event; events were not cleared, so the count
        // staying at one proves it.
        PermissionManager.onRequestPermissionsResult(requestId(intent), asked, new int[] { PERMISSION_GRANTED, PERMISSION_GRANTED });
        assertEquals(1, NativeEngine.events().size());
    }

    @Test
    public void emptyResultDeniesEveryAskedPermission()
    {
        PermissionManager.requestPermissions(3, NativePermissionCallback.getInstance(), new String[] { RECORD_AUDIO, READ_CONTACTS });

        // Empty permission and result arrays for the request's id count as a denial of every
        // permission that was asked for.
        PermissionManager.onRequestPermissionsResult(requestId(bridgeRequest()), new String[0], new int[0]);

        final Map<String, Boolean> expected = new HashMap<String, Boolean>();
        expected.put(RECORD_AUDIO, false);
        expected.put(READ_CONTACTS, false);
        assertEquals(expected, reported(3));
    }

    @Test
    public void pendingCallbackIdDropsASecondRequestAndUnknownIdsAreIgnored()
    {
        PermissionManager.requestPermissions(4, NativePermissionCallback.getInstance(), new String[] { RECORD_AUDIO });
        final Intent first = bridgeRequest();

        // A second request with callback id 4 while the first is still pending starts no bridge,
        // and its READ_CONTACTS is never reported.
        PermissionManager.requestPermissions(4, NativePermissionCallback.getInstance(), new String[] { READ_CONTACTS });
        assertNull(shadowOf(main).getNextStartedActivity());

        // An id that matches no pending request is ignored.
        PermissionManager.onRequestPermissionsResult(requestId(first) + 1000, new String[] { RECORD_AUDIO }, new int[] { PERMISSION_GRANTED });
        assertTrue(NativeEngine.events().isEmpty());

        PermissionManager.onRequestPermissionsResult(requestId(first), new String[] { RECORD_AUDIO }, new int[] { PERMISSION_GRANTED });
        // The original request still completes with its own permission.
        assertEquals(Boolean.TRUE, reported(4).get(RECORD_AUDIO));
    }

    @Test
    public void explanationDialogLeadsToTheRequest()
    {
        // The string resource becomes the dialog's message; nothing is requested until the dialog
        // is confirmed.
        PermissionManager.requestPermissionsWithExplanation(main, 5, NativePermissionCallback.getInstance(), new String[] { RECORD_AUDIO }, R.string.T_ANDROIDM_PERMISSION_OBB_READ);
        Host.idle();

        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.T_ANDROIDM_PERMISSION_OBB_READ), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Only the positive button leads on to the bridge, which gets the same permissions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        final Intent intent = bridgeRequest();
        assertArrayEquals(new String[] { RECORD_AUDIO }, intent.getStringArrayExtra(PermissionBrigdeActivity.INTENT_EXTRA_PERMISSIONS));
        PermissionManager.onRequestPermissionsResult(requestId(intent), new String[0], new int[0]);
    }
}
