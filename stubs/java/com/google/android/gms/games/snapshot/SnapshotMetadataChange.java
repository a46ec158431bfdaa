// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games.snapshot;

import androidx.annotation.Nullable;

/**
 * Metadata to write with a commit. Only the description is supported.
 */
public final class SnapshotMetadataChange
{
    private final String description;

    private SnapshotMetadataChange(String description)
    {
        this.description = description;
    }

    /**
     * The new description, or null to keep the old one. Read by SnapshotsClient.commitAndClose.
     */
    @Nullable
    public String getDescription()
    {
        return description;
    }

    public static final class Builder
    {
        private String description;

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            return new SnapshotMetadataChange(description);
        }
    }
}
