// Stands in for Google sign-in's client: its intent is answered by whoever drives the app.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Signs the last account in again with a fresh id token; fails when none was signed in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.silentSignIn();
    }
}
