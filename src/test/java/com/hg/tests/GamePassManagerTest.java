/*
 * Checks that a refused licence opens the store listing for the package through an ACTION_VIEW
 * intent, finishes the main activity, and sends no native event.
 */
package com.hg.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hg.coreframework.GamePassManager;

import example.ExampleMainActivity;
import nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePassManagerTest
{
    @Test
    public void refusedLicenceShowsThePaywallAndFinishes()
    {
        final ExampleMainActivity main = Host.start();
        GamePassManager.init("public-key", new byte[] { 1, 2, 3 });

        GamePassManager.checkLicense();
        // The licence answer arrives on the main looper, so the looper is drained before the
        // paywall is looked for.
        Host.idle();

        final Intent paywall = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, paywall.getAction());
        assertEquals("market://details?id=com.hg.coreframework", paywall.getDataString());
        assertTrue(main.isFinishing());
        assertTrue(NativeEngine.events().isEmpty());
    }
}
