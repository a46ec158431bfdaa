// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk
{
    /**
     * Nothing to set up: the in-memory server exists from class loading on.
     */
    public static void initialize(Context context)
    {
    }

    private PlayGamesSdk()
    {
    }
}
