// Stand-in for the checkout billing library's BillingRequests (the Play store's billing service is
// not available here): a purchase always ends cancelled by the user, and a query answers what the
// Billing stand-in holds.
package org.solovyev.android.checkout;

public class BillingRequests {
    private final Billing billing;

    BillingRequests(Billing billing) {
        this.billing = billing;
    }

    public void isPurchased(String product, String sku, RequestListener<Boolean> listener) {
        if (billing.isServiceAvailable()) {
            listener.onSuccess(billing.isPurchased(sku));
        } else {
            listener.onError(ResponseCodes.SERVICE_UNAVAILABLE, new Exception("Billing service unavailable"));
        }
    }

    public void purchase(String product, String sku, String payload, PurchaseFlow purchaseFlow) {
        int response = billing.isServiceAvailable() ? ResponseCodes.USER_CANCELED : ResponseCodes.SERVICE_UNAVAILABLE;
        purchaseFlow.listener.onError(response, new Exception("Purchase not completed"));
    }
}
