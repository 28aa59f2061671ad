// Stands in for Google sign-in: an answered sign-in gives an account with an id token made here, kept per install;
// a silent sign-in gives the kept account a fresh token.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GoogleSignIn {
    private static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String token = prefs(context).getString("id_token", null);
        return token == null ? null : new GoogleSignInAccount(token);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new Exception("Sign-in cancelled"));
        }
        // Any non-null intent counts as a successful sign-in with a fresh random token, whereas
        // the library reads the account from the result intent and fails when it has none.
        String token = UUID.randomUUID().toString();
        prefs(appContext).edit().putString("id_token", token).apply();
        return Tasks.forResult(new GoogleSignInAccount(token));
    }

    static Task<GoogleSignInAccount> silentSignIn() {
        if (getLastSignedInAccount(appContext) == null) {
            return Tasks.forException(new Exception("No account signed in"));
        }
        return getSignedInAccountFromIntent(new Intent());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
