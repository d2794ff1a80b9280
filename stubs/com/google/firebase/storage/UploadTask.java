/*
 * Stand-in for Firebase Storage's UploadTask (see FirebaseStorage). StorageReference.putBytes
 * stores the bytes before it returns one, and no caller reads it.
 */
package com.google.firebase.storage;

public class UploadTask {
}
