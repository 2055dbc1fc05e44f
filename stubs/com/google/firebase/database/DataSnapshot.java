/* Stand-in for a Firebase Realtime Database snapshot: a copy of one node of FirebaseDatabase here. */
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public long getChildrenCount() {
        return value != null && value.isJsonObject() ? value.getAsJsonObject().size() : 0;
    }

    // The children in the order of their keys.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            JsonObject node = value.getAsJsonObject();
            // Keys sort as strings ("10" before "2"), unlike Firebase, which orders integer keys
            // numerically first.
            for (String key : new TreeSet<>(node.keySet())) {
                children.add(new DataSnapshot(node.get(key)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(value, valueType);
    }
}
