/*
 * Receives permission names and, at the same index, whether each was granted.
 */
package com.hg.coreframework;

import androidx.annotation.NonNull;

public interface IPermissionCallback
{
    void handle(int callbackId, @NonNull String[] permissions, @NonNull boolean[] grantResults);
}
