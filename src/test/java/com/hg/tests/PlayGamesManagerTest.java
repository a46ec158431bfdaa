/*
 * Drives PlayGamesManager through sign-in, sign-out, avatar, achievements and the achievements
 * screen against seeded Play Games data, comparing the UserManager lines the native side receives.
 * Setup ends any session left from an earlier test, seeds a player and two achievements, installs
 * Play services and then starts the main activity. init must run, and the looper be drained,
 * before signIn. Each asynchronous call needs Host.idle before its events appear, and expect
 * clears the lines after comparing them, so each check covers only the calls made since the last
 * one.
 */
package com.hg.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.hg.coreframework.PlayGamesBridgeActivity;
import com.hg.coreframework.PlayGamesManager;

import example.ExampleMainActivity;
import nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesManagerTest
{
    /**
     * A standard achievement, and an incremental one with 8 steps.
     */
    private static final Achievement WIN = new Achievement("win", "Win", Achievement.TYPE_STANDARD, 0);
    private static final Achievement COLLECT = new Achievement("collect", "Collect", Achievement.TYPE_INCREMENTAL, 8);

    private ExampleMainActivity main;

    @Before
    public void setUp()
    {
        // The manager keeps its session across tests; end it before the main activity resumes.
        PlayGamesManager.signOut();
        PlayGames.seed(new Player("p1", "Player One", null), WIN, COLLECT);
        Host.installPlayServices();
        main = Host.start();
    }

    private static void initAndSignIn()
    {
        PlayGamesManager.init("user", 0, new String[0]);
        Host.idle();
        PlayGamesManager.signIn();
        Host.idle();
        // Clearing at the end keeps the init and sign-in events out of the caller's checks.
        NativeEngine.clear();
    }

    private static void expect(final String... lines)
    {
        assertEquals(Arrays.asList(lines), NativeEngine.lines());
        NativeEngine.clear();
    }

    @Test
    public void signInSignOutAndTheCheckOnResume()
    {
        PlayGamesManager.init("user", 0, new String[0]);
        Host.idle();
        // A fresh init with no signed-in account only reports that init finished.
        expect("UserManager.fireOnInitFinished()");
        assertFalse(PlayGamesManager.isSignedIn());

        PlayGamesManager.signIn();
        Host.idle();
        // The user name passed to init appears in every UserManager line.
        expect("UserManager.fireOnSignIn(user)");
        assertTrue(PlayGamesManager.isSignedIn());

        // Resuming a second main activity runs the resume check, which reports a sign-out followed
        // by a sign-in for the still-valid account.
        Robolectric.buildActivity(ExampleMainActivity.class).setup();
        Host.idle();
        expect("UserManager.fireOnSignOut(user)", "UserManager.fireOnSignIn(user)");

        PlayGamesManager.signOut();
        expect("UserManager.fireOnSignOut(user)");
        assertFalse(PlayGamesManager.isSignedIn());
        // Signing out with no session fails instead of reporting a second sign-out.
        PlayGamesManager.signOut();
        expect("UserManager.fireOnSignOutFailed(user)");

        // the account is still authenticated, so the silent check at init signs in again
        PlayGamesManager.init("user", 0, new String[0]);
        Host.idle();
        expect("UserManager.fireOnSignIn(user)", "UserManager.fireOnInitFinished()");
    }

    @Test
    public void signInFailsWithoutAnAccount()
    {
        // seed(null) leaves no account, so the sign-in request fails.
        PlayGames.seed(null);
        PlayGamesManager.init("user", 0, new String[0]);
        Host.idle();
        NativeEngine.clear();

        PlayGamesManager.signIn();
        Host.idle();
        expect("UserManager.fireOnSignInFailed(user)");
        assertFalse(PlayGamesManager.isSignedIn());

        // a failed sign-in leaves no request running
        PlayGames.seed(new Player("p1", "Player One", null));
        PlayGamesManager.signIn();
        Host.idle();
        expect("UserManager.fireOnSignIn(user)");
    }

    @Test
    public void withoutPlayServicesEveryCallFails()
    {
        // Once the Play services package is removed, every call reports a failure line in call
        // order, while init still reports that it finished.
        shadowOf(main.getPackageManager()).deletePackage("com.google.android.gms");
        PlayGamesManager.init("user", 0, new String[0]);
        PlayGamesManager.signIn();
        PlayGamesManager.requestAvatar();
        PlayGamesManager.requestAchievements();
        PlayGamesManager.showAchievements();
        PlayGamesManager.signOut();
        Host.idle();

        expect("UserManager.fireOnInitFinished()", "UserManager.fireOnSignInFailed(user)", "UserManager.fireOnAvatarFailed(user)",
                "UserManager.fireOnAchievementsFailed(user)", "UserManager.fireOnShowAchievementsFailed(user)",
                "UserManager.fireOnSignOutFailed(user)");
    }

    @Test
    public void avatarIsPngOfTheIconsSize() throws Exception
    {
        final File icon = new File(main.getCacheDir(), "icon.png");
        try(FileOutputStream out = new FileOutputStream(icon))
        {
            // A 5 by 3 bitmap, so the width and height in the event cannot be confused.
            Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlayGames.seed(new Player("p1", "Player One", Uri.fromFile(icon)));
        initAndSignIn();

        PlayGamesManager.requestAvatar();
        Host.idle();

        assertEquals(1, NativeEngine.events().size());
        final Object[] args = NativeEngine.events().get(0).args;
        assertEquals("UserManager.fireOnAvatarReceived", NativeEngine.events().get(0).name);
        // Index 1 holds the width and index 2 the height, both taken from the icon file's size.
        assertEquals(5, args[1]);
        assertEquals(3, args[2]);
        final byte[] png = (byte[]) args[3];
        // The first four bytes are the start of the PNG signature, and the bytes decode back to 5
        // by 3.
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
        final Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(5, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
    }

    @Test
    public void avatarFailsWithoutIconOrSession()
    {
        PlayGamesManager.init("user", 0, new String[0]);
        Host.idle();
        NativeEngine.clear();
        // With no session the avatar fails without the looper being run.
        PlayGamesManager.requestAvatar();
        expect("UserManager.fireOnAvatarFailed(user)");

        // asked for as soon as the sign-in event arrives, before the player has loaded
        PlayGamesManager.signIn();
        shadowOf(Looper.getMainLooper()).runOneTask();
        expect("UserManager.fireOnSignIn(user)");
        PlayGamesManager.requestAvatar();
        expect("UserManager.fireOnAvatarFailed(user)");

        // Once the player has loaded, the seeded player still has no icon, so the request fails as
        // well.
        Host.idle();
        PlayGamesManager.requestAvatar();
        Host.idle();
        expect("UserManager.fireOnAvatarFailed(user)");
    }

    @Test
    public void achievementsKeepStepsAndUnlock() throws Exception
    {
        initAndSignIn();

        // 3 of 8 steps is reported as 37 percent, because 3 * 100 / 8 = 37.5 is rounded down, and
        // the achievement stays locked.
        PlayGamesManager.updateAchievement("collect", 3, 8);
        PlayGamesManager.requestAchievements();
        Host.idle();
        // Each achievement is listed as id, percentage and unlocked flag.
        expect("UserManager.fireOnAchievementsReceived(user, [win, 0, false, collect, 37, false])");

        // the unlock waits for its result, so it runs off the main thread
        final Thread worker = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PlayGamesManager.updateAchievement("win", 0, 1);
                PlayGamesManager.updateAchievement("win", 1, 1);
            }
        });
        worker.start();
        worker.join();
        // 12 steps exceed the 8 in total; the result is capped at 100 percent and unlocked, as is
        // win after the worker's calls.
        PlayGamesManager.updateAchievement("collect", 12, 8);
        PlayGamesManager.requestAchievements();
        Host.idle();
        expect("UserManager.fireOnAchievementsReceived(user, [win, 100, true, collect, 100, true])");
    }

    @Test
    public void showAchievementsGoesThroughTheBridge()
    {
        initAndSignIn();

        PlayGamesManager.showAchievements();
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayGamesBridgeActivity.class.getName(), intent.getComponent().getClassName());
        // The bridge intent carries the request code and callback id that startActivity and
        // handleActivityResult are then called with.
        final int requestCode = intent.getIntExtra(PlayGamesManager.INTENT_EXTRA_REQUEST_CODE, -1);
        final int callbackId = intent.getIntExtra(PlayGamesManager.INTENT_EXTRA_CALLBACK_ID, -1);
        assertEquals(PlayGamesManager.RC_GOOGLEPLAY_ACHIEVEMENTS_UI, requestCode);

        // behind the bridge's signature check
        final PlayGamesBridgeActivity bridge = Robolectric.buildActivity(PlayGamesBridgeActivity.class, intent).get();
        // With the bridge as host, startActivity opens the achievements screen for result under
        // the same request code, and sends no native event yet.
        PlayGamesManager.startActivity(bridge, requestCode, callbackId);
        Host.idle();
        final ShadowActivity.IntentForResult shown = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(requestCode, shown.requestCode);
        assertTrue(NativeEngine.events().isEmpty());

        // Cancelling the screen still reports finished, finishes the bridge and keeps the session.
        PlayGamesManager.handleActivityResult(bridge, callbackId, requestCode, Activity.RESULT_CANCELED, null);
        expect("UserManager.fireOnShowAchievementsFinished(user)");
        assertTrue(bridge.isFinishing());
        assertTrue(PlayGamesManager.isSignedIn());

        // RESULT_RECONNECT_REQUIRED reports finished and then signs the user out.
        PlayGamesManager.handleActivityResult(bridge, callbackId, requestCode, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        expect("UserManager.fireOnShowAchievementsFinished(user)", "UserManager.fireOnSignOut(user)");
        assertFalse(PlayGamesManager.isSignedIn());
    }
}
