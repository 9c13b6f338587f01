// Stand-in for the checkout billing library's Checkout (the Play store's billing service is not
// available here): it is ready at once and hands out requests to the Billing stand-in.
package org.solovyev.android.checkout;

import android.app.Activity;

public class Checkout {
    final Billing billing;

    Checkout(Billing billing) {
        this.billing = billing;
    }

    public interface Listener {
        void onReady(BillingRequests requests);
    }

    public static Checkout forApplication(Billing billing) {
        return new Checkout(billing);
    }

    public static ActivityCheckout forActivity(Activity activity, Billing billing) {
        return new ActivityCheckout(billing);
    }

    public void start() {
    }

    public void stop() {
    }

    public void whenReady(Listener listener) {
        listener.onReady(new BillingRequests(billing));
    }
}
