/*
 * Stand-in for Firebase Storage's StorageReference (see FirebaseStorage). Results are completed
 * Tasks from play-services-tasks.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String url;

    StorageReference(FirebaseStorage storage, String url) {
        this.storage = storage;
        this.url = url;
    }

    public StorageReference child(String path) {
        return new StorageReference(storage, url + "/" + path);
    }

    /** The upload is done when this returns. */
    public UploadTask putBytes(byte[] bytes) {
        storage.files.put(url, bytes.clone());
        return new UploadTask();
    }

    public Task<Void> delete() {
        if (storage.files.remove(url) == null) {
            return Tasks.forException(new FileNotFoundException(url));
        }
        return Tasks.forResult(null);
    }

    public Task<Uri> getDownloadUrl() {
        if (!storage.files.containsKey(url)) {
            return Tasks.forException(new FileNotFoundException(url));
        }
        // The reference's own url comes back, unlike Firebase Storage, which resolves a separate
        // download URL; this Task is already complete, not pending.
        return Tasks.forResult(Uri.parse(url));
    }

    /** Fails for a missing file or one larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.files.get(url);
        if (bytes == null) {
            return Tasks.forException(new FileNotFoundException(url));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException(url + " is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        return Tasks.forResult(bytes.clone());
    }
}
