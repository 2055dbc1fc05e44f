/*
 * Robolectric tests for sign-in and sign-up against Firebase Auth, and for the path from a push to
 * sign-in. Each test starts signed out, with an account under a random email and a known password.
 * A helper opens a screen, fills both fields, clicks a button and idles the looper, so the auth
 * result has been handled before the checks.
 */
package com.jalrazo.gerrix.spika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String email = UUID.randomUUID() + "@forum.example";

    @Before
    public void setUp() {
        // The account is created and then signed out, so sign-in must go through the form.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "tajna");
        FirebaseAuth.getInstance().signOut();
    }

    private static Activity submit(Class<? extends Activity> screen, int button, String email, String password) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(button).performClick();
        // Idling runs the auth completion listener, which shows a toast or starts the next screen.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signInOpensMain() {
        Activity login = submit(LoginActivity.class, R.id.sign_in, email, "tajna");
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(MainActivity.class.getName(), Screens.nextScreen(login));
        assertTrue(login.isFinishing());
    }

    // A push keeps its screen and notifies; its tap opens main, and sign-in then opens that screen.
    @Test
    public void aPushLeadsThroughSignInToItsScreen() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "Ana te je tagovao.")
                .putExtra("click_action", ForumActivity.class.getName());
        // The intent's extras arrive as the message's data. startCommand has the service handle it
        // as a received push.
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The title is the app name and the text is the message data. The tap target is
        // MainActivity, not the screen the push names.
        assertEquals("Spika", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ana te je tagovao.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Activity login = submit(LoginActivity.class, R.id.sign_in, email, "tajna");
        // Sign-in uses the stored click action for its target and then clears it, so the next
        // sign-in opens MainActivity again.
        assertEquals(ForumActivity.class.getName(), Screens.nextScreen(login));
        assertEquals("", ClickActionStore.getClickAction(context));
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword() {
        // The email has text, so the check goes on to the password, where " " trims to empty. No
        // request is sent, and no user is signed in.
        Activity login = submit(LoginActivity.class, R.id.sign_in, email, " ");
        assertEquals("Ovo polje je obavezno!", ((EditText) login.findViewById(R.id.password)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A wrong password reaches Firebase, whose message is shown as a toast. The screen stays
        // open.
        login = submit(LoginActivity.class, R.id.sign_in, email, "pogresna");
        assertEquals("The password is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpSignsTheNewUserInAndRefusesATakenEmail() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the next screen is checked here; whether the login screen closes is not.
        login.findViewById(R.id.sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), Screens.nextScreen(login));

        String newEmail = UUID.randomUUID() + "@forum.example";
        // A new email creates the account, signs it in, opens MainActivity and closes the sign-up
        // screen.
        Activity signUp = submit(SignUpActivity.class, R.id.sign_up, newEmail, "nova");
        assertEquals(newEmail, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(MainActivity.class.getName(), Screens.nextScreen(signUp));
        assertTrue(signUp.isFinishing());

        // The setup email is already registered, so sign-up is refused with Firebase's message and
        // the screen stays open.
        signUp = submit(SignUpActivity.class, R.id.sign_up, email, "druga");
        assertEquals("The email " + email + " is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
    }
}
