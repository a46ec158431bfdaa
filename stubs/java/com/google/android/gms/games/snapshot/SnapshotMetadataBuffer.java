// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games.snapshot;

/**
 * The snapshot metadata of one load, as the server had it then.
 */
public interface SnapshotMetadataBuffer
{
    int getCount();

    SnapshotMetadata get(int index);
}
