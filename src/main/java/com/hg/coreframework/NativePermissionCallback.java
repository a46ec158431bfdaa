/*
 * Passes permission results to native code through a shared instance that is created when the
 * class loads.
 */
package com.hg.coreframework;

import androidx.annotation.NonNull;

public class NativePermissionCallback implements IPermissionCallback
{
    private static final NativePermissionCallback instance;

    static
    {
        instance = new NativePermissionCallback();
    }

    public static IPermissionCallback getInstance()
    {
        return instance;
    }

    /**
     * Has no Java body; the result arrays go straight to native code.
     */
    public native void handle(int callbackId, @NonNull String[] permissions, @NonNull boolean[] grantResults);
}
