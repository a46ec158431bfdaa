/*
 * Wraps Google Play Games Services behind static methods that report every outcome as a
 * UserManager event carrying the identifier stored by init. init must run first: it stores the
 * identifier, initializes the SDK and sign-in client, caches Play Services availability, hooks app
 * resume and attempts a silent sign-in. A successful authentication sets mIsSignedIn and calls
 * onConnected, which creates the achievements and players clients and loads the current player,
 * while onDisconnected clears all of that state. signInRequestActive keeps sign-in checks from
 * overlapping and is cleared only when the player loads or on disconnect. Showing achievements
 * goes through PlayGamesBridgeActivity, which calls startActivity and then handleActivityResult
 * with a callback id kept in callbackObjects.
 */
package com.hg.coreframework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Class for handling user specific actions like sign-in, avatar and achievements
 *
 */
public final class PlayGamesManager
{
    public static final String LOG_TAG = "PlayGamesManager";
    /**
     * Used three ways: as the intent extra value in showAchievements, as the
     * startActivityForResult request code, and as the switch key in startActivity and
     * handleActivityResult.
     */
    public static final int RC_GOOGLEPLAY_ACHIEVEMENTS_UI = 5002;
    /**
     * Key for the id returned by addCallback, put on the bridge intent so the result can be routed
     * back through handleCallback.
     */
    public static final String INTENT_EXTRA_CALLBACK_ID = "callback.id";
    public static final String INTENT_EXTRA_REQUEST_CODE = "request.code";

    /**
     * Set true only after an authentication task succeeds; every failure path and onDisconnected
     * set it false.
     */
    private static boolean mIsSignedIn = false;
    /**
     * Computed once in init and never refreshed, so later availability changes are not seen.
     */
    private static boolean playServicesAvailable = false;
    /**
     * Filled by onConnected once getCurrentPlayer succeeds, so it stays null for a short time
     * after mIsSignedIn becomes true, and is null again after onDisconnected.
     */
    private static Player player;
    /**
     * Both clients are created in onConnected right after mIsSignedIn is set, and nulled in
     * onDisconnected, so the isSignedIn checks before their use keep them non-null.
     */
    private static PlayersClient playersClient;
    private static AchievementsClient achievementsClient;
    /**
     * Pre-incremented in addCallback, so the first id handed out is 1 and 0 is never used.
     */
    private static int callbackIndex = 0;
    private static SparseArray<ICallback> callbackObjects = new SparseArray<ICallback>();
    /**
     * Holds a reference to each pending avatar image listener from before loadImage until its
     * onImageLoaded removes it.
     */
    private static ArrayList<Object> listenerCache = new ArrayList<Object>();
    private static String userIdentifier;
    /**
     * True from the start of a sign-in check until the player loads or onDisconnected runs; while
     * true, new sign-in checks return at once.
     */
    private static boolean signInRequestActive;
    private static GamesSignInClient gamesSignInClient;

    /**
     * Initializes the Play Games Manager.
     * 
     * @param userIdentifier The User Identifier
     * @param gravity The Gravity
     * @param requiredFeatures The required Features
     */
    public static void init(String userIdentifier, int gravity,
        String[] requiredFeatures)
    {
        // gravity and requiredFeatures are only logged here; they affect nothing else in this
        // method.
        Log.d(LOG_TAG, "PlayGamesManager::init\n"
            + "    UserIdentifier: " + userIdentifier + "\n"
            + "    Gravity: " + gravity + "\n");

        // Stored before any asynchronous work because every UserManager event below passes this
        // identifier.
        PlayGamesManager.userIdentifier = userIdentifier;

        // The SDK is initialized before the sign-in client is requested from it.
        PlayGamesSdk.initialize(Platform.getMainActivity());
        gamesSignInClient = PlayGames.getGamesSignInClient(Platform.getMainActivity());

        playServicesAvailable = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(Platform.getMainActivity()) == ConnectionResult.SUCCESS;

        // Each resume re-checks authentication through onResume, so sign-in state changed outside
        // the app is picked up.
        Platform.registerOnResumeCallback(new IResumeCallback()
        {
            @Override
            public void handle()
            {
                onResume();
            }
        });

        // Silent attempt: OnSignIn fires only on success, while OnInitFinished fires after either
        // outcome, so listeners always learn that init is done once the callback runs.
        signInInternal(true, new ICallback()
        {
            @Override
            public void handle(boolean success)
            {
                if (success)
                {
                    UserManager.fireOnSignIn(userIdentifier);
                }

                UserManager.fireOnInitFinished();
            }
        });
    }

    /**
     * Returns the client created in init, or null if init has not run; signInInternal may replace
     * it when it is null.
     */
    public static GamesSignInClient getGamesSignInClient()
    {
        return gamesSignInClient;
    }

    private static void onResume()
    {
        Log.d(LOG_TAG, "PlayGamesManager::onResume");

        // Only a session already marked signed in is re-verified; after signOut or a failed
        // sign-in nothing happens on resume.
        if (playServicesAvailable && isSignedIn())
        {
            // A check still in progress makes this resume a no-op.
            if (signInRequestActive)
            {
                Log.w(LOG_TAG, "Another request already running");
                return;
            }
            
            // Cleared later by onConnected's player load or by onDisconnected, not in this
            // callback.
            signInRequestActive = true;

            gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>()
            {
                @Override
                public void onComplete(Task<AuthenticationResult> task)
                {
                    // Still authenticated: listeners get OnSignOut followed by OnSignIn for the
                    // same identifier, and onConnected rebuilds the clients and reloads the
                    // player.
                    if (task.isSuccessful() && task.getResult().isAuthenticated())
                    {
                        UserManager.fireOnSignOut(userIdentifier);
                        UserManager.fireOnSignIn(userIdentifier);

                        mIsSignedIn = true;
                        
                        onConnected();
                    }
                    else
                    {
                        // Authentication was lost while away, so the state is cleared and
                        // listeners get OnSignOut.
                        Log.e(LOG_TAG, "PlayGamesManager::onResume: Not authenticated");

                        mIsSignedIn = false;
                        UserManager.fireOnSignOut(userIdentifier);

                        onDisconnected();
                    }
                }
            });
        }
    }

    /**
     * Logs a warning on every call when unavailable and returns the flag cached in init.
     */
    private static boolean checkPlayServicesApi()
    {
        if (!playServicesAvailable)
        {
            Log.w(LOG_TAG, "PlayServices API not avilable!");
        }

        return playServicesAvailable;
    }

    /**
     * Returns true if the user is currently authenticated.
     *
     * @return Authentication status (true/false)
     */
    public static boolean isSignedIn()
    {
        Log.d(LOG_TAG, "PlayGamesManager::isSignedIn " + mIsSignedIn);
        return mIsSignedIn;
    }

    /**
     * Checks run in this order: a pending request returns without calling callback, missing Play
     * Services reports false, and an existing session reports true without contacting the service.
     */
    private static void signInInternal(boolean silent, final ICallback callback)
    {
        Log.d(LOG_TAG, "PlayGamesManager::signInInternal\n"
            + "    Silent: " + silent + "\n");

        if (signInRequestActive)
        {
            Log.w(LOG_TAG, "Another request already running");
            return;
        }
        
        if (!checkPlayServicesApi())
        {
            Log.d(LOG_TAG, "PlayGamesManager::signInInternal(): PlayServices API not avilable!");

            mIsSignedIn = false;
            callback.handle(false);
            return;
        }

        // The callback gets true at once with no network call; with signIn this fires OnSignIn
        // again.
        if (isSignedIn())
        {
            // already signed in
            callback.handle(true);
            return;
        }

        // Set before the asynchronous call so a second call or a resume arriving meanwhile is
        // turned away.
        signInRequestActive = true;
        
        // Silent mode only asks isAuthenticated, which shows no UI; interactive mode uses signIn.
        if (silent)
        {
            // The client normally comes from init; it is created here only when it is still null.
            if (gamesSignInClient == null)
            {
                gamesSignInClient = PlayGames.getGamesSignInClient(Platform.getMainActivity());
            }
            
            gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>()
            {
                @Override
                public void onComplete(Task<AuthenticationResult> task)
                {
                    // callback runs before onConnected, so at that moment the clients exist but
                    // player is not loaded yet.
                    if (task.isSuccessful() && task.getResult().isAuthenticated())
                    {
                        mIsSignedIn = true;
                        callback.handle(true);
                        
                        onConnected();
                    }
                    else
                    {
                        // mIsSignedIn is reset, the caller is told false, then onDisconnected
                        // clears the clients and the request flag.
                        Log.e(LOG_TAG, "PlayGamesManager::onResume(): Not authenticated");
                        
                        mIsSignedIn = false;

                        callback.handle(false);
                        onDisconnected();
                    }
                }
            });
        }
        else
        {
            // Requires user interaction
            gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>()
            {
                @Override
                public void onComplete(Task<AuthenticationResult> task)
                {
                    // Same success rule as the silent path: the task must succeed and report
                    // isAuthenticated.
                    if (task.isSuccessful() && task.getResult().isAuthenticated())
                    {
                        // Success
                        mIsSignedIn = true;
                        callback.handle(true);

                        onConnected();
                    }
                    else
                    {
                        mIsSignedIn = false;
                        callback.handle(false);
                        onDisconnected();
                    }
                }
            });
        }
    }

    /**
     * Signs in the user.
     *
     */
    public static void signIn()
    {
        // Interactive sign-in; the callback maps the result to OnSignIn or OnSignInFailed.
        Log.i(LOG_TAG, "PlayGamesManager::signIn");

        signInInternal(false, new ICallback()
        {
            @Override
            public void handle(boolean success)
            {
                if (success)
                {
                    UserManager.fireOnSignIn(userIdentifier);
                }
                else
                {
                    UserManager.fireOnSignInFailed(userIdentifier);
                }
            }
        });
    }

    public static void signOut()
    {
        // Sign-out is local: onDisconnected clears the flag, clients and player, then listeners
        // get OnSignOut; no Play Games call is made here.
        Log.i(LOG_TAG, "PlayGamesManager::signOut");

        // Without Play Services or an active session there is nothing to sign out of, so
        // OnSignOutFailed fires instead.
        if (!checkPlayServicesApi() || !isSignedIn())
        {
            UserManager.fireOnSignOutFailed(userIdentifier);
            return;
        }

        onDisconnected();
        UserManager.fireOnSignOut(userIdentifier);
    }

    /**
     * Requests the user's avatar (icon).
     *
     */
    public static void requestAvatar()
    {
        // Needs both a session and the player loaded by onConnected, since its player id is the
        // key for loadPlayer.
        if (!checkPlayServicesApi())
        {
            UserManager.fireOnAvatarFailed(userIdentifier);
            return;
        }

        // The player loads only after the sign-in event, so until then there is no avatar to ask for.
        if (!isSignedIn() || player == null)
        {
            Log.e(LOG_TAG, "PlayGamesManager::requestAvatar: Not signed in or player not loaded");

            UserManager.fireOnAvatarFailed(userIdentifier);
            return;
        }

        // Load the player including the icon image URI
        playersClient.loadPlayer(player.getPlayerId())
            .addOnSuccessListener(new OnSuccessListener<AnnotatedData<Player>>()
            {
                @Override
                public void onSuccess(AnnotatedData<Player> result)
                {
                    // This local shadows the static player field; it is the freshly loaded record
                    // that carries the icon URI.
                    Player player = result.get();

                    if (player == null)
                    {
                        UserManager.fireOnAvatarFailed(userIdentifier);
                        return;
                    }

                    // A player without an icon image is reported as a failure rather than an empty
                    // avatar.
                    if (!player.hasIconImage())
                    {
                        UserManager.fireOnAvatarFailed(userIdentifier);
                        return;
                    }

                    // Any cast or null failure on the drawable throws inside the try, so it ends
                    // as OnAvatarFailed instead of an uncaught error.
                    ImageManager.OnImageLoadedListener iconImageLoadedListener = new ImageManager.OnImageLoadedListener()
                    {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
                        {
                            try
                            {
                                // Success, image received
                                Bitmap iconBitmap = ((BitmapDrawable) drawable).getBitmap();

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                // Quality 100 has no effect for the lossless PNG format; the event
                                // gets the width, height and the PNG bytes.
                                if (iconBitmap != null && iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream))
                                {
                                    UserManager.fireOnAvatarReceived(
                                        userIdentifier,
                                        iconBitmap.getWidth(),
                                        iconBitmap.getHeight(),
                                        stream.toByteArray());
                                }
                                else
                                {
                                    UserManager.fireOnAvatarFailed(userIdentifier);
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e(LOG_TAG, "PlayGamesManager::requestAvatar", e);
                                UserManager.fireOnAvatarFailed(userIdentifier);
                            }
                            finally
                            {
                                // Runs after every outcome, so the listener leaves listenerCache
                                // once the image attempt ends.
                                listenerCache.remove(this);
                            }
                        }
                    };

                    // Added before loadImage so the listener stays referenced while the image
                    // loads.
                    listenerCache.add(iconImageLoadedListener);
                    Uri uri = player.getIconImageUri();
                    ImageManager.create(Platform.getMainActivity()).loadImage(iconImageLoadedListener, uri);
                }
            })
            .addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    Log.e(LOG_TAG, "PlayGamesManager::requestAvatar", e);
                    UserManager.fireOnAvatarFailed(userIdentifier);
                }
            });
    }

    /**
     * Displays the achievements.
     *
     */
    public static void showAchievements()
    {
        // Failure checks run before a callback id is registered, so a rejected request leaves no
        // entry in callbackObjects.
        if (!checkPlayServicesApi())
        {
            UserManager.fireOnShowAchievementsFailed(userIdentifier);
            return;
        }

        if (!isSignedIn())
        {
            Log.e(LOG_TAG, "PlayGamesManager::showAchievements: Not signed in");

            UserManager.fireOnShowAchievementsFailed(userIdentifier);
            return;
        }

        // The callback is stored under a fresh id; handleActivityResult or startActivity's failure
        // path invokes it later through handleCallback.
        int callbackId = addCallback(new ICallback()
        {
            @Override
            public void handle(boolean success)
            {
                if (success)
                {
                    UserManager.fireOnShowAchievementsFinished(userIdentifier);
                }
                else
                {
                    UserManager.fireOnShowAchievementsFailed(userIdentifier);
                }
            }
        });

        // The bridge activity carries the request code and callback id; it calls startActivity,
        // and its result comes back through handleActivityResult.
        Intent intent = new Intent(Platform.getMainActivity(), PlayGamesBridgeActivity.class);
        intent.putExtra(INTENT_EXTRA_REQUEST_CODE, RC_GOOGLEPLAY_ACHIEVEMENTS_UI);
        intent.putExtra(INTENT_EXTRA_CALLBACK_ID, callbackId);

        Platform.getMainActivity().startActivity(intent);
    }

    /**
     * Requests the achievements.
     *
     */
    public static void requestAchievements()
    {
        if (!checkPlayServicesApi())
        {
            UserManager.fireOnAchievementsFailed(userIdentifier);
            return;
        }

        if (!isSignedIn())
        {
            Log.e(LOG_TAG, "PlayGamesManager::requestAchievements: Not signed in");

            UserManager.fireOnAchievementsFailed(userIdentifier);
            return;
        }

        // load(true) forces a reload, so the list reflects the latest server state rather than a
        // cached one.
        achievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>()
        {
            @Override
            public void onSuccess(AnnotatedData<AchievementBuffer> result)
            {
                try
                {
                    AchievementBuffer achievements = result.get();

                    if (achievements == null)
                    {
                        UserManager.fireOnAchievementsFailed(userIdentifier);
                        return;
                    }

                    // Flat array with three slots per achievement: id, progress percent, unlocked
                    // flag; for example, the second achievement's progress sits at 1 * 3 + 1 = 4.
                    String[] achievementData = new String[achievements.getCount() * 3];
                    for (int i = 0; i < achievements.getCount(); i++)
                    {
                        Achievement achievement = achievements.get(i);

                        StringBuilder buffer = new StringBuilder();
                        buffer.append("Achievement: \n");
                        buffer.append("    ID:            ").append(achievement.getAchievementId()).append("\n");
                        buffer.append("    Name:          ").append(achievement.getName()).append("\n");

                        if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
                        {
                            buffer.append("    Current Steps: ").append(achievement.getCurrentSteps()).append("\n");
                            buffer.append("    Max Steps:     ").append(achievement.getTotalSteps()).append("\n");
                        }

                        buffer.append("    Unlocked:      ").append(achievement.getState() == Achievement.STATE_UNLOCKED).append("\n");
                        // Hidden is derived from the state, as is unlocked, so at most one of the
                        // two logged flags can be true.
                        buffer.append("    Hidden:        ").append(achievement.getState() == Achievement.STATE_HIDDEN).append("\n");

                        Log.i(LOG_TAG, buffer.toString());

                        String id = achievement.getAchievementId();
                        String progress;
                        String unlocked;

                        if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
                        {
                            // The percentage is truncated by the int cast, so 2 of 3 steps gives
                            // 66.66 and becomes "66".
                            progress = String.valueOf((int) (achievement.getCurrentSteps() / (float) achievement.getTotalSteps() * 100f));
                        }
                        else
                        {
                            // Standard achievements have no steps, so progress is either "100" or
                            // "0" depending on whether they are unlocked.
                            progress = achievement.getState() == Achievement.STATE_UNLOCKED ? "100" : "0";
                        }

                        unlocked = achievement.getState() == Achievement.STATE_UNLOCKED ? "true" : "false";

                        achievementData[i * 3 + 0] = id;
                        achievementData[i * 3 + 1] = progress;
                        achievementData[i * 3 + 2] = unlocked;
                    }
                    // The buffer is released before the event fires, since achievementData holds
                    // only copied strings.
                    achievements.release();

                    UserManager.fireOnAchievementsReceived(userIdentifier, achievementData);
                }
                catch (Exception e)
                {
                    Log.e(LOG_TAG, "PlayGamesManager::requestAchievements", e);

                    UserManager.fireOnAchievementsFailed(userIdentifier);
                }
            }
        })
            .addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    Log.e(LOG_TAG, "PlayGamesManager::requestAchievements", e);
                    UserManager.fireOnAchievementsFailed(userIdentifier);
                }
            });
    }

    /**
     * Updates the specified achievement.
     *
     * @param id The Achievement Id
     * @param steps The Steps
     * @param total The Total Steps
     */
    public static void updateAchievement(String id, int steps, int total)
    {
        Log.d(LOG_TAG, "PlayGamesManager::updateAchievement\n"
            + "    ID: " + id + "\n"
            + "    Steps: " + steps + "\n"
            + "    Total: " + total + "\n");

        if (!checkPlayServicesApi())
        {
            return;
        }

        if (!isSignedIn())
        {
            Log.e(LOG_TAG, "PlayGamesManager::updateAchievement: Not signed in");
            return;
        }

        // Any total other than 1, including zero or negative, takes the incremental branch, and
        // steps are capped at total, so steps 12 with total 10 sets 10.
        if (total != 1)
        {
            // Incremental achievement
            Log.i(LOG_TAG, "Updating Progress for Achievement '" + id + "': " + Math.min(steps, total) + "/" + total);
            achievementsClient.setSteps(id, Math.min(steps, total));
        }
        else
        {
            // With total 1, steps of zero or less do nothing; steps of 1 or more unlock.
            if (steps >= total)
            {
                Log.i(LOG_TAG, "Unlocking Achievement '" + id + "'");

                // Unlock achievement and wait for the result
                Task<Void> task = achievementsClient.unlockImmediate(id);

                try
                {
                    Tasks.await(task);
                }
                catch (ExecutionException e)
                {
                    Log.e(LOG_TAG, "PlayGamesManager::updateAchievement: Failed unlocking", e);
                }
                catch (InterruptedException e)
                {
                    Log.e(LOG_TAG, "PlayGamesManager::updateAchievement: Failed unlocking", e);
                }

                // isSuccessful is false both when the task failed and when it was cancelled; the
                // log shows which through isCanceled.
                if (!task.isSuccessful())
                {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append("PlayGamesManager::updateAchievement: Failed unlocking\n");
                    buffer.append("    Cancelled: ").append(task.isCanceled()).append("\n");

                    Log.e(LOG_TAG, buffer.toString());
                }
            }
        }
    }

    /**
     * Start Play Games activity.
     * Called by the {@link PlayGamesBridgeActivity}.
     *
     * @param activity The {@link PlayGamesBridgeActivity}.
     * @param requestCode The request code
     * @param callbackId The callback to call when the activity was finished
     */
    public static void startActivity(final PlayGamesBridgeActivity activity, final int requestCode, final int callbackId)
    {
        // Only the achievements request code is handled; for any other code this method does
        // nothing and the bridge activity stays open.
        Log.d(LOG_TAG, "PlayGamesManager::startActivity\n"
            + "    Request Code: " + requestCode + "\n"
            + "    Callback Id:  " + callbackId + "\n");

        switch (requestCode)
        {
            case RC_GOOGLEPLAY_ACHIEVEMENTS_UI:
                // The intent arrives asynchronously; the bridge starts it with the same request
                // code so handleActivityResult matches the same case.
                achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
                {
                    @Override
                    public void onSuccess(Intent intent)
                    {
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                    .addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception e)
                        {
                            // If no intent can be obtained, the bridge closes and the show request
                            // reports false through its stored callback.
                            Log.e(LOG_TAG, "PlayGamesManager::startActivity", e);
                            activity.finish();
                            handleCallback(callbackId, false);
                        }
                    });

                break;
        }
    }

    /**
     * Handle activity result etc.
     * Called by the {@link PlayGamesBridgeActivity}.
     *
     * @param activity The {@link PlayGamesBridgeActivity}.
     * @param callbackId The callback to call when the activity was finished
     * @param requestCode The request code
     * @param resultCode The result code from the activity
     * @param data The resulting data intent
     */
    public static void handleActivityResult(PlayGamesBridgeActivity activity, int callbackId, int requestCode, int resultCode, Intent data)
    {
        // resultCode does not decide success: once the UI returns, the callback reports true.
        switch (requestCode)
        {
            case RC_GOOGLEPLAY_ACHIEVEMENTS_UI:
                handleCallback(callbackId, true);
                activity.finish();

                // The player signed out inside the achievements UI, so listeners get OnSignOut
                // after the finished event and local state is cleared.
                if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
                {
                    Log.d(LOG_TAG, "PlayGamesManager::handleActivityResult: Player logged out in the achievements UI");
                    UserManager.fireOnSignOut(userIdentifier);
                    onDisconnected();
                }

                break;

            // Unknown request codes only close the bridge activity.
            default:
                activity.finish();
                break;
        }
    }

    private static int addCallback(ICallback callback)
    {
        // Ids run 1, 2, 3 and so on; an int overflow would only occur after about two billion
        // requests.
        int index = ++callbackIndex;

        callbackObjects.put(index, callback);

        return index;
    }

    private static void handleCallback(int callbackId, boolean result)
    {
        // An unknown id does nothing; the stored entry is not removed, so the same id could be
        // handled again.
        ICallback callback = callbackObjects.get(callbackId);

        if (callback != null)
        {
            callback.handle(result);
        }
    }

    private static void onConnected()
    {
        // Both clients are built from the main activity and must exist before any achievement or
        // avatar call.
        achievementsClient = PlayGames.getAchievementsClient(Platform.getMainActivity());
        playersClient = PlayGames.getPlayersClient(Platform.getMainActivity());
        
        // The player loads asynchronously; requestAvatar fails until onSuccess has stored it.
        playersClient.getCurrentPlayer()
            .addOnSuccessListener(new OnSuccessListener<Player>()
            {
                @Override
                public void onSuccess(Player player)
                {
                    PlayGamesManager.player = player;

                    // Only on this success path is the sign-in request flag cleared after a
                    // successful authentication.
                    signInRequestActive = false;
                }
            }).addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    // A failed player load counts as a disconnect, clearing mIsSignedIn without
                    // firing a sign-out event.
                    Log.e(LOG_TAG, "PlayGamesManager::handleActivityResult", e);
                    onDisconnected();
                }
            });
    }

    private static void onDisconnected()
    {
        // Only local state is reset here; callers fire any UserManager event themselves.
        mIsSignedIn = false;

        player = null;
        achievementsClient = null;
        playersClient = null;
        
        signInRequestActive = false;
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private PlayGamesManager()
    {

    }

    /**
     * Receives one boolean per request: true on success, false on failure.
     */
    private interface ICallback
    {
        void handle(boolean result);
    }
}
