// Stand-in for the checkout billing library's ProductTypes (the Play store's billing service is not available here).
package org.solovyev.android.checkout;

public final class ProductTypes {
    public static final String IN_APP = "inapp";

    private ProductTypes() {
    }
}
