// Stand-in for the checkout billing library's ResponseCodes (the Play store's billing service is not available here).
package org.solovyev.android.checkout;

public final class ResponseCodes {
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;

    private ResponseCodes() {
    }
}
