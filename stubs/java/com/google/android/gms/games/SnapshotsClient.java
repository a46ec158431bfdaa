// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved games on the in-memory server. Conflicts never happen, so the conflict policy is unused.
 */
public final class SnapshotsClient
{
    SnapshotsClient()
    {
    }

    /**
     * Lists the metadata of all snapshots, by unique name. The server always answers, so
     * forceReload changes nothing.
     */
    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload)
    {
        synchronized (GameServer.LOCK)
        {
            Task<AnnotatedData<SnapshotMetadataBuffer>> failure = GameServer.checkSignedIn();
            if (failure != null)
            {
                return failure;
            }

            // StoredSnapshot is immutable, so the list is a copy of the state at this point.
            final List<SnapshotMetadata> list = new ArrayList<SnapshotMetadata>(GameServer.snapshots.values());
            SnapshotMetadataBuffer buffer = new SnapshotMetadataBuffer()
            {
                @Override
                public int getCount()
                {
                    return list.size();
                }

                @Override
                public SnapshotMetadata get(int index)
                {
                    return list.get(index);
                }
            };

            return Tasks.forResult(new AnnotatedData<SnapshotMetadataBuffer>(buffer));
        }
    }

    /**
     * Opens the snapshot the metadata names; fails when it no longer exists.
     */
    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata, int conflictPolicy)
    {
        synchronized (GameServer.LOCK)
        {
            Task<DataOrConflict<Snapshot>> failure = GameServer.checkSignedIn();
            if (failure != null)
            {
                return failure;
            }

            if (metadata == null)
            {
                return GameServer.fail(CommonStatusCodes.DEVELOPER_ERROR, "No metadata");
            }
        }

        return open(metadata.getUniqueName(), false, conflictPolicy);
    }

    /**
     * Opens the named snapshot. A missing one is created empty on the server when
     * createIfNotFound is set, else the call fails.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy)
    {
        synchronized (GameServer.LOCK)
        {
            Task<DataOrConflict<Snapshot>> failure = GameServer.checkSignedIn();
            if (failure != null)
            {
                return failure;
            }

            StoredSnapshot stored = GameServer.snapshots.get(fileName);
            if (stored == null)
            {
                if (!createIfNotFound)
                {
                    return GameServer.fail(CommonStatusCodes.ERROR, "Snapshot not found: " + fileName);
                }

                stored = new StoredSnapshot(fileName, "", System.currentTimeMillis(), new byte[0]);
                GameServer.snapshots.put(fileName, stored);
            }

            Snapshot snapshot = new OpenSnapshot(fileName, stored.data.clone());
            return Tasks.forResult(new DataOrConflict<Snapshot>(snapshot));
        }
    }

    /**
     * Closes the snapshot without writing anything.
     */
    public Task<Void> discardAndClose(Snapshot snapshot)
    {
        synchronized (GameServer.LOCK)
        {
            Task<Void> failure = GameServer.checkSignedIn();
            // Nothing marks the snapshot closed here, so it can still be read, written or
            // committed afterwards, unlike the real client, where closed contents can't be used
            // again.
            return failure != null ? failure : Tasks.<Void>forResult(null);
        }
    }

    /**
     * Writes the snapshot's contents and the change's description (the old one when the change
     * has none) to the server, stamped with the current time, and returns the new metadata.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange)
    {
        synchronized (GameServer.LOCK)
        {
            Task<SnapshotMetadata> failure = GameServer.checkSignedIn();
            if (failure != null)
            {
                return failure;
            }

            if (!(snapshot instanceof OpenSnapshot))
            {
                return GameServer.fail(CommonStatusCodes.DEVELOPER_ERROR, "Not an opened snapshot");
            }

            OpenSnapshot open = (OpenSnapshot) snapshot;
            StoredSnapshot old = GameServer.snapshots.get(open.uniqueName);
            String description = metadataChange != null ? metadataChange.getDescription() : null;
            if (description == null)
            {
                description = old != null ? old.description : "";
            }

            // The opened snapshot stays usable after this commit and can be committed again,
            // whereas the real client closes its contents here.
            StoredSnapshot stored = new StoredSnapshot(open.uniqueName, description, System.currentTimeMillis(), open.contents.clone());
            GameServer.snapshots.put(open.uniqueName, stored);
            return Tasks.<SnapshotMetadata>forResult(stored);
        }
    }

    /**
     * Removes the snapshot and gives its unique name. A missing snapshot, or null, fails.
     */
    public Task<String> delete(SnapshotMetadata metadata)
    {
        synchronized (GameServer.LOCK)
        {
            Task<String> failure = GameServer.checkSignedIn();
            if (failure != null)
            {
                return failure;
            }

            if (metadata == null)
            {
                return GameServer.fail(CommonStatusCodes.DEVELOPER_ERROR, "No metadata");
            }

            String name = metadata.getUniqueName();
            if (GameServer.snapshots.remove(name) == null)
            {
                return GameServer.fail(CommonStatusCodes.ERROR, "Snapshot not found: " + name);
            }

            return Tasks.forResult(name);
        }
    }

    /**
     * Result of open. Conflicts never happen here, so it always holds data.
     */
    public static final class DataOrConflict<T>
    {
        private final T data;

        DataOrConflict(T data)
        {
            this.data = data;
        }

        public boolean isConflict()
        {
            return false;
        }

        public T getData()
        {
            return data;
        }
    }

    /**
     * A snapshot as the server keeps it: metadata plus bytes. Immutable; a commit replaces it.
     */
    static final class StoredSnapshot implements SnapshotMetadata
    {
        private final String uniqueName;
        private final String description;
        private final long lastModified;
        private final byte[] data;

        StoredSnapshot(String uniqueName, String description, long lastModified, byte[] data)
        {
            this.uniqueName = uniqueName;
            this.description = description;
            this.lastModified = lastModified;
            this.data = data;
        }

        @Override
        public String getUniqueName()
        {
            return uniqueName;
        }

        @Override
        public String getDescription()
        {
            return description;
        }

        @Override
        public long getLastModifiedTimestamp()
        {
            return lastModified;
        }
    }

    /**
     * An opened snapshot, which is also its own contents: a private copy of the bytes that only
     * commitAndClose writes back.
     */
    private static final class OpenSnapshot implements Snapshot, SnapshotContents
    {
        private final String uniqueName;
        private byte[] contents;

        OpenSnapshot(String uniqueName, byte[] contents)
        {
            this.uniqueName = uniqueName;
            this.contents = contents;
        }

        @Override
        public SnapshotContents getSnapshotContents()
        {
            return this;
        }

        @Override
        public byte[] readFully()
        {
            // This never throws, as the bytes are in memory; the real contents are read from a
            // file and may throw IOException.
            return contents.clone();
        }

        /**
         * Replaces the contents with a copy of content; null is refused and changes nothing.
         */
        @Override
        public boolean writeBytes(byte[] content)
        {
            if (content == null)
            {
                return false;
            }

            contents = content.clone();
            return true;
        }
    }
}
