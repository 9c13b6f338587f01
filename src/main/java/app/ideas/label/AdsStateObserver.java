/*
 * Runs on each emission of the billing manager's ads subject while the ideas fragment is resumed,
 * and sets up the banner in the fragment's view. The emitted value is only logged. The branch is
 * chosen from the subject's current value.
 */
package app.ideas.label;

import android.util.Log;
import android.view.View;

import app.ads.AdViewListener;
import app.billing.BillingManager;

import com.welbeto.songnote.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Objects;

import io.reactivex.functions.Consumer;

public final class AdsStateObserver implements Consumer<Boolean> {
    public final IdeasFragment fragment;

    public AdsStateObserver(IdeasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Boolean adsEnabled) {
        Log.d("IDEAS_FRAGMENT", adsEnabled.toString());
        View view = fragment.getView();
        // An emission can arrive before the view exists or after it is gone, and then nothing is
        // done.
        if (view == null) {
            return;
        }

        AdView adView = view.findViewById(R.id.adView);

        BillingManager billingManager = fragment.billingManager;
        Objects.requireNonNull(billingManager);
        if (Boolean.TRUE.equals(billingManager.adsEnabledSubject.getValue())) {
            adView.setVisibility(View.GONE);
        } else {
            // In this branch the banner stays hidden while a listener is attached and an ad
            // request is sent.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdViewListener(adView));
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        }
    }
}
