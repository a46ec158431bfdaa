// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games.achievement;

/**
 * The achievements of one load, as the server had them then.
 */
public interface AchievementBuffer
{
    int getCount();

    Achievement get(int index);

    /**
     * Frees the buffer's data; it is empty afterwards.
     */
    void release();
}
