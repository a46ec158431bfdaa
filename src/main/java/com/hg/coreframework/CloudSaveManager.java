/*
 * Keeps a fixed number of save slots in step with Google Play Games snapshots for native code, and
 * reports each asynchronous outcome through native fire callbacks. init sizes three parallel
 * static arrays: cached snapshot metadata, decoded description bytes and content bytes. refresh
 * loads the snapshot list and matches snapshots named "slot" plus index, then opens, reads and
 * closes each existing slot in turn through refreshOpen and refreshClose before reporting. Getters
 * hand cached bytes back through callbacks, and setters only stage bytes in memory. saveSlot
 * uploads the staged bytes with the metadata Base64-encoded into the snapshot description, and
 * getResult turns Play services failures into result codes.
 */
package com.hg.coreframework;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * All state is static and shared by every caller, so slot indexes and cached data are global to
 * the process. Task listeners added without an executor run on the main thread, so callbacks from
 * asynchronous paths arrive there, while validation failures fire on the caller's thread.
 */
public final class CloudSaveManager {

    private static final String LOG_TAG = "CloudSaveManager";
    /**
     * Zero means init has not run; until it does, every slot index fails the range checks, because
     * no index is both at least 0 and below 0.
     */
    private static int numSlots = 0;
    /**
     * Index j holds the metadata of the snapshot named "slot" + j, or null when none is known;
     * slotExists, deleteSlot and getModifiedTime read only this cache.
     */
    private static SnapshotMetadata[] snapshots;
    /**
     * Per-slot bytes kept in the snapshot description. refresh sets them to empty arrays,
     * deleteSlot sets them to null and setMetaData replaces them.
     */
    private static byte[][] metaData;
    /**
     * Per-slot snapshot contents, with the same null and empty rules as metaData; saveSlot uploads
     * whatever is here.
     */
    private static byte[][] saveData;

    /**
     * A client is fetched for the current main activity on every call rather than held in a field,
     * so it follows the activity returned by Platform.
     */
    private static SnapshotsClient getSnapshotsClient() {
        return PlayGames.getSnapshotsClient(Platform.getMainActivity());
    }

    /**
     * Builds the Result that native code receives. Any exception that is not an ApiException gives
     * UNKNOWN_ERROR with native code 0. An ApiException reports its status code as the native code
     * even when the switch maps nothing; for example, NETWORK_ERROR becomes NETWORK_FAILURE, and
     * an unlisted status stays UNKNOWN_ERROR but keeps its number.
     */
    private static Result getResult(Throwable throwable) {
        if (throwable instanceof ExecutionException) {
            // Unwraps the wrapper so the ApiException check below sees the underlying error rather
            // than the ExecutionException.
            return getResult(throwable.getCause());
        }

        ResultCode resultCode = ResultCode.UNKNOWN_ERROR;
        int nativeCode = 0;
        // The domain string describes the cause when there is one, otherwise the throwable itself,
        // giving native code readable text for logs.
        String nativeDomain = throwable.getCause() != null ? throwable.getCause().toString() : throwable.toString();

        if (throwable instanceof ApiException) {
            nativeCode = ((ApiException) throwable).getStatusCode();
            // Map Play services status codes onto the result codes known to native code
            switch (nativeCode) {
                case CommonStatusCodes.SIGN_IN_REQUIRED:
                case CommonStatusCodes.INVALID_ACCOUNT:
                    resultCode = ResultCode.NOT_AUTHENTICATED;
                    break;
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    resultCode = ResultCode.CONFLICT;
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    resultCode = ResultCode.NETWORK_FAILURE;
                    break;
                case CommonStatusCodes.CANCELED:
                    resultCode = ResultCode.CANCELLED;
                    break;
                case CommonStatusCodes.API_NOT_CONNECTED:
                    resultCode = ResultCode.SERVICE_UNAVAILABLE;
                    break;
            }
        }

        return new Result(resultCode, nativeCode, nativeDomain);
    }

    /**
     * Runs once only. A second call, including one after init(0), reports UNKNOWN_ERROR with
     * "AlreadyInitialized" and leaves the arrays and sizes as they were, because the arrays are
     * then non-null.
     */
    public static void init(int slots) {
        if (numSlots != 0 || metaData != null || saveData != null) {
            Log.e(LOG_TAG, "CloudSaveManager::init already initialized");
            fireOnInitFinished(new Result(ResultCode.UNKNOWN_ERROR, 0, "AlreadyInitialized"));
            return;
        }

        numSlots = slots;
        // New arrays hold null in every entry, so saveSlot reports no staged data until refresh or
        // the setters fill a slot.
        snapshots = new SnapshotMetadata[numSlots];
        metaData = new byte[numSlots][];
        saveData = new byte[numSlots][];

        fireOnInitFinished(new Result());
    }

    public static void getAccountStatus() {
        // Answers synchronously from the sign-in state with a success result. Only AVAILABLE or
        // NO_ACCOUNT can be sent from here.
        fireOnAccountStatusReceived(new Result(), PlayGamesManager.isSignedIn() ? AccountStatus.AVAILABLE : AccountStatus.NO_ACCOUNT);
    }

    /**
     * Clears the whole cache before asking the server. Slots with no matching snapshot therefore
     * end with a null snapshot but empty byte arrays, unlike deleted slots, which are null
     * throughout. The force-reload flag on load asks for server data rather than the local cache.
     */
    public static void refresh() {
        Log.d(LOG_TAG, "Refresh...");

        for (int i = 0; i < numSlots; ++i) {
            snapshots[i] = null;
            metaData[i] = new byte[]{};
            saveData[i] = new byte[]{};
        }

        getSnapshotsClient()
                .load(true)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(LOG_TAG, "Refresh failed!", e);
                        fireOnRefreshFinished(getResult(e));
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<SnapshotMetadataBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<SnapshotMetadataBuffer> data) {
                        // Stale data is reported as NETWORK_FAILURE, and no slot is opened, so the
                        // cache stays in its cleared state.
                        if (data.isStale()) {
                            Log.w(LOG_TAG, "Refresh data is stale!");
                            fireOnRefreshFinished(new Result(ResultCode.NETWORK_FAILURE, 666, "StaleAnnotatedData"));
                            return;
                        }

                        Log.d(LOG_TAG, "Refresh successful! Found " + data.get().getCount() + " Snapshots");

                        // Each returned snapshot is compared with the names slot0 up to
                        // slot(numSlots-1). With numSlots 3, "slot1" lands in index 1, while
                        // "slot5" or any other name is ignored.
                        for (int i = 0; i < data.get().getCount(); ++i) {
                            SnapshotMetadata metaData = data.get().get(i);
                            for (int j = 0; j < numSlots; ++j) {
                                final String name = "slot" + j;
                                if (metaData.getUniqueName().equals(name)) {
                                    snapshots[j] = metaData;
                                    break;
                                }
                            }
                        }

                        // Fills the metadata cache from the list alone, without opening snapshots,
                        // so metadata is ready even if a later open step fails.
                        for (int i = 0; i < numSlots; ++i) {
                            SnapshotMetadata metaData = snapshots[i];
                            if (metaData != null) {
                                byte[] bytes = Base64.decode(metaData.getDescription(), Base64.DEFAULT);
                                // The class name is needed because the local variable metaData
                                // hides the field here.
                                CloudSaveManager.metaData[i] = bytes;
                            }
                        }

                        // Starts the sequential open chain at slot 0; the refresh callback fires
                        // only when that chain passes the last slot or fails.
                        refreshOpen(0);
                    }
                });
    }

    /**
     * Steps through slots by recursion. An existing slot is opened and read, then refreshClose
     * closes it and calls refreshOpen(slot + 1). Any failure fires the refresh callback with an
     * error and stops the chain, and slots read earlier keep their data. With numSlots 3 and
     * snapshots at 0 and 2: open and close 0, skip 1, open and close 2, then refreshOpen(3)
     * reports success.
     */
    private static void refreshOpen(final int slot) {
        // Past the last index the chain is finished; with numSlots 0 this holds at once and
        // success is reported.
        if (slot > numSlots - 1) {
            refreshCallHandler();
            return;
        }

        SnapshotMetadata set = snapshots[slot];
        // A slot with no snapshot is skipped synchronously, so gaps cost no server call.
        if (set == null) {
            refreshOpen(slot + 1);
            return;
        }

        getSnapshotsClient()
                .open(set, 3)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(LOG_TAG, "Failed to open slot " + slot, e);
                        fireOnRefreshFinished(getResult(e));
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
                        // A conflict ends the whole refresh with CONFLICT; later slots are not
                        // read.
                        if (dataOrConflict.isConflict()) {
                            fireOnRefreshFinished(new Result(ResultCode.CONFLICT, 999, "SnapshotConflict"));
                            return;
                        }

                        Snapshot snapshot = dataOrConflict.getData();

                        SnapshotContents contents = snapshot.getSnapshotContents();
                        byte[] data = null;
                        try {
                            data = contents.readFully();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Failed reading slot " + slot, e);
                            fireOnRefreshFinished(getResult(e));
                            // The refresh ends here; the snapshot is only closed.
                            getSnapshotsClient().discardAndClose(snapshot);
                            return;
                        }

                        // Stored only after a full read, so a failed read leaves the empty array
                        // set by refresh.
                        CloudSaveManager.saveData[slot] = data;

                        // Closing before the next open keeps at most one snapshot open during
                        // refresh.
                        refreshClose(slot, snapshot);
                    }
                });
    }

    /**
     * The snapshot was only read, so it is discarded rather than committed; the chain advances
     * only after the close succeeds.
     */
    private static void refreshClose(final int slot, Snapshot snapshot) {
        getSnapshotsClient()
                .discardAndClose(snapshot)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(LOG_TAG, "Failed closing slot " + slot, e);
                        fireOnRefreshFinished(getResult(e));
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        refreshOpen(slot + 1);
                    }
                });
    }

    /**
     * Final step of a refresh in which every existing slot was opened, read and closed.
     */
    private static void refreshCallHandler() {
        fireOnRefreshFinished(new Result());
    }

    /**
     * Opens the snapshot by name, creating it if absent because the flag passed is true. It writes
     * the staged content, stores the Base64 metadata as the description, then commits and closes.
     * Both arrays must be non-null, so a slot needs refresh or both setters first. The callback
     * fires once, either at the first failure or after the commit.
     */
    public static void saveSlot(final int slot) {
        if (slot < 0 || slot >= numSlots) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::saveSlot invalid slot\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotSaved(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot);
            return;
        }

        // Null means nothing was loaded or staged for the slot (before any refresh or set call, or
        // after deleteSlot), so there is nothing to upload and no snapshot is opened.
        if (saveData[slot] == null || metaData[slot] == null) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::saveSlot no data staged\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotSaved(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot);
            return;
        }

        // The same client is reused for the commit in the nested listener.
        final SnapshotsClient client = getSnapshotsClient();
        client
                .open("slot" + slot, true, 3)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(LOG_TAG, "Opening slot " + slot + " failed!", e);
                        fireOnSlotSaved(getResult(e), slot);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
                        // On conflict nothing is written, and the caller gets CONFLICT for this
                        // slot.
                        if (dataOrConflict.isConflict()) {
                            fireOnSlotSaved(new Result(ResultCode.CONFLICT, 999, "Conflict"), slot);
                            return;
                        }
                        Log.d(LOG_TAG, "Opening slot " + slot + " successful!");

                        Snapshot snapshot = dataOrConflict.getData();

                        SnapshotContents contents = snapshot.getSnapshotContents();
                        contents.writeBytes(saveData[slot]);

                        // The description is text, so the bytes are Base64-encoded here and
                        // decoded with the same flag in refresh.
                        String metaDataStr = Base64.encodeToString(metaData[slot], Base64.DEFAULT);
                        SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().setDescription(metaDataStr).build();

                        client.commitAndClose(snapshot, change)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e(LOG_TAG, "Committing slot " + slot + " failed!", e);
                                        fireOnSlotSaved(getResult(e), slot);
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() {
                                    @Override
                                    public void onSuccess(SnapshotMetadata snapshotMetadata) {
                                        Log.d(LOG_TAG, "Committing slot " + slot + " successful!");
                                        // Caching the committed metadata makes slotExists true and
                                        // lets deleteSlot and getModifiedTime work without a
                                        // refresh.
                                        snapshots[slot] = snapshotMetadata;
                                        fireOnSlotSaved(new Result(), slot);
                                    }
                                });
                    }
                });
    }

    /**
     * Deletes by the cached metadata, so the slot must be known from refresh or a successful
     * saveSlot. Unknown or out-of-range slots report UNKNOWN_ERROR without a server call.
     */
    public static void deleteSlot(final int slot) {
        if (slot < 0 || slot >= numSlots) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::deleteSlot invalid slot\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotDeleted(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot);
            return;
        }

        if (!slotExists(slot)) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::deleteSlot slot does not exist\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotDeleted(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot);
            return;
        }

        SnapshotMetadata set = snapshots[slot];
        getSnapshotsClient()
                .delete(set)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(LOG_TAG, "Deleting slot " + slot + " failed!", e);
                        fireOnSlotDeleted(getResult(e), slot);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d(LOG_TAG, "Deleting slot " + slot + " successful!");
                        // Nulling all three entries makes getMetaData and getSaveData report a
                        // missing slot, and saveSlot refuses until both setters stage new data.
                        snapshots[slot] = null;
                        metaData[slot] = null;
                        saveData[slot] = null;
                        fireOnSlotDeleted(new Result(), slot);
                    }
                });
    }

    /**
     * Answers from the local cache only; a snapshot created elsewhere shows up only after refresh.
     */
    public static boolean slotExists(int slot) {
        if (slot < 0 || slot >= numSlots) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::slotExists invalid slot\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            return false;
        }

        return snapshots[slot] != null;
    }

    public static long getCreatedTime(int slot) {
        // An out-of-range slot is logged and gives 0.
        if (slot < 0 || slot >= numSlots) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::getCreatedTime invalid slot\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            return 0;
        }

        return 0;
    }

    /**
     * Reads only cached metadata, with no server call; an out-of-range slot is logged and gives 0.
     */
    public static long getModifiedTime(int slot) {
        if (slot < 0 || slot >= numSlots) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::getModifiedTime invalid slot\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            return 0;
        }

        // Reads the cached snapshot; a slot without one (see slotExists) gives 0.
        return slotExists(slot) ? snapshots[slot].getLastModifiedTimestamp() : 0;
    }

    /**
     * Every failure path sends UNKNOWN_ERROR with an empty array, so callers must check the result
     * code rather than the array length to tell failure apart.
     */
    public static void getMetaData(int slot) {
        if (slot < 0 || slot >= numSlots) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::getMetaData invalid slot\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotMetaDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[]{});
            return;
        }

        if (!slotExists(slot)) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::getMetaData slot does not exist\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotMetaDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[]{});
            return;
        }

        byte[] data = metaData[slot];
        // Only reached when the snapshot is cached but setMetaData stored null for the slot.
        if (data == null) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::getMetaData no metadata found\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotMetaDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[]{});
            return;
        }

        fireOnSlotMetaDataReceived(new Result(), slot, data);
    }

    /**
     * Stages the array as given in memory only; nothing reaches the server until saveSlot. Storing
     * null makes saveSlot refuse the slot.
     */
    public static boolean setMetaData(int slot, byte[] data) {
        if (slot < 0 || slot >= numSlots) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::setMetaData invalid slot\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            return false;
        }

        metaData[slot] = data;

        return true;
    }

    /**
     * Same checks and failure shape as getMetaData, but it reads the content bytes, which after
     * refresh are those read from the snapshot.
     */
    public static void getSaveData(int slot) {
        if (slot < 0 || slot >= numSlots) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::getSaveData invalid slot\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotSaveDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[]{});
            return;
        }

        if (!slotExists(slot)) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::getSaveData slot does not exist\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotSaveDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[]{});
            return;
        }

        byte[] data = saveData[slot];
        // Only reached when the snapshot is cached but setSaveData stored null for the slot.
        if (data == null) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::getSaveData no metadata found\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            fireOnSlotSaveDataReceived(new Result(ResultCode.UNKNOWN_ERROR, 0, ""), slot, new byte[]{});
            return;
        }

        fireOnSlotSaveDataReceived(new Result(), slot, data);
    }

    /**
     * Stages content in memory for the next saveSlot; the slot need not exist yet, since saveSlot
     * creates the snapshot.
     */
    public static boolean setSaveData(int slot, byte[] data) {
        if (slot < 0 || slot >= numSlots) {
            StringBuilder message = new StringBuilder();
            message.append("CloudSaveManager::setSaveData invalid slot\n");
            message.append("    Argument: ").append(slot).append("\n");
            message.append("    NumSlots: ").append(numSlots).append("\n");
            Log.e(LOG_TAG, message.toString());

            return false;
        }

        saveData[slot] = data;

        return true;
    }

    /**
     * Each wrapper unpacks a Result into the primitive and string arguments of the matching native
     * method. Every result code passes through getValue.
     */
    private static void fireOnInitFinished(Result result) {
        fireOnInitFinished(result.resultCode.getValue(), result.nativeCode, result.nativeDomain);
    }

    private static void fireOnAccountStatusReceived(Result result, AccountStatus status) {
        fireOnAccountStatusRecieved(result.resultCode.getValue(), result.nativeCode, result.nativeDomain, status.getValue());
    }

    private static void fireOnRefreshFinished(Result result) {
        fireOnRefreshFinished(result.resultCode.getValue(), result.nativeCode, result.nativeDomain);
    }

    private static void fireOnSlotSaved(Result result, int slot) {
        fireOnSlotSaved(result.resultCode.getValue(), result.nativeCode, result.nativeDomain, slot);
    }

    private static void fireOnSlotDeleted(Result result, int slot) {
        fireOnSlotDeleted(result.resultCode.getValue(), result.nativeCode, result.nativeDomain, slot);
    }

    private static void fireOnSlotMetaDataReceived(Result result, int slot, byte[] data) {
        fireOnSlotMetaDataReceived(result.resultCode.getValue(), result.nativeCode, result.nativeDomain, slot, data);
    }

    private static void fireOnSlotSaveDataReceived(Result result, int slot, byte[] data) {
        fireOnSlotSaveDataReceived(result.resultCode.getValue(), result.nativeCode, result.nativeDomain, slot, data);
    }

    /**
     * The numbers are what native code receives, so changing them changes the meaning on the
     * native side.
     */
    private enum AccountStatus {
        COULD_NOT_DETERMINE(0),
        AVAILABLE(1),
        RESTRICTED(2),
        NO_ACCOUNT(3);

        private int value;

        AccountStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Native code receives these numbers through getValue, not the enum ordinals, so the gaps
     * between groups are kept as written.
     */
    private enum ResultCode {
        SUCCESS(0),
        UNKNOWN_ERROR(1),
        CANCELLED(2),
        NOT_AUTHENTICATED(100),
        ACCOUNT_RESTRICTED(101),
        PERMISSION_FAILURE(102),
        CONFLICT(200),
        QUOTA_EXCEEDED(201),
        NETWORK_FAILURE(300),
        NETWORK_UNAVAILABLE(301),
        SERVER_ERROR(302),
        SERVICE_UNAVAILABLE(303);

        private int value;

        ResultCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Immutable result record. The no-argument form means success and sends a native code of 0
     * with a null domain string.
     */
    private static final class Result {
        private final ResultCode resultCode;
        private final int nativeCode;
        private final String nativeDomain;

        public Result() {
            this(ResultCode.SUCCESS, 0, null);
        }

        public Result(ResultCode resultCode, int nativeCode, String nativeDomain) {
            this.resultCode = resultCode;
            this.nativeCode = nativeCode;
            this.nativeDomain = nativeDomain;
        }

        public ResultCode getResultCode() {
            return resultCode;
        }

        public int getNativeCode() {
            return nativeCode;
        }

        public String getNativeDomain() {
            return nativeDomain;
        }
    }
    
    /**
     * Implemented in native code and bound by these exact names and signatures, so renaming or
     * retyping a declaration breaks the link.
     */
    private native static void fireOnInitFinished(int resultCode, int nativeCode, String nativeDomain);
    private native static void fireOnAccountStatusRecieved(int resultCode, int nativeCode, String nativeDomain, int accountStatus);
    private native static void fireOnRefreshFinished(int resultCode, int nativeCode, String nativeDomain);
    private native static void fireOnSlotSaved(int resultCode, int nativeCode, String nativeDomain, int slot);
    private native static void fireOnSlotDeleted(int resultCode, int nativeCode, String nativeDomain, int slot);
    private native static void fireOnSlotMetaDataReceived(int resultCode, int nativeCode, String nativeDomain, int slot, byte[] data);
    private native static void fireOnSlotSaveDataReceived(int resultCode, int nativeCode, String nativeDomain, int slot, byte[] data);
}
