/* Stand-in for a Firebase Storage reference: one file under the folder of FirebaseStorage here. */
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final File folder;
    private final String path;

    StorageReference(File folder, String path) {
        this.folder = folder;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public StreamDownloadTask getStream() {
        return new StreamDownloadTask(new File(folder, path));
    }
}
