/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): a value read
 * from the tree, turned into objects with Gson.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Gson gson;
    private final JsonElement value;

    DataSnapshot(Gson gson, JsonElement value) {
        this.gson = gson;
        this.value = value;
    }

    /** Null where there is no value. */
    public <T> T getValue(Class<T> type) {
        return value == null ? null : gson.fromJson(value, type);
    }

    /** The children in the order of the query that read them. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> child : ((JsonObject) value).entrySet()) {
                children.add(new DataSnapshot(gson, child.getValue()));
            }
        }
        return children;
    }
}
