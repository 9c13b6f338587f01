// Stand-in for Play services auth's GooglePlayServicesAvailabilityException, needed by GoogleAccountCredential (Play services are not available here).
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public GooglePlayServicesAvailabilityException(String message) {
        super(message);
    }

    /**
     * Always 0 in this stub.
     */
    public int getConnectionStatusCode() {
        return 0;
    }
}
