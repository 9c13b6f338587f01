// Stand-in for Play services auth's UserRecoverableAuthException, needed by GoogleAccountCredential (Play services are not available here).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    public UserRecoverableAuthException(String message) {
        super(message);
    }

    /**
     * Null here, unlike Play services.
     */
    public Intent getIntent() {
        return null;
    }
}
