// Stand-in for the licensing service helper, written from this project's callers.
// The licence server it stands for always refuses: every check ends in dontAllow.
package com.google.licensingservicehelper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs licence checks for the app.
 */
public class LicensingServiceHelper
{
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The public key is not used: the stand-in server refuses whatever key is given.
     */
    public LicensingServiceHelper(Context context, String publicKey)
    {
        this.context = context.getApplicationContext();
    }

    /**
     * Checks the licence and answers on the main thread, always with dontAllow and a paywall
     * that opens the app's store page.
     */
    public void checkLicense(final LicensingServiceCallback callback)
    {
        // The stub builds its own store-page paywall and answers dontAllow without querying any
        // licence service, unlike the real helper, which asks Google Play for the licence result.
        Intent storePage = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        storePage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent paywall = PendingIntent.getActivity(context, 0, storePage,
                PendingIntent.FLAG_IMMUTABLE);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.dontAllow(paywall);
            }
        });
    }

    /**
     * Opens the paywall given to dontAllow.
     */
    public void showPaywall(PendingIntent paywall) throws IntentSender.SendIntentException
    {
        paywall.getIntentSender().sendIntent(context, 0, null, null, null);
    }

    /**
     * Drops answers not yet delivered.
     */
    public void onDestroy()
    {
        handler.removeCallbacksAndMessages(null);
    }
}
