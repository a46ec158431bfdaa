// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.gms.games.achievement.Achievement;

/**
 * Entry point for the clients, plus seed, which sets up the in-memory server.
 */
public final class PlayGames
{
    public static GamesSignInClient getGamesSignInClient(Activity activity)
    {
        // The activity goes unused here, unlike the real client bound to it; every client shares
        // the one static server state.
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity)
    {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity)
    {
        return new AchievementsClient(activity);
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity)
    {
        return new SnapshotsClient();
    }

    /**
     * Replaces the whole server state: the player account (null for none), the achievement
     * definitions with their state and steps as given, no snapshots, and nobody signed in.
     */
    public static void seed(@Nullable Player player, Achievement... definitions)
    {
        synchronized (GameServer.LOCK)
        {
            GameServer.player = player;
            GameServer.signedIn = false;
            GameServer.achievements.clear();
            for (Achievement definition : definitions)
            {
                GameServer.achievements.put(definition.getAchievementId(), definition);
            }
            GameServer.snapshots.clear();
        }
    }

    private PlayGames()
    {
    }
}
