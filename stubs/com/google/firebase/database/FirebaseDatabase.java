/*
 * Stand-in for the Firebase Realtime Database, which can't be had here: one JSON tree held in
 * memory for this process. Objects map to the tree with Gson, a Date as its milliseconds. Value
 * listeners hear the data at once and after every change at or under their node, on the main
 * thread, as Firebase calls them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
                    return new JsonPrimitive(date.getTime());
                }
            })
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                    return new Date(json.getAsLong());
                }
            })
            .create();

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final JsonObject root = new JsonObject();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();
    private long pushed;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }

    // Keys are zero-padded counts, so they sort in the order they were made.
    synchronized String nextKey() {
        // Firebase's push IDs are instead 20 characters built from the time and random characters.
        return String.format("-%015d", ++pushed);
    }

    // A copy of the node at the path, or null where there is none.
    synchronized JsonElement read(String path) {
        JsonElement node = root;
        for (String name : names(path)) {
            node = node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
            if (node == null) {
                return null;
            }
        }
        return node.deepCopy();
    }

    // Puts the value at the path (null or JSON null removes the node), then tells the listeners.
    synchronized void write(String path, JsonElement value) {
        String[] names = names(path);
        boolean removing = value == null || value.isJsonNull();
        JsonObject parent = root;
        for (int i = 0; i < names.length - 1; i++) {
            JsonElement child = parent.get(names[i]);
            if (child == null || !child.isJsonObject()) {
                // As in Firebase, null under a missing node changes nothing.
                if (removing) return;
                child = new JsonObject();
                parent.add(names[i], child);
            }
            parent = child.getAsJsonObject();
        }
        if (removing) {
            parent.remove(names[names.length - 1]);
        } else {
            // A List lands as a JSON array, in which read and getChildren see no children, unlike
            // Firebase, which stores it as a node keyed "0", "1" and on.
            parent.add(names[names.length - 1], value.deepCopy());
        }
        // Listeners hear every write that touches their node, even one that leaves it unchanged,
        // unlike Firebase, which raises no event then.
        for (Map.Entry<ValueEventListener, String> listener : listeners.entrySet()) {
            String at = listener.getValue();
            if ((path + "/").startsWith(at + "/") || (at + "/").startsWith(path + "/")) {
                deliver(listener.getKey(), at);
            }
        }
    }

    synchronized void addListener(ValueEventListener listener, String path) {
        listeners.put(listener, path);
        deliver(listener, path);
    }

    synchronized void removeListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(final ValueEventListener listener, String path) {
        final DataSnapshot snapshot = new DataSnapshot(read(path));
        post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before the call is due hears nothing more.
                synchronized (FirebaseDatabase.this) {
                    if (!listeners.containsKey(listener)) {
                        return;
                    }
                }
                listener.onDataChange(snapshot);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String[] names(String path) {
        return path.isEmpty() ? new String[0] : path.substring(1).split("/");
    }
}
