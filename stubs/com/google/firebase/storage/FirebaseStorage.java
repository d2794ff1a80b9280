/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage is served by no registry
 * here): the files are kept in memory, as bytes per path.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Map<String, byte[]> files = new HashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(this, url);
    }
}
