// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games.snapshot;

/**
 * An opened snapshot. Its contents are a private copy until commitAndClose.
 */
public interface Snapshot
{
    SnapshotContents getSnapshotContents();
}
