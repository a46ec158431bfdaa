// Stand-in for the game's native engine: receives ExpansionFileManager's native event.
package nativeengine;

import com.hg.coreframework.ExpansionFileManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ExpansionFileManager.class)
public class ShadowExpansionFileManager
{
    @Implementation
    protected static void fireOnCheckExpansionFilesFinished()
    {
        NativeEngine.fire("ExpansionFileManager.fireOnCheckExpansionFilesFinished");
    }
}
