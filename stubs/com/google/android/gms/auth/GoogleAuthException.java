// Stand-in for Play services auth's GoogleAuthException, needed by GoogleAccountCredential (Play services are not available here).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
