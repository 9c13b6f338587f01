// Stand-in for the checkout billing library's ActivityCheckout (the Play store's billing service is
// not available here): it keeps the purchase flow; no store screen ever returns a result to it.
package org.solovyev.android.checkout;

import android.content.Intent;

public class ActivityCheckout extends Checkout {
    private PurchaseFlow purchaseFlow;

    ActivityCheckout(Billing billing) {
        super(billing);
    }

    public PurchaseFlow createPurchaseFlow(RequestListener<Purchase> listener) {
        purchaseFlow = new PurchaseFlow(listener);
        return purchaseFlow;
    }

    public PurchaseFlow getPurchaseFlow() {
        return purchaseFlow;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
