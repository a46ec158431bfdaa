/*
 * Keeps one main activity in a static field, plus a static list of resume callbacks that the
 * activity's onResume runs in registration order.
 */
package com.hg.coreframework;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Holds the game's main activity for the managers. The main activity hands itself in from its
 * onCreate and reports each onResume.
 */
public final class Platform
{
    /**
     * The game's main activity.
     */
    private static Activity mainActivity;

    /**
     * Callbacks run on every onResume of the main activity.
     */
    private static final ArrayList<IResumeCallback> resumeCallbacks = new ArrayList<IResumeCallback>();

    private Platform()
    {

    }

    /**
     * Called by the main activity in its onCreate.
     */
    public static void setMainActivity(final Activity activity)
    {
        mainActivity = activity;
    }

    public static Activity getMainActivity()
    {
        return mainActivity;
    }

    public static void registerOnResumeCallback(final IResumeCallback callback)
    {
        // Callbacks are never removed and duplicates are kept, so registering the same callback
        // twice runs it twice per resume.
        resumeCallbacks.add(callback);
    }

    /**
     * Called by the main activity in its onResume. Runs every registered callback.
     */
    public static void onResume()
    {
        // Callbacks run one after another on the calling thread, which is the main thread when
        // onResume comes from the activity.
        for(final IResumeCallback callback : resumeCallbacks)
        {
            callback.handle();
        }
    }
}
