/*
 * Helpers for the app's Robolectric tests that keep no state of their own. setOnline changes the
 * shadow ConnectivityManager of the test application, nextScreen reads which activity a screen
 * started, and waitFor pumps the main looper, where callbacks are posted, until a condition holds.
 */
package com.jalrazo.gerrix.spika;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/** What the app's tests share: the network switch and a bounded wait on the main looper. */
final class Screens {

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online gives a connected Wi-Fi NetworkInfo; offline sets no active network at all, so
        // the app sees null.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // The class of the screen that the activity started last.
    static String nextScreen(Activity activity) {
        // With no activity started, getNextStartedActivity gives null and this line throws
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // Runs the main looper until the condition holds (async work posts back to it), for twenty seconds at most.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task already due on the main looper before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that holds on the last pass still
            // passes; past 20000 ms the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets background threads post their results.
            Thread.sleep(20);
        }
    }
}
