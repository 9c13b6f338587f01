package app.ads

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

/**
 * Hides the banner when loading fails and shows it again once an ad has loaded.
 */
class AdViewListener(val adView: AdView) : AdListener() {
   override fun onAdFailedToLoad(errorCode: Int) {
      adView.visibility = View.GONE
   }

   override fun onAdLoaded() {
      adView.visibility = View.VISIBLE
   }
}
