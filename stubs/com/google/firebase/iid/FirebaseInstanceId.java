/*
 * Stand-in for Firebase Instance ID, whose tokens come from Google's servers: one random token for
 * this install, made on first use.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null here, unlike Firebase's getToken, which gives null until a token exists.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
