/*
 * Stand-in for Firebase's FirebaseApp (firebase-common), which is not served for the support
 * library this app is built on. It keeps the application context of the running app; the
 * database, sign-in and storage stand-ins in stubs/ belong to the app that was initialized last.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        // Each call here makes a new instance, unlike Firebase, where a second call returns the
        // default app already made.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
