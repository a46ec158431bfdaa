/*
 * Drives every manager once, in the order the game would call them, inside Robolectric. The test
 * first seeds the Play Games data and the device state. It then builds the main activity so
 * Platform holds it, and calls each manager in turn. After every call that answers asynchronously
 * it drains the main looper, so queued callbacks run before the next step. Nothing is asserted;
 * the output is the printed call lines followed by the events printed back.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.hg.coreframework.CloudSaveManager;
import com.hg.coreframework.ExpansionFileManager;
import com.hg.coreframework.GamePassManager;
import com.hg.coreframework.NativePermissionCallback;
import com.hg.coreframework.PermissionManager;
import com.hg.coreframework.PlayGamesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs every job as the game would: the example main activity, then the native engine's calls.
 * Each call is printed, and the native engine stand-in prints each event that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner
{
    @Test
    public void run() throws Exception
    {
        final Application app = RuntimeEnvironment.getApplication();

        // The game's server: a player with an icon, and two achievements.
        final File icon = new File(app.getCacheDir(), "icon.png");
        // The icon is written as a real 48 by 32 PNG file, so the avatar request has an image to
        // load from the player's file URI.
        try(FileOutputStream out = new FileOutputStream(icon))
        {
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlayGames.seed(new Player("player-1", "Example Player", Uri.fromFile(icon)),
                new Achievement("first-win", "First win", Achievement.TYPE_STANDARD, 0),
                new Achievement("collector", "Collector", Achievement.TYPE_INCREMENTAL, 8));

        // The device: Play services installed, storage permissions granted.
        final PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Only the package name is set; an installed package entry under that name is what makes
        // Play services count as present.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // setup() runs onCreate and onResume, so Platform holds this activity before any manager
        // needs it.
        final ExampleMainActivity mainActivity = Robolectric.buildActivity(ExampleMainActivity.class).setup().get();

        call("PermissionManager.requestPermissions");
        PermissionManager.requestPermissions(1, NativePermissionCallback.getInstance(),
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });

        call("ExpansionFileManager.init and checkExpansionFiles");
        // The -1 patch version marks the patch file as unused, so only main version 7 is checked.
        // The empty file created next at the reported path is enough for the main file to count as
        // present.
        ExpansionFileManager.init(true, "example-public-key", 7, -1);
        final File obb = new File(ExpansionFileManager.getMainObbFilePath());
        obb.getParentFile().mkdirs();
        new FileOutputStream(obb).close();
        ExpansionFileManager.checkExpansionFiles();

        call("PlayGamesManager.init and signIn");
        PlayGamesManager.init("example-user", 0, new String[0]);
        // Init and sign-in queue their results on the main looper, so the looper is drained before
        // the next call depends on them.
        idle();
        PlayGamesManager.signIn();
        idle();

        call("PlayGamesManager.requestAvatar");
        PlayGamesManager.requestAvatar();
        idle();

        call("PlayGamesManager.updateAchievement (worker thread for the unlock) and requestAchievements");
        // The unlock blocks until its result arrives, so it runs on a worker thread that is joined
        // before the incremental update is made on the calling thread.
        final Thread worker = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PlayGamesManager.updateAchievement("first-win", 1, 1);
            }
        });
        worker.start();
        worker.join();
        PlayGamesManager.updateAchievement("collector", 3, 8);
        PlayGamesManager.requestAchievements();
        idle();

        call("CloudSaveManager.init, setSaveData, setMetaData, saveSlot, refresh, getSaveData");
        // Creates two slots, 0 and 1. Data and metadata set for slot 0 stay staged locally until
        // saveSlot uploads them.
        CloudSaveManager.init(2);
        CloudSaveManager.setSaveData(0, "level=3".getBytes(StandardCharsets.UTF_8));
        CloudSaveManager.setMetaData(0, "Level 3".getBytes(StandardCharsets.UTF_8));
        CloudSaveManager.saveSlot(0);
        idle();
        CloudSaveManager.refresh();
        idle();
        // getSaveData reports its event straight away, so no idle call follows it.
        CloudSaveManager.getSaveData(0);

        call("GamePassManager.init and checkLicense");
        GamePassManager.init("example-public-key", new byte[] { 1, 2, 3 });
        // With this key and byte array the licence is refused, which starts the paywall activity
        // and finishes the main activity; the two prints show both.
        GamePassManager.checkLicense();
        idle();
        System.out.println("paywall started: " + shadowOf(app).getNextStartedActivity());
        System.out.println("main activity finished: " + mainActivity.isFinishing());
    }

    private static void call(final String what)
    {
        System.out.println("engine calls: " + what);
    }

    private static void idle()
    {
        // Runs the tasks now due on the main looper, so posted callbacks fire before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
