/*
 * Stand-in for Firebase Cloud Storage's UploadTask: copies the file into its bucket folder (see
 * FirebaseStorage in stubs/); the success listeners then get the stored copy's Uri as download
 * url, or the failure listeners run where the file can't be read. Listeners run on the main
 * thread through a real play-services Task.
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadTask {

    private final Task<TaskSnapshot> task;

    UploadTask(Context context, Uri source, File target) {
        TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
        // The copy runs at once on the calling thread before the constructor returns, unlike
        // Firebase, which uploads in the background.
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            result.setResult(new TaskSnapshot(Uri.fromFile(target)));
        } catch (Exception e) {
            // Failure listeners get whatever exception was thrown, where Firebase gives a
            // StorageException.
            result.setException(e);
        }
        task = result.getTask();
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public static class TaskSnapshot {

        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
