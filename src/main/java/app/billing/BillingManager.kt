package app.billing

import android.content.Context
import com.welbeto.songnote.ui.noAdsVersion.NoAdsVersionActivity.ViewState
import io.reactivex.subjects.BehaviorSubject
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.ProductTypes
import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.RequestListener

/**
 * Asks the billing library whether the no-ads version was bought and publishes the answer: TRUE on
 * adsEnabledSubject means purchased, so no ads show. Built while the application is constructed, so
 * it only keeps the context until a request is made.
 */
class BillingManager(context: Context) {
    val billing = Billing(context)

    /**
     * Exposed as a plain field so Java callers read it without a getter.
     */
    @JvmField
    val adsEnabledSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val statusSubject: BehaviorSubject<ViewState> = BehaviorSubject.create()

    fun queryPurchases() {
        val checkout = Checkout.forApplication(billing)
        checkout.start()
        checkout.whenReady(object : Checkout.Listener {
            override fun onReady(requests: BillingRequests) {
                requests.isPurchased(ProductTypes.IN_APP, NO_ADS_SKU, object : RequestListener<Boolean> {
                    // Both subjects get the answer, the ads flag first.
                    override fun onSuccess(result: Boolean) = publish(result)

                    // Only the status changes on error; adsEnabledSubject keeps its last value, or
                    // still has none.
                    override fun onError(response: Int, e: Exception) = statusSubject.onNext(ViewState.ERROR)
                })
            }
        })
        checkout.stop()
    }

    fun publish(purchased: Boolean) {
        adsEnabledSubject.onNext(purchased)
        statusSubject.onNext(if (purchased) ViewState.PURCHASED_NO_ADS else ViewState.REMOVE_ADS)
    }

    /**
     * Ends a purchase flow: a bought product removes the ads, anything else asks the library again.
     */
    class PurchaseCallback(private val billingManager: BillingManager) : RequestListener<Purchase> {
        /**
         * Any successful purchase through this callback counts as the no-ads version, whatever the
         * product.
         */
        override fun onSuccess(result: Purchase) = billingManager.publish(true)

        /**
         * On a failed or cancelled flow the library is asked again, so the published state follows
         * what was really bought.
         */
        override fun onError(response: Int, e: Exception) = billingManager.queryPurchases()
    }

    companion object {
        const val NO_ADS_SKU = "no_ads"
    }
}
