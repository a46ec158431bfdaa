// Stand-in for the game's native engine: receives GamePassManager's native event.
package nativeengine;

import com.hg.coreframework.GamePassManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GamePassManager.class)
public class ShadowGamePassManager
{
    @Implementation
    protected static void fireOnLicenseCheckFinished()
    {
        NativeEngine.fire("GamePassManager.fireOnLicenseCheckFinished");
    }
}
