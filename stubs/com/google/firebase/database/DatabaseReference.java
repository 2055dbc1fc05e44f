/* Stand-in for a Firebase Realtime Database reference: a path in the tree of FirebaseDatabase here. */
package com.google.firebase.database;

import com.google.gson.JsonElement;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase database;
    // "" for the root, else "/name/name..."
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        // Names go unchecked, unlike Firebase, which throws on '.', '#', '$', '[' or ']' in a
        // path.
        for (String name : pathString.split("/")) {
            if (!name.isEmpty()) {
                childPath.append('/').append(name);
            }
        }
        return new DatabaseReference(database, childPath.toString());
    }

    public DatabaseReference push() {
        return child(database.nextKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        database.write(path, FirebaseDatabase.GSON.toJsonTree(value));
    }

    public void removeValue(final CompletionListener listener) {
        database.write(path, null);
        if (listener != null) {
            FirebaseDatabase.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    public void runTransaction(final Transaction.Handler handler) {
        final DataSnapshot snapshot;
        synchronized (database) {
            // doTransaction runs once on the stored value, unlike Firebase, which may rerun it,
            // first on a cached value.
            Transaction.Result result = handler.doTransaction(new MutableData(database.read(path)));
            JsonElement value = result.data.value;
            database.write(path, value);
            snapshot = new DataSnapshot(database.read(path));
        }
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, true, snapshot);
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(listener, path);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }
}
