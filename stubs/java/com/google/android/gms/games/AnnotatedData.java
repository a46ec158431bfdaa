// Stand-in for Google's Play Games Services v2 client: in-process and in-memory, written from this
// project's callers.
package com.google.android.gms.games;

import androidx.annotation.Nullable;

/**
 * Data straight from the in-memory server, so it is never stale.
 */
public final class AnnotatedData<T>
{
    private final T data;

    AnnotatedData(T data)
    {
        this.data = data;
    }

    @Nullable
    public T get()
    {
        return data;
    }

    public boolean isStale()
    {
        // The real one flags cached data served offline.
        return false;
    }
}
