// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents
{
    /**
     * A copy of the current contents.
     */
    byte[] readFully() throws IOException;

    /**
     * Replaces the contents; true when written.
     */
    boolean writeBytes(byte[] content);
}
