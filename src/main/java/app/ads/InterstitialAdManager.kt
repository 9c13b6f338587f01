package app.ads

import android.content.Context
import android.os.RemoteException
import android.util.Log
import app.billing.BillingManager
import b.e.b.c.a.c
import b.e.b.c.a.e
import b.e.b.c.a.k_2
import b.e.b.c.d.j_2
import b.e.b.c.g.a.ij2

class InterstitialAdManager {
   lateinit var mInterstitialAd : k_2

   /**
    * Call this first: mInterstitialAd is lateinit, so the other methods throw until it is set.
    */
   fun loadAd(adUnitId: String, context: Context) {
      mInterstitialAd = k_2(context)
      mInterstitialAd.d(adUnitId)
      loadRequest()
      mInterstitialAd.c(object : c() {
         override fun e() = loadRequest()
      })  // The listener's e() callback requests another ad.
   }

   fun loadRequest() = mInterstitialAd
         .b(e(e.a()))

   fun reloadIfNotLoaded() {
      if (!mInterstitialAd.a()) {
         // Query the remote ad client; a failed call counts as false.
         var isLoading = false
         try {
            val client: ij2? = mInterstitialAd.a.e
            // A null client counts as not loading, so a request still follows.
            if (client != null) {
               isLoading = client.y()
            }
         } catch (ex: RemoteException) {
            j_2.G3("#007 Could not call remote method.", ex)
         }
         if (!isLoading) {
            loadRequest()
         }
      }
   }

   fun showIfNotPurchased(billingManager: BillingManager) {
      // Anything other than an explicit true, including null, lets the ad show.
      val isPro = billingManager.adsEnabledSubject.i() as Boolean?
      if (isPro != true) {
         when {
            mInterstitialAd.a() -> mInterstitialAd.f()
            else -> Log.d("Ad", "The interstitial wasn't loaded yet.")
         }
      }
   }
}
