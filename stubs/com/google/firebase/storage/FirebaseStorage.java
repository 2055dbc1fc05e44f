/*
 * Stand-in for Firebase Storage, which can't be had here: its objects are the files under the
 * folder that the system property "firebase.storage.dir" names (else "storage" in the working
 * folder).
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "storage")),
                location.startsWith("/") ? location : "/" + location);
    }
}
