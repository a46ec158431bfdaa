// Stand-in for play-services-base's GoogleApiAvailability: in-process, written from this project's
// callers.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GoogleApiAvailability
{
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability()
    {
    }

    public static GoogleApiAvailability getInstance()
    {
        return INSTANCE;
    }

    /**
     * ConnectionResult.SUCCESS when the Play services package is installed, else
     * ConnectionResult.SERVICE_MISSING. Its version and state are not checked.
     */
    public int isGooglePlayServicesAvailable(Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The real GoogleApiAvailability can also return codes such as
            // SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED; this stub never does.
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
