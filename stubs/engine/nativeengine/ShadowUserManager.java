// Stand-in for the game's native engine: receives UserManager's native events.
package nativeengine;

import com.hg.coreframework.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each UserManager fire* method is replaced here: instead of running the real
 * body, it stores its qualified name and arguments in NativeEngine's ordered list and prints one
 * line.
 */
@Implements(UserManager.class)
public class ShadowUserManager
{
    @Implementation
    protected static void fireOnInitFinished()
    {
        NativeEngine.fire("UserManager.fireOnInitFinished");
    }

    @Implementation
    protected static void fireOnInitFailed()
    {
        NativeEngine.fire("UserManager.fireOnInitFailed");
    }

    @Implementation
    protected static void fireOnSignIn(String userId)
    {
        NativeEngine.fire("UserManager.fireOnSignIn", userId);
    }

    @Implementation
    protected static void fireOnSignOut(String userId)
    {
        NativeEngine.fire("UserManager.fireOnSignOut", userId);
    }

    @Implementation
    protected static void fireOnSignInFailed(String userId)
    {
        NativeEngine.fire("UserManager.fireOnSignInFailed", userId);
    }

    @Implementation
    protected static void fireOnSignOutFailed(String userId)
    {
        NativeEngine.fire("UserManager.fireOnSignOutFailed", userId);
    }

    @Implementation
    protected static void fireOnShowAchievementsFinished(String userId)
    {
        NativeEngine.fire("UserManager.fireOnShowAchievementsFinished", userId);
    }

    @Implementation
    protected static void fireOnShowAchievementsFailed(String userId)
    {
        NativeEngine.fire("UserManager.fireOnShowAchievementsFailed", userId);
    }

    @Implementation
    protected static void fireOnAchievementsReceived(String userId, String[] data)
    {
        NativeEngine.fire("UserManager.fireOnAchievementsReceived", userId, data);
    }

    @Implementation
    protected static void fireOnAchievementsFailed(String userId)
    {
        NativeEngine.fire("UserManager.fireOnAchievementsFailed", userId);
    }

    @Implementation
    protected static void fireOnAvatarReceived(String userId, int width, int height, byte[] data)
    {
        NativeEngine.fire("UserManager.fireOnAvatarReceived", userId, width, height, data);
    }

    @Implementation
    protected static void fireOnAvatarFailed(String userId)
    {
        NativeEngine.fire("UserManager.fireOnAvatarFailed", userId);
    }
}
