// Stand-in for Google Sign-In (the sign-in service is not available here): no account is signed in
// until the sign-in flow returns the account the user picked; signing out forgets it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /**
     * The account is kept only in memory, so a restart forgets it. Google Sign-In keeps it.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new Exception("Sign-in cancelled"));
        }
        signedInAccount = new GoogleSignInAccount(new Account(name, ACCOUNT_TYPE));
        return Tasks.forResult(signedInAccount);
    }
}
