// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata
{
    String getUniqueName();

    String getDescription();

    /**
     * Milliseconds since the epoch of the last commit (or of creation).
     */
    long getLastModifiedTimestamp();
}
