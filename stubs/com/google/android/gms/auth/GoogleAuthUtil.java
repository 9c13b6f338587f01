// Stand-in for Play services auth's GoogleAuthUtil, needed by GoogleAccountCredential (the sign-in
// service is not available here): it hands out an access token for the signed-in account.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * A fixed token that never throws, unlike Play services.
     */
    public static String getToken(Context context, String accountName, String scope) {
        return "token-" + accountName;
    }

    public static void clearToken(Context context, String token) {
    }
}
