/*
 * Keeps one interstitial ad loaded and shows it when the billing flag is not true. loadAd must be
 * called first because it sets the lateinit field, and the other methods throw until it has run.
 * Every time an ad is closed, a new request starts so another ad can be ready for the next show.
 */
package app.ads

import android.content.Context
import android.util.Log
import app.billing.BillingManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class InterstitialAdManager {
   lateinit var mInterstitialAd : InterstitialAd

   fun loadAd(adUnitId: String, context: Context) {
      mInterstitialAd = InterstitialAd(context)
      mInterstitialAd.setAdUnitId(adUnitId)
      loadRequest()
      mInterstitialAd.setAdListener(object : AdListener() {
         override fun onAdClosed() = loadRequest()
      })  // Closing the ad requests another one.
   }

   /**
    * Sends a fresh, empty AdRequest each time; the ad unit set in loadAd is reused.
    */
   fun loadRequest() = mInterstitialAd
         .loadAd(AdRequest.Builder().build())

   fun reloadIfNotLoaded() {
      // Skips the request if an ad is already loaded or loading, so repeated calls add no
      // duplicate requests.
      if (!mInterstitialAd.isLoaded && !mInterstitialAd.isLoading) {
         loadRequest()
      }
   }

   fun showIfNotPurchased(billingManager: BillingManager) {
      val isPro = billingManager.adsEnabledSubject.value
      // A null value counts as not true, so the ad still shows while the billing state is unknown.
      if (isPro != true) {
         when {
            mInterstitialAd.isLoaded -> mInterstitialAd.show()
            else -> Log.d("Ad", "The interstitial wasn't loaded yet.")
         }
      }
   }
}
