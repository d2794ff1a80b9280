/*
 * Stand-in for Firebase Realtime Database's MutableData (see FirebaseDatabase): the value a
 * transaction reads and replaces.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class MutableData {
    private final Gson gson;
    JsonElement value;

    MutableData(Gson gson, JsonElement value) {
        this.gson = gson;
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return value == null ? null : gson.fromJson(value, type);
    }

    public void setValue(Object value) {
        this.value = gson.toJsonTree(value);
    }
}
