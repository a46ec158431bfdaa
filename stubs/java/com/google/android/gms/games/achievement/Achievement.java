// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games.achievement;

/**
 * An immutable achievement: its definition plus the player's state and steps.
 */
public final class Achievement
{
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String achievementId;
    private final String name;
    private final int type;
    private final int totalSteps;
    private final int state;
    private final int currentSteps;

    /**
     * A fresh achievement: revealed, no steps. totalSteps matters only for TYPE_INCREMENTAL.
     */
    public Achievement(String achievementId, String name, int type, int totalSteps)
    {
        // Public constructors exist only in this stub; the real Achievement is an interface whose
        // objects the client loads.
        this(achievementId, name, type, totalSteps, STATE_REVEALED, 0);
    }

    /**
     * An achievement with the given progress. The server uses it for updated entries; seeding may
     * use it for achievements that start hidden, part-way or unlocked.
     */
    public Achievement(String achievementId, String name, int type, int totalSteps, int state, int currentSteps)
    {
        this.achievementId = achievementId;
        this.name = name;
        this.type = type;
        this.totalSteps = totalSteps;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId()
    {
        return achievementId;
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public int getCurrentSteps()
    {
        return currentSteps;
    }

    public int getTotalSteps()
    {
        return totalSteps;
    }

    public int getState()
    {
        return state;
    }
}
