/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is served by no
 * registry here): one JSON tree kept in memory, read and written through Gson. Callbacks come
 * later on the main thread, as Firebase's do. With the system property grumble.database set to
 * a JSON file, the tree starts from that file.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Gson gson = new Gson();
    private JsonObject root = new JsonObject();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> valueListeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("grumble.database");
            if (file != null) {
                try (Reader reader = new FileReader(file)) {
                    instance.root = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** A copy of the value at path, or null where there is none. */
    synchronized JsonElement get(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            if (!(node instanceof JsonObject)) {
                return null;
            }
            node = ((JsonObject) node).get(key);
        }
        return node == null || node.isJsonNull() ? null : node.deepCopy();
    }

    /** Writes value at path (null removes it) and lets the value listeners check for changes. */
    synchronized void set(List<String> path, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            value = null;
        }
        if (path.isEmpty()) {
            root = value instanceof JsonObject ? (JsonObject) value.deepCopy() : new JsonObject();
        } else {
            JsonObject node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                if (!(node.get(key) instanceof JsonObject)) {
                    if (value == null) {
                        return;
                    }
                    node.add(key, new JsonObject());
                }
                node = node.getAsJsonObject(key);
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                node.remove(last);
            } else {
                node.add(last, value.deepCopy());
            }
        }
        for (Runnable listener : valueListeners) {
            post(listener);
        }
    }

    synchronized void addValueListener(Runnable listener) {
        valueListeners.add(listener);
        post(listener);
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }
}
