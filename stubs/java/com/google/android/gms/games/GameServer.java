// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The shared state of the sign-in service and the game's server. Every read and write holds
 * LOCK, since calls may come from worker threads. PlayGames.seed replaces all of it.
 */
final class GameServer
{
    static final Object LOCK = new Object();

    /** The player account, or null when there is none. */
    static Player player;
    static boolean signedIn;
    /** Achievements by id, in seeding order. Achievement is immutable, so progress replaces entries. */
    static final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
    /** Snapshots by unique name, listed in name order. */
    static final Map<String, SnapshotsClient.StoredSnapshot> snapshots = new TreeMap<String, SnapshotsClient.StoredSnapshot>();

    /**
     * A failed task carrying ApiException with the given CommonStatusCodes value.
     */
    static <T> Task<T> fail(int statusCode, String message)
    {
        return Tasks.forException(new ApiException(new Status(statusCode, message)));
    }

    /**
     * Returns the SIGN_IN_REQUIRED failure when nobody is signed in, else null. Call holding LOCK.
     */
    static <T> Task<T> checkSignedIn()
    {
        return signedIn ? null : GameServer.<T>fail(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in");
    }

    private GameServer()
    {
    }
}
