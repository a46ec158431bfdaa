// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * There is no sign-out: a session lasts until PlayGames.seed runs again.
 */
public final class GamesSignInClient
{
    GamesSignInClient()
    {
    }

    /**
     * Always succeeds; the result tells whether a sign-in has happened.
     */
    public Task<AuthenticationResult> isAuthenticated()
    {
        // The real client tries an automatic sign-in at launch; here isAuthenticated stays false
        // until signIn succeeds.
        synchronized (GameServer.LOCK)
        {
            return Tasks.forResult(new AuthenticationResult(GameServer.signedIn));
        }
    }

    /**
     * Succeeds when a player account is seeded, else fails with SIGN_IN_REQUIRED.
     */
    public Task<AuthenticationResult> signIn()
    {
        synchronized (GameServer.LOCK)
        {
            if (GameServer.player == null)
            {
                return GameServer.fail(CommonStatusCodes.SIGN_IN_REQUIRED, "No player account");
            }

            GameServer.signedIn = true;
            return Tasks.forResult(new AuthenticationResult(true));
        }
    }
}
