/*
 * Shown when read access to the expansion files was refused. Back is ignored. Retry runs
 * ExpansionFileManager.checkReadPermissions again and closes, and Settings opens this app's
 * details page. onCreate first runs the same signing check as the download screen.
 */
package com.hg.coreframework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public final class ExpansionFileNoReadPermissionActivity extends Activity
{
    private Button retryButton;
    private Button settingsButton;

    /**
     * Kills the process if the app is not signed with the expected signature.
     */
    private void verifyAppSignature()
    {
        try
        {
            // Compares the first signing certificate's hash code with a fixed constant; the kill
            // and the division that follows stop the app on a mismatch.
            if (1961694519 != getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].hashCode())
            {
                android.os.Process.killProcess(android.os.Process.myPid());
                // Forces a crash in case the process is not killed immediately
                int forceCrash = 0 / 0;
            }
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate so a failed check stops before the layout is set.
        verifyAppSignature();
        super.onCreate(savedInstanceState);

        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileNoReadPermissionActivity::onCreate");

        setContentView(R.layout.activity_expansion_file_no_read_permission);
        this.retryButton = findViewById(R.id.expansion_file_permission_retry_button);
        this.retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Check if all permission have been granted now
                ExpansionFileManager.checkReadPermissions();
                // Closes whatever the check decides; if permission is still refused, the check's
                // callback opens this screen again.
                finish();
            }
        });
        this.settingsButton = findViewById(R.id.expansion_file_permission_settings_button);
        this.settingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Open system settings menu
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Without a super call, Back is swallowed and only the two buttons lead away.
        Log.d(ExpansionFileManager.LOG_TAG, "ExpansionFileNoReadPermissionActivity::onBackPressed");
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets checked exceptions pass without being wrapped.
        throw (T) thrown;
    }
}
