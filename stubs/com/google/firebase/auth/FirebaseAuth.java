/*
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here. A phone
 * credential signs in when its code is the one PhoneAuthProvider (stubs/) sent for its id;
 * the result is a real play-services Task.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        String sentCode = PhoneAuthProvider.sentCodes.get(credential.verificationId);
        if (sentCode != null && sentCode.equals(credential.smsCode)) {
            currentUser = new FirebaseUser();
            result.setResult(new AuthResult(currentUser));
        } else {
            result.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid"));
        }
        // The task is already complete when it is returned; Firebase's completes later, after a
        // server round trip.
        return result.getTask();
    }
}
