/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.remove("");
        return keys;
    }

    /** A "/" in the path goes deeper. */
    public DatabaseReference child(String child) {
        List<String> keys = new ArrayList<>(path);
        keys.addAll(split(child));
        return new DatabaseReference(database, keys);
    }

    public void setValue(Object value) {
        database.set(path, database.gson.toJsonTree(value));
    }

    public void removeValue() {
        database.set(path, null);
    }

    /**
     * Later on the main thread: hands the current value to doTransaction, writes what it leaves,
     * then calls onComplete with the value now stored.
     */
    public void runTransaction(final Transaction.Handler handler) {
        database.post(new Runnable() {
            @Override
            public void run() {
                MutableData data = new MutableData(database.gson, database.get(path));
                handler.doTransaction(data);
                database.set(path, data.value);
                handler.onComplete(null, true, snapshot(database.get(path)));
            }
        });
    }
}
