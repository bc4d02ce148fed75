/*
 * Stand-in for Firebase's phone sign-in (PhoneAuthProvider), a sign-in service that can't be had
 * here. verifyPhoneNumber makes a verification id and a random 6-digit code and "sends" the SMS
 * by writing "<code> is your verification code" for that number to the Android log (tag
 * PhoneAuthProvider); FirebaseAuth.signInWithCredential accepts only that code for that id.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    static final Map<String, String> sentCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /**
     * timeout, unit and activity are ignored, and any phoneNumber gets a code. Firebase rejects a
     * malformed number through onVerificationFailed and may finish by onVerificationCompleted,
     * which this stub never calls.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sentCodes.put(verificationId, code);
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + code + " is your verification code");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
