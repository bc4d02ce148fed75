/*
 * Stand-in for Firebase Cloud Storage, whose server can't be had here. A bucket is a folder of
 * this machine, storage/<bucket> under the app's files dir; see UploadTask in stubs/.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance() {
        // Builds a new instance on every call, unlike Firebase, which returns one instance per
        // app.
        return new FirebaseStorage(FirebaseApp.getInstance());
    }

    /** url: gs://bucket */
    public StorageReference getReferenceFromUrl(String url) {
        File storage = new File(app.getApplicationContext().getFilesDir(), "storage");
        return new StorageReference(app, new File(storage, Uri.parse(url).getAuthority()));
    }
}
