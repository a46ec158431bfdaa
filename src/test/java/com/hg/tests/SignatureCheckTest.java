/*
 * Checks that each of five activities refuses to start: Robolectric builds the activity and runs
 * its create step, and the test passes only when every one of those create calls throws.
 */
package com.hg.tests;

import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.hg.coreframework.ExpansionFileBrigeActivity;
import com.hg.coreframework.ExpansionFileNoReadPermissionActivity;
import com.hg.coreframework.NotificationActivity;
import com.hg.coreframework.PermissionBrigdeActivity;
import com.hg.coreframework.PlayGamesBridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest
{
    @Test
    public void signedActivitiesStopAtTheirCheck()
    {
        final Class<?>[] activities = { PermissionBrigdeActivity.class, PlayGamesBridgeActivity.class, ExpansionFileBrigeActivity.class,
                ExpansionFileNoReadPermissionActivity.class, NotificationActivity.class };
        for(final Class<?> activity : activities)
        {
            // assertThrows accepts any subclass of RuntimeException, and the class name is the
            // failure message, so a failing run names the activity whose create returned normally.
            assertThrows(activity.getName(), RuntimeException.class,
                    () -> Robolectric.buildActivity(activity.asSubclass(Activity.class)).create());
        }
    }
}
