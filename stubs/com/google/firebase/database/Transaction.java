/*
 * Stand-in for Firebase Realtime Database's Transaction (see FirebaseDatabase and
 * DatabaseReference.runTransaction).
 */
package com.google.firebase.database;

public class Transaction {

    public static Result success(MutableData data) {
        return new Result();
    }

    public interface Handler {
        Result doTransaction(MutableData data);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot);
    }

    /** Only success is made, so each transaction writes what doTransaction left. */
    public static class Result {
        Result() {
        }
    }
}
