package com.hg.coreframework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Bridge activity that requests runtime permissions and reports the result to the PermissionManager.
 */
public final class PermissionBrigdeActivity extends Activity
{
    /**
     * Request code for permission requests.
     */
    public static final int RC_REQUEST_PERMISSIONS = 1;

    /**
     * Intent extra argument name for requestCode
     */
    public static final String INTENT_EXTRA_REQUEST_CODE = "request.code";

    /**
     * Intent extra argument name for id
     */
    public static final String INTENT_EXTRA_REQUEST_ID = "request.id";

    /**
     * Intent extra argument name for permissions
     */
    public static final String INTENT_EXTRA_PERMISSIONS = "request.permissions";

    /**
     * Expected hash code of the signing certificate.
     */
    private static final int KEY_HASH = 1961694519;

    /**
     * Internal callback id to reference a current request
     */
    private int requestId = -1;

    /**
     * Request code used for the permission request.
     */
    private int requestCode = -1;

    /**
     * Defines the permissions that should be requested
     */
    private String[] permissions = null;

    /**
     * Used to validate the key hash / certificate.
     */
    private void checkSignature()
    {
        try
        {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Compares the hash code of the first signing certificate with KEY_HASH.
            if(KEY_HASH != packageInfo.signatures[0].hashCode())
            {
                // kill app if signature invalid
                Process.killProcess(Process.myPid());
                // Ends onCreate in case the process has not gone yet when killProcess returns.
                throw new ArithmeticException("divide by zero");
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // pass the checked exception on unchanged
            throw rethrow(e);
        }
    }

    /**
     * Throws any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so the checked exception is thrown
        // without being declared.
        throw (T) thrown;
    }

    /*
     * MARK: Override Functions
     */

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        // check if the app signature is valid
        checkSignature();

        // This runs after the signature check, so a mismatch stops before any activity setup.
        super.onCreate(savedInstanceState);

        // log this callback
        Log.d(PermissionManager.LOG_TAG, "PermissionBridgeActivty::onCreate()");

        final Intent intent = getIntent();
        // With no intent, the fields keep -1, and onStart finishes on the invalid id.
        if(intent != null)
        {
            // extract requested values
            requestId = intent.getIntExtra(INTENT_EXTRA_REQUEST_ID, -1);
            // The request code picks the branch in onStart and is matched again when the result
            // arrives.
            requestCode = intent.getIntExtra(INTENT_EXTRA_REQUEST_CODE, -1);

            // default is null
            permissions = intent.getStringArrayExtra(INTENT_EXTRA_PERMISSIONS);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // log this callback
        Log.d(PermissionManager.LOG_TAG, "PermissionBridgeActivty::onDestroy()");
    }

    @Override
    public void onRequestPermissionsResult(final int reqCode, final String[] p, final int[] grantResults)
    {
        super.onRequestPermissionsResult(reqCode, p, grantResults);

        try
        {
            // log this callback
            Log.d(PermissionManager.LOG_TAG, "PermissionBridgeActivty::onRequestPermissionsResult()\n"
                    + "    RequestCode: " + reqCode + "\n"
                    + "    Will Handle: " + (reqCode == requestCode) + "\n");

            // if this is not the the right request just return
            if(reqCode != requestCode)
                return;

            // A result with a different code is not forwarded, but finally still closes the
            // activity.
            switch(reqCode)
            {
                case RC_REQUEST_PERMISSIONS:
                    // requestId is the PermissionManager pending-request key, not the caller's
                    // callbackId.
                    PermissionManager.onRequestPermissionsResult(requestId, p, grantResults);
                    break;
            }
        }
        finally
        {
            // we are not needed anymore so destroy ourselves
            this.finish();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // log this callback
        Log.d(PermissionManager.LOG_TAG, "PermissionBridgeActivty::onStart()");

        // -1 is the default when the extra is missing or the intent was null.
        if(requestId < 0)
        {
            Log.e(PermissionManager.LOG_TAG, "Invalid request id");
            finish();
            return;
        }

        switch(requestCode)
        {
            case RC_REQUEST_PERMISSIONS:
                // just check permission argument
                if(permissions == null)
                {
                    Log.e(PermissionManager.LOG_TAG, "Invalid permission argument");
                    finish();
                    return;
                }

                // Passing requestCode lets onRequestPermissionsResult recognise its own result.
                // Activity.requestPermissions exists from API 23.
                requestPermissions(permissions, requestCode);
                break;

            // Any code other than RC_REQUEST_PERMISSIONS closes the activity without asking for
            // anything.
            default:
                Log.e(PermissionManager.LOG_TAG, "Invalid request code");
                finish();
                break;
        }
    }
}
