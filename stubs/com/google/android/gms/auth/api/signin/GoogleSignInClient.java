// Stand-in for Google Sign-In's GoogleSignInClient (the sign-in service is not available here):
// signing in is picking one of the device's Google accounts with the system account picker.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleSignIn.ACCOUNT_TYPE}, null, null, null, null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        return Tasks.forResult(null);
    }
}
