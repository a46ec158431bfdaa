// Stand-in for the game's native engine: receives CloudSaveManager's native events.
package nativeengine;

import com.hg.coreframework.CloudSaveManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each CloudSaveManager fire* method is replaced here: instead of running the
 * real body, it stores its qualified name and arguments in NativeEngine's ordered list and prints
 * one line.
 */
@Implements(CloudSaveManager.class)
public class ShadowCloudSaveManager
{
    @Implementation
    protected static void fireOnInitFinished(int resultCode, int nativeCode, String nativeDomain)
    {
        NativeEngine.fire("CloudSaveManager.fireOnInitFinished", resultCode, nativeCode, nativeDomain);
    }

    @Implementation
    protected static void fireOnAccountStatusRecieved(int resultCode, int nativeCode, String nativeDomain, int accountStatus)
    {
        NativeEngine.fire("CloudSaveManager.fireOnAccountStatusRecieved", resultCode, nativeCode, nativeDomain, accountStatus);
    }

    @Implementation
    protected static void fireOnRefreshFinished(int resultCode, int nativeCode, String nativeDomain)
    {
        NativeEngine.fire("CloudSaveManager.fireOnRefreshFinished", resultCode, nativeCode, nativeDomain);
    }

    @Implementation
    protected static void fireOnSlotSaved(int resultCode, int nativeCode, String nativeDomain, int slot)
    {
        NativeEngine.fire("CloudSaveManager.fireOnSlotSaved", resultCode, nativeCode, nativeDomain, slot);
    }

    @Implementation
    protected static void fireOnSlotDeleted(int resultCode, int nativeCode, String nativeDomain, int slot)
    {
        NativeEngine.fire("CloudSaveManager.fireOnSlotDeleted", resultCode, nativeCode, nativeDomain, slot);
    }

    @Implementation
    protected static void fireOnSlotMetaDataReceived(int resultCode, int nativeCode, String nativeDomain, int slot, byte[] data)
    {
        NativeEngine.fire("CloudSaveManager.fireOnSlotMetaDataReceived", resultCode, nativeCode, nativeDomain, slot, data);
    }

    @Implementation
    protected static void fireOnSlotSaveDataReceived(int resultCode, int nativeCode, String nativeDomain, int slot, byte[] data)
    {
        NativeEngine.fire("CloudSaveManager.fireOnSlotSaveDataReceived", resultCode, nativeCode, nativeDomain, slot, data);
    }
}
