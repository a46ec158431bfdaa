// Stand-in for the game's native engine: receives the permission results that
// NativePermissionCallback hands to native code.
package nativeengine;

import com.hg.coreframework.NativePermissionCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativePermissionCallback.class)
public class ShadowNativePermissionCallback
{
    @Implementation
    protected void handle(int callbackId, String[] permissions, boolean[] grantResults)
    {
        NativeEngine.fire("NativePermissionCallback.handle", callbackId, permissions, grantResults);
    }
}
