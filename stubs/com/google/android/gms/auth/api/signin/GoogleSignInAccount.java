// Stand-in for Google Sign-In's GoogleSignInAccount (the sign-in service is not available here):
// the account the user picked.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getEmail() {
        return account.name;
    }
}
