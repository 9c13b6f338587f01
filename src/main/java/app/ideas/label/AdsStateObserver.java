package app.ideas.label;

import android.util.Log;
import android.view.View;

import app.bravevel.support.ads.AdViewListener;
import app.billing.BillingManager;

import com.welbeto.songnote.R;
import com.google.android.gms.ads.AdView;

import java.util.Objects;

import l.b.n.b_2;

public final class AdsStateObserver implements b_2<Boolean> {
    public final IdeasFragment fragment;

    public AdsStateObserver(IdeasFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns early when the fragment has no view yet, since the ad view lives inside it.
     */
    @Override
    public final void g(Boolean adsEnabled) {
        IdeasFragment fragment = this.fragment;
        Log.d("IDEAS_FRAGMENT", adsEnabled.toString());
        View view = fragment.getView();
        if (view == null) {
            return;
        }

        AdView adView = view.findViewById(R.id.adView);

        BillingManager billingManager = fragment.billingManager;
        Objects.requireNonNull(billingManager);
        // Reads the billing manager's current ads state instead of the value passed in. Both
        // branches hide the view.
        if (Boolean.TRUE.equals(billingManager.adsEnabledSubject.i())) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.GONE);
            // The listener is attached before the request is sent, so it receives that request's
            // callbacks.
            adView.setAdListener(new AdViewListener(adView));
            b.e.b.c.a.e.a builder = new b.e.b.c.a.e.a();
            b.e.b.c.a.e request = new b.e.b.c.a.e(builder);
            adView.a(request);
        }
    }
}
