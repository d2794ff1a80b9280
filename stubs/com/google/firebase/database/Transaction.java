/*
 * Stand-in for Firebase Realtime Database's Transaction (see FirebaseDatabase and
 * DatabaseReference.runTransaction).
 */
package com.google.firebase.database;

public class Transaction {

    public static Result success(MutableData data) {
        return new Result(true);
    }

    public interface Handler {
        Result doTransaction(MutableData data);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot);
    }

    public static class Result {
        final boolean success;

        Result(boolean success) {
            this.success = success;
        }
    }
}
