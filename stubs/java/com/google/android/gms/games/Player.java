// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * An immutable player account, as given to PlayGames.seed.
 */
public final class Player
{
    private final String playerId;
    private final String displayName;
    private final Uri iconImageUri;

    /**
     * The real Player is an interface the client supplies; this stub builds one directly.
     */
    public Player(String playerId, String displayName, @Nullable Uri iconImageUri)
    {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUri = iconImageUri;
    }

    public String getPlayerId()
    {
        return playerId;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public boolean hasIconImage()
    {
        return iconImageUri != null;
    }

    @Nullable
    public Uri getIconImageUri()
    {
        return iconImageUri;
    }
}
