/*
 * Walks CloudSaveManager through one session and checks the single native event each call
 * produces. The player starts signed out with Play services installed, so the first refresh fails
 * as not authenticated. After sign-in, slots are staged, uploaded, refreshed from the server, read
 * back and deleted. The event helper requires exactly one event since the last clear and then
 * clears it, so every step must produce exactly one event.
 */
package com.hg.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.hg.coreframework.CloudSaveManager;
import com.hg.coreframework.PlayGamesManager;

import nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * CloudSaveManager initialises once per process, so this is one test.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveManagerTest
{
    /**
     * Result codes the manager reports as an event's first argument; they are compared exactly as
     * given.
     */
    private static final int SUCCESS = 0;
    private static final int UNKNOWN_ERROR = 1;
    private static final int NOT_AUTHENTICATED = 100;

    private static byte[] bytes(final String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The only event so far, with its name and its first arguments.
     */
    private static Object[] event(final String name, final Object... leading)
    {
        // When the count is not one, the printed lines become the failure message, showing which
        // events arrived.
        assertEquals(NativeEngine.lines().toString(), 1, NativeEngine.events().size());
        final NativeEngine.Event event = NativeEngine.events().get(0);
        NativeEngine.clear();
        assertEquals(name, event.name);
        // Only the first leading.length arguments are compared, so event(name, SUCCESS, 0, null)
        // ignores the slot index and data that follow.
        assertArrayEquals(leading, Arrays.copyOf(event.args, leading.length));
        return event.args;
    }

    @Test
    public void slotsAreSavedRefreshedReadAndDeleted()
    {
        // Ends any session left from an earlier test, so the manager starts signed out before the
        // player is seeded.
        PlayGamesManager.signOut();
        PlayGames.seed(new Player("p1", "Player One", null));
        Host.installPlayServices();
        Host.start();
        PlayGamesManager.init("user", 0, new String[0]);
        Host.idle();
        // Drops init's events, so the first event() call sees only the account-status report.
        NativeEngine.clear();

        CloudSaveManager.getAccountStatus();
        event("CloudSaveManager.fireOnAccountStatusRecieved", SUCCESS, 0, null, 3);

        CloudSaveManager.init(2);
        event("CloudSaveManager.fireOnInitFinished", SUCCESS, 0, null);
        // A second init is refused with UNKNOWN_ERROR and the message AlreadyInitialized.
        CloudSaveManager.init(2);
        event("CloudSaveManager.fireOnInitFinished", UNKNOWN_ERROR, 0, "AlreadyInitialized");

        // There is no sign-in yet, so refresh reports NOT_AUTHENTICATED once the looper runs.
        CloudSaveManager.refresh();
        Host.idle();
        event("CloudSaveManager.fireOnRefreshFinished", NOT_AUTHENTICATED, 4);

        PlayGamesManager.signIn();
        Host.idle();
        NativeEngine.clear();
        CloudSaveManager.getAccountStatus();
        event("CloudSaveManager.fireOnAccountStatusRecieved", SUCCESS, 0, null, 1);

        // Slot 1 lies inside the range 0 to 1 given by init(2), so staging returns true; slot -1
        // returns false further down.
        assertTrue(CloudSaveManager.setSaveData(1, bytes("level=3")));
        assertTrue(CloudSaveManager.setMetaData(1, bytes("Level 3")));
        CloudSaveManager.saveSlot(1);
        Host.idle();
        event("CloudSaveManager.fireOnSlotSaved", SUCCESS, 0, null, 1);
        assertTrue(CloudSaveManager.slotExists(1));
        // Saving sets a modified time above 0; a slot that was never saved reports 0.
        assertTrue(CloudSaveManager.getModifiedTime(1) > 0);

        // staged data stays local until saveSlot, so a refresh brings back what the server holds
        CloudSaveManager.setSaveData(1, bytes("unsaved"));
        CloudSaveManager.refresh();
        Host.idle();
        event("CloudSaveManager.fireOnRefreshFinished", SUCCESS, 0, null);
        CloudSaveManager.getSaveData(1);
        assertArrayEquals(bytes("level=3"), (byte[]) event("CloudSaveManager.fireOnSlotSaveDataReceived", SUCCESS, 0, null, 1)[4]);
        CloudSaveManager.getMetaData(1);
        assertArrayEquals(bytes("Level 3"), (byte[]) event("CloudSaveManager.fireOnSlotMetaDataReceived", SUCCESS, 0, null, 1)[4]);

        assertFalse(CloudSaveManager.slotExists(0));
        assertEquals(0, CloudSaveManager.getModifiedTime(0));
        CloudSaveManager.getSaveData(0);
        // Reading an unsaved slot reports UNKNOWN_ERROR with an empty message and an empty byte
        // array, not null.
        assertEquals(0, ((byte[]) event("CloudSaveManager.fireOnSlotSaveDataReceived", UNKNOWN_ERROR, 0, "", 0)[4]).length);
        // Slot 2 is outside the two slots from init(2), so saveSlot fails without the looper being
        // run.
        CloudSaveManager.saveSlot(2);
        event("CloudSaveManager.fireOnSlotSaved", UNKNOWN_ERROR, 0, "", 2);
        assertFalse(CloudSaveManager.setSaveData(-1, bytes("x")));

        CloudSaveManager.deleteSlot(1);
        Host.idle();
        event("CloudSaveManager.fireOnSlotDeleted", SUCCESS, 0, null, 1);
        assertFalse(CloudSaveManager.slotExists(1));
        // nothing is staged for the slot now, so there is nothing to upload
        CloudSaveManager.saveSlot(1);
        Host.idle();
        event("CloudSaveManager.fireOnSlotSaved", UNKNOWN_ERROR, 0, "", 1);
        // A refresh after the delete does not bring slot 1 back from the server.
        CloudSaveManager.refresh();
        Host.idle();
        event("CloudSaveManager.fireOnRefreshFinished", SUCCESS, 0, null);
        assertFalse(CloudSaveManager.slotExists(1));
        // an empty slot is refused without asking the server
        CloudSaveManager.deleteSlot(1);
        Host.idle();
        event("CloudSaveManager.fireOnSlotDeleted", UNKNOWN_ERROR, 0, "", 1);
    }
}
