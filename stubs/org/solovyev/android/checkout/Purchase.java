// Stand-in for the checkout billing library's Purchase (the Play store's billing service is not available here).
package org.solovyev.android.checkout;

public class Purchase {
    public String sku;
}
