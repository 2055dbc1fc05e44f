/*
 * Stand-in for Firebase Authentication, which can't be had here: email accounts held in memory for
 * this process. Listeners are called back on the main thread, as Firebase does.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = users.get(email);
        if (user == null) {
            return Tasks.forException(new Exception("There is no user with the email " + email + "."));
        }
        // A wrong password fails with a plain Exception here, unlike Firebase, which fails with a
        // FirebaseAuthInvalidCredentialsException.
        if (!passwords.get(email).equals(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        return signIn(user);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // No check on the password here, unlike Firebase, which refuses one shorter than six
        // characters with FirebaseAuthWeakPasswordException.
        if (users.containsKey(email)) {
            return Tasks.forException(new Exception("The email " + email + " is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email);
        users.put(email, user);
        passwords.put(email, password);
        return signIn(user);
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        // Complete when returned, unlike Firebase's task, which completes after a server call.
        return Tasks.forResult(new AuthResult());
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before the call is due hears nothing more.
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
