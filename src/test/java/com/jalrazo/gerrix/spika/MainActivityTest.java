/*
 * Robolectric tests for the launcher screen. They check that the manifest launches MainActivity,
 * which sends a new session to sign-in and stays with a toast when offline. They also check that
 * the header loads a stored image and each button opens its screen. Each test sets the activity in
 * main, because the @After method waits on that activity's header.
 */
package com.jalrazo.gerrix.spika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Activity main;

    @Before
    public void setUp() throws Exception {
        // sessionActive is static. Setting it here starts each test as a new session, which is
        // what sends the user to sign-in.
        ConnectionGuard.sessionActive = false;
        // The tests rely on this folder as the storage root. The next line writes into it the
        // spika.png that MainActivity loads by that name.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        // The image is 40 by 20 pixels. Its 2:1 shape is what the header check later tests for.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(storage.getRoot(), "spika.png"));
    }

    // Glide answers on the main looper, which the next test starts afresh: each test waits here for
    // the header, so that no load outlives it.
    @After
    public void waitForTheHeader() throws InterruptedException {
        // main must be set by every test, or this line fails with a NullPointerException.
        final ImageView header = main.findViewById(R.id.header);
        Screens.waitFor(() -> header.getDrawable() != null);
    }

    // The start: the launcher of the manifest opens main, which sends the user to sign in.
    @Test
    public void launcherOpensMainWhichRoutesToLogin() {
        // The launch intent comes from the manifest's launcher entry, so this checks the real
        // start-up path.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // getNextStartedActivity takes the intent off Robolectric's record, so a second call would
        // not return it.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("Opened " + main.getLocalClassName() + ", which went on to " + next.getComponent().getShortClassName());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineMainShowsTheToastAndStays() {
        // Offline, the toast shows, nothing is started, and the screen stays open, even though the
        // session is new.
        Screens.setOnline(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Proverite internet konekciju!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void headerShowsTheImageStoredInStorageAndButtonsOpenTheirScreens() throws InterruptedException {
        // This is set before the activity is built, so the screens that follow come from the
        // button clicks alone.
        ConnectionGuard.sessionActive = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        final ImageView header = main.findViewById(R.id.header);
        Screens.waitFor(() -> header.getDrawable() != null);
        // Fitted to the header, the stored image keeps its shape, twice as wide as it is high.
        Drawable image = header.getDrawable();
        // The drawable keeps the stored image's 40:20 proportion.
        assertEquals(image.getIntrinsicWidth(), 2 * image.getIntrinsicHeight());

        int[] buttons = {R.id.facebook, R.id.twitter, R.id.youtube, R.id.forum};
        Class<?>[] screens = {FacebookActivity.class, TwitterActivity.class, YoutubeActivity.class, ForumActivity.class};
        // The two arrays are paired by index: each button must open the screen at the same
        // position.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), Screens.nextScreen(main));
        }
    }
}
