/* Stand-in for Firebase Cloud Storage's StorageReference: a file of a bucket folder. See
 * FirebaseStorage in stubs/. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class StorageReference {

    private final FirebaseApp app;
    private final File file;

    StorageReference(FirebaseApp app, File file) {
        this.app = app;
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(app, new File(file, path));
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        // The metadata argument is ignored here, unlike Firebase, which stores it with the upload.
        return new UploadTask(app.getApplicationContext(), uri, file);
    }
}
