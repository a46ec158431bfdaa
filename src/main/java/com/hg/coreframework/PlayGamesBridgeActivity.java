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
 * Bridge activity that starts Play Games activities and forwards their results.
 */
public final class PlayGamesBridgeActivity extends Activity
{
    /**
     * Log tag for identifying log formatting.
     */
    private static final String LOG_TAG = "PlayGamesManager";

    /**
     * Expected hash code of the signing certificate.
     */
    private static final int KEY_HASH = 1961694519;

    /**
     * A callback identifier to resolve activity results
     */
    private int callbackIdentifier = -1;

    /**
     * The request code passed in the starting intent.
     */
    private int requestCode = -1;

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
    protected void onActivityResult(final int reqCode, final int result, final Intent resultIntent)
    {
        super.onActivityResult(reqCode, result, resultIntent);

        Log.d(LOG_TAG, "PlayGamesBridgeActivity::onActivityResult\n"
                + "    Request Code: " + reqCode + "\n"
                + "    Result Code:  " + result + "\n");

        // Pairs the callback id read in onCreate with the request code the result came back with,
        // and passes this activity along.
        PlayGamesManager.handleActivityResult(this, callbackIdentifier, reqCode, result, resultIntent);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        // check if the app signature is valid
        checkSignature();

        // This runs after the signature check, so a mismatch stops before any activity setup.
        super.onCreate(savedInstanceState);

        // track this event
        Log.d(LOG_TAG, "PlayGamesBridgeActivity::onCreate");

        // load extras
        final Intent intent = getIntent();
        // A missing intent or missing extras leave both values at -1, which the check below
        // rejects.
        if(intent != null)
        {
            // extract requested values
            callbackIdentifier = intent.getIntExtra(PlayGamesManager.INTENT_EXTRA_CALLBACK_ID, -1);
            requestCode = intent.getIntExtra(PlayGamesManager.INTENT_EXTRA_REQUEST_CODE, -1);
        }

        Log.d(LOG_TAG, "    Request Code: " + requestCode + "\n"
                + "    Callback Id:  " + callbackIdentifier + "\n");

        // validate extras
        if(requestCode < 0 || callbackIdentifier < 0)
        {
            // Both values must be non-negative. Otherwise the activity closes without starting
            // anything.
            Log.e(LOG_TAG, "PlayGamesBridgeActivity::onCreate: Invalid parameters\n"
                    + "    Request Code: " + requestCode + "\n"
                    + "    Callback Id:  " + callbackIdentifier + "\n");
            finish();
            return;
        }

        // start activity here, once: a recreated bridge gets the result of the one already started
        if (savedInstanceState == null)
        {
            PlayGamesManager.startActivity(this, requestCode, callbackIdentifier);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // track event
        Log.d(LOG_TAG, "PlayGamesBridgeActivity::onDestroy");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // track event
        Log.d(LOG_TAG, "PlayGamesBridgeActivity::onStart");
    }
}
