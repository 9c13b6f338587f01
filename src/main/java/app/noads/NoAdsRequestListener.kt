package app.noads

import app.billing.BillingManager
import com.welbeto.songnote.ui.noAdsVersion.NoAdsVersionActivity
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.ProductTypes

/**
 * Starts the purchase of the no-ads version once the activity's checkout is ready.
 */
class NoAdsRequestListener(private val activity: NoAdsVersionActivity) : Checkout.Listener {
    override fun onReady(requests: BillingRequests) {
        // No developer payload is sent. The result goes to the purchase flow of the activity's
        // checkout.
        requests.purchase(ProductTypes.IN_APP, BillingManager.NO_ADS_SKU, null, activity.mCheckout.purchaseFlow)
    }
}
