// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
    /** Result of the achievements screen when the player signed out there. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes()
    {
    }
}
