// Stand-in for the checkout billing library's Billing (the Play store's billing service is not
// available here). It answers "not purchased": a purchase is recorded only by a test's own call to
// recordPurchase, and a test may take the service offline to make requests fail.
package org.solovyev.android.checkout;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public class Billing {
    private final Set<String> purchases = new HashSet<>();
    private boolean serviceAvailable = true;

    public Billing(Context context) {
    }

    public void recordPurchase(String sku) {
        purchases.add(sku);
    }

    public void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    boolean isServiceAvailable() {
        return serviceAvailable;
    }

    boolean isPurchased(String sku) {
        return purchases.contains(sku);
    }
}
