/*
 * Gives the Robolectric tests shared setup: building and resuming the example main activity,
 * registering a Play services package, and draining the main looper.
 */
package com.hg.tests;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import example.ExampleMainActivity;
import nativeengine.NativeEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's side in the tests: its main activity, Play services on the device, the main looper.
 */
final class Host
{
    private Host()
    {

    }

    /**
     * Starts the example main activity and forgets the native events sent so far.
     */
    static ExampleMainActivity start()
    {
        final ExampleMainActivity activity = Robolectric.buildActivity(ExampleMainActivity.class).setup().get();
        idle();
        // Clearing after idle drops events caused by the activity's start, such as those from
        // resume callbacks, so each test sees only its own events.
        NativeEngine.clear();
        return activity;
    }

    static void installPlayServices()
    {
        final PackageInfo playServices = new PackageInfo();
        // Only the package name is set; an installed entry under that name is what makes Play
        // services count as present.
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
