package app.ads

import android.view.View
import b.e.b.c.a.c
import com.google.android.gms.ads.AdView

/**
 * Hides the banner in q and shows it again in y.
 */
class AdViewListener(val adView: AdView) : c() {
   override fun q(i: Int) {
      adView.visibility = View.GONE
   }

   override fun y() {
      adView.visibility = View.VISIBLE
   }
}
