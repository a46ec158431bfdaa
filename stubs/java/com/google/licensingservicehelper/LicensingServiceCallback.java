// Stand-in for the licensing service helper, written from this project's callers.
// The licence server it stands for always refuses, so allow is never called.
package com.google.licensingservicehelper;

import android.app.PendingIntent;

/**
 * Answer of a licence check.
 */
public interface LicensingServiceCallback
{
    /**
     * The licence was granted; payloadJson describes it.
     */
    void allow(String payloadJson);

    /**
     * The licence was refused; paywall opens the store page where it can be obtained.
     */
    void dontAllow(PendingIntent paywall);

    void applicationError(String message);
}
