package com.hg.coreframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class for handling runtime permissions
 */
public final class PermissionManager
{
    /**
     * Log tag for identifying log formatting.
     */
    public static final String LOG_TAG = "PermissionManager";

    /**
     * Used to store live requests
     */
    private static final HashMap<Integer, RequestPermissionData> pendingRequests;

    /**
     * Id given to the next request.
     */
    private static int nextRequestId;

    /*
     * MARK: Static Constructor
     */

    static
    {
        // Keys are ids taken from nextRequestId, not the callers' callback ids.
        pendingRequests = new HashMap<Integer, RequestPermissionData>();
        nextRequestId = 0;
    }

    /*
     * MARK: Private Constructor
     */

    private PermissionManager()
    {

    }

    /*
     * MARK: Public Static Functions
     */

    /**
     * Checks if a specific permission was already granted
     */
    public static boolean checkPermission(@NonNull final String permission)
    {
        final int grantResult = Platform.getMainActivity().checkSelfPermission(permission);
        final boolean granted = grantResult == PackageManager.PERMISSION_GRANTED;

        // log this callback
        Log.d(LOG_TAG, "Checking permission '" + permission + "'\n"
                + "    Result: " + grantResult + "\n"
                + "    Granted: " + granted + "\n");

        return granted;
    }

    /**
     * Dispatches the result of a runtime permission request
     */
    public static void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults)
    {
        // The parameter holds a pending-request id. Unknown ids, whether already handled or never
        // issued, are ignored and no callback runs.
        if(!pendingRequests.containsKey(requestCode))
        {
            Log.e(LOG_TAG, "No request found with id " + requestCode);
            return;
        }

        // The entry is removed before the callback runs, so each request is reported at most once.
        final RequestPermissionData requestData = pendingRequests.remove(requestCode);

        // An empty array comes from requestPermissions when nothing is left to ask, or from a
        // cancelled system request. Every still unresolved permission is then reported as denied.
        if(permissions.length == 0)
        {
            // mark everything as denied if there are no permissions that could be requested
            for(final String ungrantedPermission : requestData.unresolvedPermissions)
            {
                requestData.resolvedPermissions.put(ungrantedPermission, false);
            }
        }
        else
        {
            // resolve remaining permissions by using the result array
            for(int i = 0; i < permissions.length; ++i)
            {
                final String p = permissions[i];
                // grantResults is read at the same index, so it must be at least as long as
                // permissions.
                final int g = grantResults[i];

                // Permissions that were not requested are skipped. Requested ones missing from the
                // result are left out of the reported arrays.
                if(!requestData.unresolvedPermissions.contains(p))
                {
                    Log.w(LOG_TAG, "Trying to resolve permission " + p + " but it was not requested!");
                    continue;
                }

                requestData.resolvedPermissions.put(p, g == PackageManager.PERMISSION_GRANTED);
            }
        }

        // The order follows HashMap iteration, not the caller's order. For example, with p =
        // {CAMERA, RECORD_AUDIO}, CAMERA already granted and RECORD_AUDIO denied in the dialog,
        // the result has two entries, CAMERA true and RECORD_AUDIO false, in map order. Duplicate
        // names in p collapse into one entry.
        final String[] result = new String[requestData.resolvedPermissions.size()];
        requestData.resolvedPermissions.keySet().toArray(result);

        final boolean[] grantResultsResult = new boolean[result.length];
        for(int i = 0; i < result.length; ++i)
        {
            final String p = result[i];
            // Every key was stored with a non-null Boolean, so unboxing here cannot fail.
            grantResultsResult[i] = requestData.resolvedPermissions.get(p);
        }

        requestData.callback.handle(requestData.callbackId, result, grantResultsResult);
    }

    /**
     * The callback receives callbackId and the result arrays. This happens synchronously when
     * everything is already granted, otherwise after the bridge activity returns.
     */
    public static void requestPermissions(final int callbackId, @NonNull final IPermissionCallback callback, @NonNull final String[] p)
    {
        // pending requests are keyed by request id, so look for the callback id in their data
        for(final RequestPermissionData pending : pendingRequests.values())
        {
            // A second request with the same callbackId while one is pending is dropped, and its
            // callback is never called.
            if(pending.callbackId == callbackId)
            {
                Log.e(LOG_TAG, "Request with callbackId " + callbackId + " already in progress!");
                return;
            }
        }

        // create data object to collect request information
        final RequestPermissionData requestData = new RequestPermissionData(callbackId, callback);

        // check all permissions and add unresolved permissions to the request data
        for(final String permission : p)
        {
            // Permissions that are already granted are resolved right away and never shown to the
            // user.
            if(checkPermission(permission))
                requestData.resolvedPermissions.put(permission, true);
            else
                requestData.unresolvedPermissions.add(permission);
        }

        // generate a new id for this request
        final int id = nextRequestId++;
        // The request is registered before dispatch, because the synchronous path below looks the
        // id up immediately.
        pendingRequests.put(id, requestData);

        if(requestData.unresolvedPermissions.size() == 0)
        {
            // no permissions need to be requested
            onRequestPermissionsResult(id, new String[0], new int[0]);
        }
        else
        {
            // create intent to start bridge activity
            final String[] permissions = new String[requestData.unresolvedPermissions.size()];
            // The bridge gets the pending id, not callbackId, and passes it back with the result.
            requestData.unresolvedPermissions.toArray(permissions);

            final Intent intent = new Intent(Platform.getMainActivity(), PermissionBrigdeActivity.class);
            intent.putExtra(PermissionBrigdeActivity.INTENT_EXTRA_REQUEST_ID, id);
            intent.putExtra(PermissionBrigdeActivity.INTENT_EXTRA_REQUEST_CODE, PermissionBrigdeActivity.RC_REQUEST_PERMISSIONS);
            intent.putExtra(PermissionBrigdeActivity.INTENT_EXTRA_PERMISSIONS, permissions);

            // The result comes back through PermissionBrigdeActivity.onRequestPermissionsResult.
            Platform.getMainActivity().startActivity(intent);
        }
    }

    /**
     * Will show an alert dialog stating a reason for the following permission request
     * @param activity Activity used to show the dialog
     * @param callbackId Identifier passed back to the callback
     * @param callback Callback receiving the result
     * @param permissions Permissions to request
     * @param explanationStringId String resource id of the explanation
     */
    public static void requestPermissionsWithExplanation(@NonNull final Activity activity, final int callbackId, @NonNull final IPermissionCallback callback, @NonNull final String[] permissions, @NonNull final int explanationStringId)
    {
        // make sure the dialog is created on the UI thread
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // create the actual dialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog cannot be cancelled, so the only way out is OK, which always starts
                // the request.
                builder.setCancelable(false);
                builder.setTitle(activity.getString(R.string.T_ANDROIDM_PERMISSION_EXPLANATION_TITLE));
                builder.setMessage(activity.getString(explanationStringId));
                builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Runs on the UI thread inside the click handler.
                        PermissionManager.requestPermissions(callbackId, callback, permissions);
                    }
                });

                // show the dialog
                builder.create().show();
            }
        });
    }

    /*
     * MARK: Private Nested Types
     */

    /**
     * Private class that stores all request metadata
     */
    private static final class RequestPermissionData
    {
        /**
         * A dictionary of resolved permissions that indicates if the user accepted granting the requested permission.
         */
        public final HashMap<String, Boolean> resolvedPermissions;

        /**
         * An array of permissions that were not resolved, yet.
         */
        public final ArrayList<String> unresolvedPermissions;

        /**
         * Identifier passed back to the callback.
         */
        public final int callbackId;

        /**
         * Called when a request is completed.
         */
        public final IPermissionCallback callback;

        /**
         * callbackId is passed back to cb unchanged. Both collections start empty and are filled
         * by requestPermissions.
         */
        public RequestPermissionData(final int identifier, final IPermissionCallback cb)
        {
            resolvedPermissions = new HashMap<String, Boolean>();
            unresolvedPermissions = new ArrayList<String>();

            callbackId = identifier;
            callback = cb;
        }
    }
}
