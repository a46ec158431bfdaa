/*
 * Shows the expansion-file download and lets the user pause, resume, retry or open app settings,
 * while the Play downloader library does the transfer in a background service. onCreate wires the
 * buttons and calls checkForExpansionFiles. That check closes the screen at once if every used
 * file is present; otherwise it gets the storage permissions and calls onWritePermissionGranted,
 * which starts the service and creates a client stub when a download is needed. onResume connects
 * the stub and onStop disconnects it. Once connected, onServiceConnected gets a proxy to the
 * service, which then reports back through onDownloadStateChanged and onDownloadProgress. Each
 * path that finds the files ready ends in onDownloadCompleted, which hands control to
 * ExpansionFileManager and finishes the activity.
 */
package com.hg.coreframework;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.Locale;

/**
 * Activity to download the expansion files from the google market.
 * Uses the google market downloader library to continue downloading
 * the file is case of a connection loss.
 */
public final class ExpansionFileBrigeActivity extends Activity implements IDownloaderClient
{
    /**
     * Created only in onWritePermissionGranted when a download is required, so it stays null while
     * no download runs; Retry drops it before a fresh check, and every connect or disconnect call
     * is guarded by a null check.
     */
    private IStub downloaderClientStub;
    /**
     * Set in onServiceConnected; the pause and resume handlers call it directly, so those buttons
     * depend on the service having connected first.
     */
    private IDownloaderService downloaderRemoteService;

    private TextView statusText;
    private ProgressBar progressBar;
    private Button pauseButton;
    private Button resumeButton;
    private Button retryButton;
    private Button settingsButton;

    /**
     * Holds the open question about downloading over mobile data, or null when none is shown, so
     * later state updates can close it.
     */
    private Dialog cellularPermissionDialog;
    /**
     * Set by the cellular-permission and roaming pause states and cleared only when the user
     * accepts in the dialog; while true, Resume asks before continuing.
     */
    private boolean requiresCellularPermission = false;

    /**
     * Kills the process if the app is not signed with the expected signature.
     */
    private void verifyAppSignature()
    {
        // Compares the hash code of the package's first signing certificate with a fixed constant.
        try
        {
            if (1961694519 != getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].hashCode())
            {
                // If the process is still alive after the kill, the division below throws
                // ArithmeticException, which lands in the catch and is rethrown, so onCreate
                // cannot go on.
                android.os.Process.killProcess(android.os.Process.myPid());
                // Forces a crash in case the process is not killed immediately
                int forceCrash = 0 / 0;
            }
        }
        catch (Throwable t)
        {
            // rethrow infers T as an unchecked type here, so checked exceptions such as
            // NameNotFoundException leave unchanged without a throws clause; the throw keyword is
            // only for the compiler, since rethrow never returns.
            throw rethrow(t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate so that a failed check stops before any layout or download
        // setup.
        verifyAppSignature();
        super.onCreate(savedInstanceState);

        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileBridgeActivity::onCreate");

        // Inside the anonymous listeners this refers to the listener, so this local gives them the
        // activity as a Context for the dialog builder and the stub.
        ExpansionFileBrigeActivity activity = this;

        setContentView(R.layout.activity_expansion_file_brige);
        this.statusText = findViewById(R.id.expansion_file_status_text);
        this.progressBar = findViewById(R.id.expansion_file_progress_bar);

        this.pauseButton = findViewById(R.id.expansion_file_pause_button);
        this.pauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only sends the request; the buttons change when the service reports a new state.
                // Pause is visible only while the last reported state was downloading.
                downloaderRemoteService.requestPauseDownload();
            }
        });
        this.resumeButton = findViewById(R.id.expansion_file_resume_button);
        this.resumeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog asks first when a pause state has said that mobile data is needed;
                // otherwise Resume continues at once.
                if (requiresCellularPermission)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setPositiveButton(R.string.dialog_cellular_yes,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Cleared first so that the next Resume continues directly unless a
                            // new state sets it again; the cellular flag is set before the
                            // continue request so the resumed download may use mobile data.
                            requiresCellularPermission = false;
                            downloaderRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                            downloaderRemoteService.requestContinueDownload();
                            dialog.dismiss();
                            // Both dialog buttons reset the field, so the state handler never
                            // tries to dismiss a dialog that is already closed.
                            cellularPermissionDialog = null;
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_cellular_no,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            cellularPermissionDialog = null;
                        }
                    });
                    builder.setTitle(R.string.dialog_cellular_title);
                    builder.setMessage(R.string.dialog_cellular_text);
                    // Kept in the field so that a later connecting or downloading state can close
                    // it if the user has not answered.
                    cellularPermissionDialog = builder.create();
                    cellularPermissionDialog.show();
                }
                else
                {
                    downloaderRemoteService.requestContinueDownload();
                }
            }
        });
        this.retryButton = findViewById(R.id.expansion_file_retry_button);
        this.retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset expansion files, start download
                ExpansionFileManager.deleteExistingFiles();
                // The old stub is disconnected and dropped before checking again.
                // onWritePermissionGranted creates a fresh stub only if a download is still
                // needed, so onResume and onStop skip a stale one. The screen is already resumed,
                // so a fresh stub is connected here.
                if (downloaderClientStub != null)
                {
                    downloaderClientStub.disconnect(activity);
                    downloaderClientStub = null;
                }
                // deleteExistingFiles removes only used files that exist, so this check then finds
                // them missing and starts over. When permissions must be requested again, the stub
                // is created later in the callback and the check below finds nothing to connect.
                checkForExpansionFiles();
                if (downloaderClientStub != null)
                {
                    downloaderClientStub.connect(activity);
                }
            }
        });
        this.settingsButton = findViewById(R.id.expansion_file_settings_button);
        this.settingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Open system settings menu
                Intent intent = new Intent();
                // Opens this app's details page in system settings, where storage permission can
                // be granted by hand; the button is shown only for the permission-denied state.
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });

        // Runs last, after every view field is bound, because it may update those views or finish
        // the activity right away.
        checkForExpansionFiles();
    }

    @Override
    public void onResume()
    {
        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileBridgeActivity::onResume");

        // Pairs with the disconnect in onStop, so the stub is connected only while the screen is
        // in the foreground.
        if (downloaderClientStub != null)
        {
            downloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    public void onStop()
    {
        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileBridgeActivity::onStop");

        if (downloaderClientStub != null)
        {
            // The stub itself is kept so that onResume can connect it again.
            downloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so Back does nothing and the screen stays until the check ends.
        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileBridgeActivity::onBackPressed");
    }

    @Override
    public void onDestroy()
    {
        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileBridgeActivity::onDestroy");

        super.onDestroy();
    }

    private void checkForExpansionFiles()
    {
        // Also true when no expansion file is configured, because areAllFilesValid counts unused
        // files as valid.
        if (ExpansionFileManager.areAllFilesValid())
        {
            onDownloadCompleted();
            return;
        }

        // Both permissions must already be granted to skip the request; if either is missing, both
        // are asked for.
        boolean writePermissionGranted = PermissionManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermissionGranted)
        {
            onWritePermissionGranted();
            return;
        }

        PermissionManager.requestPermissionsWithExplanation(this, -1,
        new IPermissionCallback()
        {
            @Override
            public void handle(int requestCode, @NonNull String[] permissions, @NonNull boolean[] grantResults)
            {
                // Only the first result is checked, and an empty result array counts as denial.
                boolean granted = (grantResults.length != 0) && grantResults[0];
                if (granted)
                {
                    onWritePermissionGranted();
                }
                else
                {
                    // Permission denied => show error state (20)
                    onDownloadStateChanged(20);
                }
            }
        },
        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
        R.string.T_ANDROIDM_PERMISSION_OBB_TEXT);
    }

    private void onWritePermissionGranted()
    {
        // Build an Intent to start the NotificationActivity from the Notification
        Intent notifierIntent = new Intent(this, NotificationActivity.class);
        // FLAG_IMMUTABLE gives the PendingIntent an explicit mutability, which recent Android
        // versions require.
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Start the download service (if required)
        try
        {
            // The pending intent is handed to the service for its download notification; a failed
            // package lookup throws NameNotFoundException, handled below.
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    pendingIntent, ObbDownloaderService.class);

            /* If DownloaderClientMarshaller.startDownloadServiceIfRequired()
             * returns a value other than NO_DOWNLOAD_REQUIRED then a download is required
             * and the method has started the service to provide us status updates during
             * the download. If the value comes back as NO_DOWNLOAD_REQUIRED, then we can
             * start the app.
             */

            // Create the stub for our client
            // This is used to receive callbacks from the
            // DownloaderClientMarshaller when the download service requires
            // information about where to direct messages from the service
            // to this activity's UI elements (such as the status and progress updates)
            if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
            {
                onDownloadCompleted();
            }
            else
            {
                // The stub is only created here. It is connected in onResume, or by Retry, and
                // receives service callbacks once connected.
                downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
                // Until the connected service sends its first state, only this text and Retry are
                // shown; the first state update replaces them.
                this.statusText.setText(this.getResources().getString(R.string.text_validation_failed));
                this.progressBar.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
                this.resumeButton.setVisibility(View.GONE);
                this.retryButton.setVisibility(View.VISIBLE);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // A failed package lookup leaves Retry as the only action.
            this.statusText.setText(this.getResources().getString(R.string.state_failed));
            this.progressBar.setVisibility(View.GONE);
            this.pauseButton.setVisibility(View.GONE);
            this.resumeButton.setVisibility(View.GONE);
            this.retryButton.setVisibility(View.VISIBLE);
        }
    }

    private void onDownloadCompleted()
    {
        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileBridgeActivity::onDownloadCompleted");

        // The read-permission check runs on the main activity from Platform, so it does not need
        // this screen. Finishing therefore happens whatever that check decides.
        ExpansionFileManager.checkExpansionFileFinished();
        finish();
    }

    //
    // IDownloaderClient
    //

    @Override
    public void onServiceConnected(Messenger m)
    {
        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileBridgeActivity::onServiceConnected");

        // The proxy talks to the service. Sending this client's messenger back tells the service
        // where to deliver state and progress. The stub is never null here because it exists
        // before it is connected.
        this.downloaderRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        this.downloaderRemoteService.onClientUpdated(this.downloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Bytes become megabytes through two divisions by 1024, shown with one decimal. For
        // example, 52428800 of 104857600 gives "(50.0 MB / 100.0 MB)" after the downloading text.
        // Locale.US keeps the decimal point a dot.
        String progessMbStr = String.format(Locale.US, "%.1f", progress.mOverallProgress / 1024f / 1024f);
        String totalMbStr = String.format(Locale.US, "%.1f", progress.mOverallTotal / 1024f / 1024f);

        StringBuilder stringBuilder = new StringBuilder(this.getResources().getString(R.string.state_downloading));
        stringBuilder.append(" (");
        stringBuilder.append(progessMbStr);
        stringBuilder.append(" MB / ");
        stringBuilder.append(totalMbStr);
        stringBuilder.append(" MB)");

        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileBridgeActivity::onDownloadProgres");
        Log.d(ExpansionFileManager.LOG_TAG, stringBuilder.toString());

        // Only the text changes here; control visibility is set only by onDownloadStateChanged.
        this.statusText.setText(stringBuilder.toString());
    }

    @Override
    public void onDownloadStateChanged(int newState)
    {
        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileBridgeActivity::onDownloadStateChanged\n" +
                "New State: " + newState + "\n");

        Resources res = this.getResources();
        // Every flag starts with the progress bar shown and all buttons hidden. Each case turns on
        // only what it needs, and the calls after the switch apply all five, so a control a case
        // leaves alone ends up hidden.
        boolean showStatus = true;
        boolean showPause = false;
        boolean showResume = false;
        boolean showRetry = false;
        boolean showSettings = false;

        switch (newState)
        {
            case IDownloaderClient.STATE_IDLE: // STATE_IDLE                    : 1
                this.statusText.setText(res.getString(R.string.state_idle));
                break;

            case IDownloaderClient.STATE_FETCHING_URL: // STATE_FETCHING_URL            : 2
                this.statusText.setText(res.getString(R.string.state_fetching_url));
                break;

            case IDownloaderClient.STATE_CONNECTING: // STATE_CONNECTING                : 3
                this.statusText.setText(res.getString(R.string.state_connecting));
                // A connecting or downloading state means the download went on without an answer,
                // so any open cellular question is closed.
                if (this.cellularPermissionDialog != null)
                {
                    this.cellularPermissionDialog.dismiss();
                    this.cellularPermissionDialog = null;
                }
                break;

            case IDownloaderClient.STATE_DOWNLOADING: // STATE_DOWNLOADING                : 4
                this.statusText.setText(res.getString(R.string.state_downloading));
                if (this.cellularPermissionDialog != null)
                {
                    this.cellularPermissionDialog.dismiss();
                    this.cellularPermissionDialog = null;
                }
                showPause = true;
                break;

            case IDownloaderClient.STATE_COMPLETED: // STATE_COMPLETED                 : 5
                // Completion reported by the service is checked against the files on disk before
                // the screen closes.
                if (ExpansionFileManager.areAllFilesValid())
                {
                    showStatus = false;
                    this.statusText.setText(res.getString(R.string.state_completed));

                    Runnable onCheckExpansionFileCallbackRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onDownloadCompleted();
                        }
                    };
                    Handler handler = new Handler();
                    // The one-second delay keeps the completed text visible before the screen
                    // finishes; a Handler made with no arguments posts to the looper of the
                    // calling thread.
                    handler.postDelayed(onCheckExpansionFileCallbackRunnable, 1000);
                }
                else
                {
                    // If files are still missing after completion, Retry deletes what exists and
                    // runs the check again.
                    this.statusText.setText(res.getString(R.string.text_validation_failed));
                    showStatus = false;
                    showRetry = true;
                }
                break;

            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE: // STATE_PAUSED_NETWORK_UNAVAILABLE : 6
                this.statusText.setText(res.getString(R.string.state_paused_network_unavailable));
                showStatus = false;
                showResume = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST: // STATE_PAUSED_BY_REQUEST            : 7
                this.statusText.setText(res.getString(R.string.state_paused_by_request));
                showStatus = false;
                showResume = true;
                break;

            // Both cellular-permission states share this handling; the flag makes the next Resume
            // show the mobile-data dialog.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION: // STATE_PAUSED_NEED_CELLULAR_PERMISSION: 9
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION: // STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION        : 8
                this.statusText.setText(res.getString(R.string.state_require_cellular_permission));
                this.requiresCellularPermission = true;
                showStatus = false;
                showResume = true;
                break;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED: // STATE_PAUSED_WIFI_DISABLED                     : 10
                this.statusText.setText(res.getString(R.string.state_paused_wifi_disabled));
                showStatus = false;
                showResume = true;
                break;

            case IDownloaderClient.STATE_PAUSED_NEED_WIFI: // STATE_PAUSED_NEED_WIFI                            : 11
                this.statusText.setText(res.getString(R.string.state_paused_wifi_unavailable));
                showStatus = false;
                showResume = true;
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING: // STATE_PAUSED_ROAMING                            : 12
                this.statusText.setText(res.getString(R.string.state_paused_roaming));
                // Roaming is handled like the cellular-permission states: Resume asks before
                // allowing mobile data.
                this.requiresCellularPermission = true;
                showStatus = false;
                showResume = true;
                break;

            case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE: // STATE_PAUSED_NETWORK_SETUP_FAILURE                 : 13
                this.statusText.setText(res.getString(R.string.state_paused_network_setup_failure));
                showStatus = false;
                showResume = true;
                break;

            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: // STATE_PAUSED_SDCARD_UNAVAILABLE                 : 14
                this.statusText.setText(res.getString(R.string.state_paused_sdcard_unavailable));
                showStatus = false;
                showResume = true;
                break;

            case IDownloaderClient.STATE_FAILED_UNLICENSED: // STATE_FAILED_UNLICENSED                            : 15
                // Offers Resume, which continues the same download without deleting files.
                this.statusText.setText(res.getString(R.string.state_failed_unlicensed));
                showStatus = false;
                showResume = true;
                break;

            case IDownloaderClient.STATE_FAILED_FETCHING_URL: // STATE_FAILED_FETCHING_URL                         : 16
                // Failure states 16 to 19 offer Retry, which deletes any existing files and starts
                // the check again.
                this.statusText.setText(res.getString(R.string.state_failed_fetching_url));
                showStatus = false;
                showRetry = true;
                break;

            case IDownloaderClient.STATE_FAILED_SDCARD_FULL: // STATE_FAILED_SDCARD_FULL                       : 17
                this.statusText.setText(res.getString(R.string.state_failed_sdcard_full));
                showStatus = false;
                showRetry = true;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED: // STATE_FAILED_CANCELED                          : 18
                this.statusText.setText(res.getString(R.string.state_failed_cancelled));
                showStatus = false;
                showRetry = true;
                break;

            case IDownloaderClient.STATE_FAILED: // STATE_FAILED                                : 19
                this.statusText.setText(res.getString(R.string.state_failed));
                showStatus = false;
                showRetry = true;
                break;

            // No library state uses this value; only the permission callback in
            // checkForExpansionFiles passes it. Settings is shown so the permission can be granted
            // by hand.
            case 20: // Permission denied                                  : 20
                this.statusText.setText(res.getString(R.string.T_ANDROIDM_PERMISSION_DOWNLOAD_FAILED));
                showStatus = false;
                showRetry = true;
                showSettings = true;
                break;

            default:
                // Any unmatched state keeps the progress bar and hides all buttons.
                this.statusText.setText(res.getString(R.string.state_unknown));
                break;
        }

        this.progressBar.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        this.pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        this.resumeButton.setVisibility(showResume ? View.VISIBLE : View.GONE);
        this.retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        this.settingsButton.setVisibility(showSettings ? View.VISIBLE : View.GONE);
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to the type parameter is unchecked, so any Throwable passes through as is. The
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
