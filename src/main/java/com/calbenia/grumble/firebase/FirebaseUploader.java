/*
 * Static helpers over Firebase Storage that save, delete, locate and fetch image files in an
 * images folder at the bucket root from storageRef's URL. Each call returns the library's task,
 * except deleteImage, which starts the delete and returns nothing.
 */
package com.calbenia.grumble.firebase;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;

public class FirebaseUploader {

    private static final FirebaseStorage storage = FirebaseStorage.getInstance();
    private static final StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
    private static final StorageReference imagesRef = storageRef.child("images");
    private static final StorageReference videosRef = storageRef.child("videos");
    private static final StorageReference audiosRef = storageRef.child("audios");

    public static UploadTask uploadImage(Bitmap image, String filename) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 65; the whole bitmap is
        // encoded in memory before upload.
        image.compress(Bitmap.CompressFormat.PNG, 65, baos);
        byte[] data = baos.toByteArray();
        StorageReference file = imagesRef.child(filename);
        return file.putBytes(data);
    }

    public static void deleteImage(String filename) {
        imagesRef.child(filename).delete();
    }

    public static Task<Uri> getUri(String filename) {
        StorageReference imageRef = imagesRef.child(filename);
        return imageRef.getDownloadUrl();
    }

    public static Task<byte[]> downloadImage(String filename) {
        StorageReference imageRef = imagesRef.child(filename);
        // getBytes fails the task when the file is larger than the given limit, here 1024 * 1024
        // bytes, or 1 MiB.
        return imageRef.getBytes(1024 * 1024);
    }
}
