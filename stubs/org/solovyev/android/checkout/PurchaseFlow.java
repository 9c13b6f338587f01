// Stand-in for the checkout billing library's PurchaseFlow (the Play store's billing service is not available here).
package org.solovyev.android.checkout;

public class PurchaseFlow {
    final RequestListener<Purchase> listener;

    PurchaseFlow(RequestListener<Purchase> listener) {
        this.listener = listener;
    }
}
