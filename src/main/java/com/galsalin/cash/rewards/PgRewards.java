/*
 * Application subclass that stores itself in a static field when constructed, so getInstance
 * returns it, and starts Firebase in onCreate.
 */
package com.galsalin.cash.rewards;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class PgRewards extends Application {

    private static PgRewards instance;

    public PgRewards() {
        instance = this;
    }

    public static PgRewards getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
