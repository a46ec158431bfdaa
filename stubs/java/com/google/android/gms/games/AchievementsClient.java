// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class AchievementsClient
{
    /** Action of the intent for the achievements screen, addressed to the app's own package. */
    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.standin.SHOW_ACHIEVEMENTS";

    private final Activity activity;

    AchievementsClient(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Lists the achievements as they are on the server now. The server always answers, so
     * forceReload changes nothing.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        synchronized (GameServer.LOCK)
        {
            Task<AnnotatedData<AchievementBuffer>> failure = GameServer.checkSignedIn();
            if (failure != null)
            {
                return failure;
            }

            // Achievement is immutable, so the list is a copy of the state at this point.
            final List<Achievement> list = new ArrayList<Achievement>(GameServer.achievements.values());
            AchievementBuffer buffer = new AchievementBuffer()
            {
                @Override
                public int getCount()
                {
                    return list.size();
                }

                @Override
                public Achievement get(int index)
                {
                    return list.get(index);
                }

                @Override
                public void release()
                {
                    list.clear();
                }
            };

            // Unlike the real client, whose tasks complete later after a call to the service,
            // every task here is already complete when it is returned.
            return Tasks.forResult(new AnnotatedData<AchievementBuffer>(buffer));
        }
    }

    /**
     * Raises the steps of an incremental achievement to numSteps, clamped to its total, and
     * unlocks it when they reach the total. Lower values change nothing. No result is reported,
     * so a signed-out state, an unknown id or a standard achievement are ignored.
     */
    public void setSteps(String achievementId, int numSteps)
    {
        synchronized (GameServer.LOCK)
        {
            Achievement current = GameServer.achievements.get(achievementId);
            if (!GameServer.signedIn || current == null || current.getType() != Achievement.TYPE_INCREMENTAL)
            {
                return;
            }

            int steps = Math.min(Math.max(numSteps, current.getCurrentSteps()), current.getTotalSteps());
            int state = steps >= current.getTotalSteps() ? Achievement.STATE_UNLOCKED : current.getState();
            GameServer.achievements.put(achievementId, new Achievement(achievementId, current.getName(),
                current.getType(), current.getTotalSteps(), state, steps));
        }
    }

    /**
     * Unlocks the achievement; an incremental one also gets its full steps.
     */
    public Task<Void> unlockImmediate(String achievementId)
    {
        synchronized (GameServer.LOCK)
        {
            Task<Void> failure = GameServer.checkSignedIn();
            if (failure != null)
            {
                return failure;
            }

            Achievement current = GameServer.achievements.get(achievementId);
            if (current == null)
            {
                return GameServer.fail(CommonStatusCodes.ERROR, "Achievement not found: " + achievementId);
            }

            int steps = current.getType() == Achievement.TYPE_INCREMENTAL ? current.getTotalSteps() : current.getCurrentSteps();
            GameServer.achievements.put(achievementId, new Achievement(achievementId, current.getName(),
                current.getType(), current.getTotalSteps(), Achievement.STATE_UNLOCKED, steps));
            return Tasks.forResult(null);
        }
    }

    public Task<Intent> getAchievementsIntent()
    {
        synchronized (GameServer.LOCK)
        {
            Task<Intent> failure = GameServer.checkSignedIn();
            if (failure != null)
            {
                return failure;
            }
        }

        // The real client's intent opens the Play Games achievements screen; this one carries an
        // action of the stub's own for the app's own package, so something in the app or the test
        // must handle that action.
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS).setPackage(activity.getPackageName()));
    }
}
