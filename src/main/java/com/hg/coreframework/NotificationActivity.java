package com.hg.coreframework;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

/**
 * Activity class for wrapping notification behaviour
 */
public final class NotificationActivity extends Activity
{
    /**
     * Expected hash code of the signing certificate.
     */
    private static final int KEY_HASH = 1961694519;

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
        // T is inferred as RuntimeException at the call site, so the checked exception passes
        // through undeclared. The return type lets callers write throw rethrow(e) so the compiler
        // sees the path end.
        throw (T) thrown;
    }

    /*
     * MARK: Override Functions
     */

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // check if the app signature is valid
        checkSignature();

        // This runs after the signature check, so a mismatch stops before any activity setup.
        super.onCreate(savedInstanceState);

        // The app is launched only when this activity started a new task. Otherwise it sits on top
        // of the app's existing task and simply closes.
        if(isTaskRoot())
        {
            // we are the first so start proper activity
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }

        // destroy ourselves
        finish();
    }
}
