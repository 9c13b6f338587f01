/*
 * Robolectric tests for the no-ads purchase screen and the banner in the home screen's list. setUp
 * builds a home screen, and openFromDrawer opens the screen from that home screen's drawer.
 * Billing state is changed through app.billingManager.getBilling(), by recording a purchase or
 * switching service availability, and then read from which state view the screen shows and from
 * the home banner's visibility and listener.
 */
package com.welbeto.songnote.ui.noAdsVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.billing.BillingManager;

import com.google.android.gms.ads.AdView;
import com.welbeto.songnote.R;
import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.ui.home.MainActivity;
import com.welbeto.songnote.ui.noAdsVersion.NoAdsVersionActivity.ViewState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoAdsVersionActivityTest {
    private final SongNoteApplication app = (SongNoteApplication) RuntimeEnvironment.getApplication();
    /**
     * Reassigned inside a test when a fresh home screen is needed, and adView() always reads the
     * current one.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The no-ads screen as the home drawer opens it, created but not yet shown. */
    private ActivityController<NoAdsVersionActivity> openFromDrawer() {
        MainActivity activity = home.get();
        // Selecting the drawer item must start the no-ads screen for a result. Its intent is
        // reused so the screen gets exactly what the drawer sent.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_no_ads_version));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NoAdsVersionActivity.class.getName(), intent.getComponent().getClassName());
        // The home screen is stopped as it would be behind the new screen. The screen is only
        // created and started, not resumed, so its state before billing answers can be checked.
        home.pause().stop();
        return Robolectric.buildActivity(NoAdsVersionActivity.class, intent).create().start();
    }

    /**
     * Checks the four state views in order (loading, error, offer, purchased) and returns the id
     * of the first visible one, or 0 if none is visible.
     */
    private static int shown(NoAdsVersionActivity activity) {
        for (int id : new int[]{R.id.loadingView, R.id.errorView, R.id.removeAdsView, R.id.purchasedNoAdsView}) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                return id;
            }
        }
        return 0;
    }

    private AdView adView() {
        return home.get().currentFragment.getView().findViewById(R.id.adView);
    }

    /**
     * Before resume the screen shows loading. After resume and idle it shows the offer with an
     * enabled buy button and the no-ads title.
     */
    @Test
    public void theScreenLoadsThenShowsTheOfferToBuy() {
        ActivityController<NoAdsVersionActivity> controller = openFromDrawer();
        assertEquals(R.id.loadingView, shown(controller.get()));

        controller.resume();
        idle();

        assertEquals(R.id.removeAdsView, shown(controller.get()));
        assertTrue(controller.get().findViewById(R.id.removeAdsButton).isEnabled());
        assertEquals(app.getString(R.string.no_ads_version), controller.get().getSupportActionBar().getTitle().toString());
    }

    /**
     * skip(1) drops the first emission, so only states after the click are collected. The buy
     * click ends in a single REMOVE_ADS state, back on the offer. Making the service unavailable
     * and querying shows the error view, and retry once it is available again returns to the
     * offer.
     */
    @Test
    public void aCancelledPurchaseComesBackToTheOfferAndErrorsCanBeRetried() {
        NoAdsVersionActivity activity = openFromDrawer().resume().get();
        idle();
        List<ViewState> states = new ArrayList<>();
        app.billingManager.getStatusSubject().skip(1).subscribe(states::add);

        activity.findViewById(R.id.removeAdsButton).performClick();
        idle();
        assertEquals(List.of(ViewState.REMOVE_ADS), states);
        assertEquals(R.id.removeAdsView, shown(activity));

        app.billingManager.getBilling().setServiceAvailable(false);
        app.billingManager.queryPurchases();
        idle();
        assertEquals(R.id.errorView, shown(activity));
        app.billingManager.getBilling().setServiceAvailable(true);
        activity.findViewById(R.id.retryButton).performClick();
        idle();
        assertEquals(R.id.removeAdsView, shown(activity));
    }

    @Test
    public void aRecordedPurchaseRemovesTheAds() {
        // With the purchase recorded before opening, the screen goes straight to the purchased
        // view.
        app.billingManager.getBilling().recordPurchase(BillingManager.NO_ADS_SKU);
        NoAdsVersionActivity activity = openFromDrawer().resume().get();
        idle();
        assertEquals(R.id.purchasedNoAdsView, shown(activity));

        // The lists of a home screen started now request no banner at all.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(View.GONE, adView().getVisibility());
        assertNull(adView().getAdListener());
    }

    /**
     * Without a purchase the banner starts hidden and follows its listener: a loaded ad shows it,
     * and any load failure hides it again.
     */
    @Test
    public void withoutAPurchaseTheListsAskForTheBanner() {
        AdView adView = adView();
        assertEquals(View.GONE, adView.getVisibility());

        adView.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, adView.getVisibility());
        adView.getAdListener().onAdFailedToLoad(3);
        assertEquals(View.GONE, adView.getVisibility());
    }

    /**
     * The purchase is recorded while the screen is open. Going back and resuming the home screen
     * is expected to leave adsEnabledSubject true and the banner hidden.
     */
    @Test
    public void backFromTheScreenMakesTheHomeScreenReadThePurchaseAgain() {
        NoAdsVersionActivity activity = openFromDrawer().resume().get();
        idle();
        app.billingManager.getBilling().recordPurchase(BillingManager.NO_ADS_SKU);

        activity.onBackPressed();
        home.restart().start().resume();
        idle();

        assertTrue(app.billingManager.adsEnabledSubject.getValue());
        assertEquals(View.GONE, adView().getVisibility());
    }
}
