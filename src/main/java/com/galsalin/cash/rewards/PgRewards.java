package com.galsalin.cash.rewards;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class PgRewards extends Application {

    private static PgRewards enableMultiDex;

    public PgRewards() {
        enableMultiDex = this;
    }

    public static PgRewards getEnableMultiDexApp() {
        return enableMultiDex;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
