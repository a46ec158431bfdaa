/*
 * Static JNI entry points that Java code calls to report user-service outcomes (initialization,
 * sign-in, sign-out, showing and fetching achievements, and fetching an avatar) to native code.
 * Outcomes come in success and failure pairs, all but the init pair keyed by user id; the class
 * holds no state.
 */
package com.hg.coreframework;

import androidx.annotation.NonNull;

public final class UserManager {

	private UserManager() {
	}


	/**
	 * A loaded native library must provide each implementation, or the call throws
	 * UnsatisfiedLinkError.
	 */
	public static native void fireOnInitFinished();

	public static native void fireOnInitFailed();

	public static native void fireOnSignIn(@NonNull String userId);

	public static native void fireOnSignOut(@NonNull String userId);

	public static native void fireOnSignInFailed(@NonNull String userId);

	public static native void fireOnSignOutFailed(@NonNull String userId);

	public static native void fireOnShowAchievementsFinished(@NonNull String userId);

	public static native void fireOnShowAchievementsFailed(@NonNull String userId);

	public static native void fireOnAchievementsReceived(@NonNull String userId, @NonNull String[] data);

	public static native void fireOnAchievementsFailed(@NonNull String userId);

	/**
	 * Width and height are passed separately from the avatar byte array.
	 */
	public static native void fireOnAvatarReceived(@NonNull String userId, int width, int height, @NonNull byte[] data);

	public static native void fireOnAvatarFailed(@NonNull String userId);

}
