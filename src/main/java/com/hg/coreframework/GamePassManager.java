package com.hg.coreframework;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;

/**
 * Manager class for running license checks through the licensing service helper.
 */
public final class GamePassManager
{
    /**
     * Log tag for identifying log formatting.
     */
    public static final String LOG_TAG = "GamePassManager";

    /**
     * Callback instance for issuing calls in relation to license checks.
     */
    private static LicensingServiceCallback callback;

    /**
     * Current device id that is specified by this device.
     */
    private static String deviceId;

    /**
     * Instance of the license checker class
     */
    private static LicensingServiceHelper licenseChecker;

    /**
     * Public key used for the license check.
     */
    private static String publicKey;

    /**
     * Salt bytes passed in on init.
     */
    private static byte[] salt;

    /*
     * MARK: Private Helper Functions
     */

    /**
     * Handles a granted license and notifies the native side.
     */
    private static void allow(final String payloadJSON)
    {
        Log.d(LOG_TAG, "GamePassManager::allow\n"
                + "    PayloadJSON: " + payloadJSON + "\n");

        // The helper is released before the native side is told, so each grant ends that check. A
        // later check builds a new helper in checkLicense.
        licenseChecker.onDestroy();

        // Only a granted license reaches the native side. applicationError and dontAllow never
        // call it.
        fireOnLicenseCheckFinished();
    }

    /**
     * Logs an application error reported by the license check.
     */
    private static void applicationError(final String message)
    {
        // This only logs, so the native side gets no finish notification after an application
        // error.
        Log.e(LOG_TAG, "GamePassManager::applicationError\n     Error Message: " + message);
    }

    /**
     * Starts a license check.
     */
    public static void checkLicense()
    {
        // create new instance of LicenseChecker class
        Platform.getMainActivity();
        // This uses the publicKey and callback set by init, so init must run first. Each call
        // replaces the previous helper instance.
        licenseChecker = new LicensingServiceHelper(Platform.getMainActivity(), publicKey);

        // trigger a new license check for the main activity
        licenseChecker.checkLicense(callback);
    }

    /**
     * Shows the paywall for a denied license and closes the main activity.
     */
    private static void dontAllow(final PendingIntent intent)
    {
        Log.d(LOG_TAG, "GamePassManager::dontAllow");
        try
        {
            // The main activity is finished only after the paywall launched. If launching throws,
            // the activity stays open and the native side is not notified.
            licenseChecker.showPaywall(intent);
            Platform.getMainActivity().finish();
        }
        catch(final IntentSender.SendIntentException ex)
        {
            Log.e(LOG_TAG, "GamePassManager::dontAllow failed launching paywall", ex);
        }
    }

    /**
     * Fires when a license check was allowed.
     */
    private static native void fireOnLicenseCheckFinished();

    /*
     * MARK: Private Nested Types
     */

    /**
     * Inner class for handling responses to license checks
     */
    private final static class Callback implements LicensingServiceCallback
    {
        /**
         * Called when a request was successful and a license has successfully been checked
         */
        public void allow(final String json)
        {
            // Each handler forwards to the static method of the same name, so all checks share the
            // manager's static state.
            GamePassManager.allow(json);
        }

        /**
         * Called when an application error occurred
         */
        public void applicationError(final String error)
        {
            GamePassManager.applicationError(error);
        }

        /**
         * Called when the license was not granted
         */
        public void dontAllow(final PendingIntent pi)
        {
            GamePassManager.dontAllow(pi);
        }
    }

    /*
     * MARK: Public Functions
     */

    /**
     * Initializes the manager by providing a public key and some salt bytes.
     * @param p The public key used for the license check
     * @param s A salt buffer
     */
    public static void init(@NonNull final String p, @NonNull final byte[] s)
    {
        Log.d(LOG_TAG, "GamePassManager::init\n    Public Key: " + p + "\n");

        publicKey = p;
        salt = s;

        // The main activity must already exist when init is called.
        deviceId = Settings.Secure.getString(Platform.getMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // assign a generic callback here
        callback = new Callback();
    }
}
