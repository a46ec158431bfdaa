// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient
{
    PlayersClient()
    {
    }

    public Task<Player> getCurrentPlayer()
    {
        synchronized (GameServer.LOCK)
        {
            Task<Player> failure = GameServer.checkSignedIn();
            return failure != null ? failure : Tasks.forResult(GameServer.player);
        }
    }

    /**
     * Only the signed-in player is known; any other id fails.
     */
    public Task<AnnotatedData<Player>> loadPlayer(String playerId)
    {
        synchronized (GameServer.LOCK)
        {
            Task<AnnotatedData<Player>> failure = GameServer.checkSignedIn();
            if (failure != null)
            {
                return failure;
            }

            if (!GameServer.player.getPlayerId().equals(playerId))
            {
                return GameServer.fail(CommonStatusCodes.ERROR, "Player not found: " + playerId);
            }

            return Tasks.forResult(new AnnotatedData<Player>(GameServer.player));
        }
    }
}
