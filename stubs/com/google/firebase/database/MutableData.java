/* Stand-in for Firebase Realtime Database's MutableData: a node's value inside a transaction. */
package com.google.firebase.database;

import com.google.gson.JsonElement;

public class MutableData {
    JsonElement value;

    MutableData(JsonElement value) {
        this.value = value;
    }

    public Object getValue() {
        // Whole numbers come back as Double here, unlike Firebase, which gives Long.
        return value == null || value.isJsonNull() ? null : FirebaseDatabase.GSON.fromJson(value, Object.class);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.GSON.toJsonTree(value);
    }
}
