package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbeto.songnote.SongNoteApplication;
import com.welbeto.songnote.ui.noAdsVersion.NoAdsVersionActivity.ViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final BillingManager billingManager = ((SongNoteApplication) RuntimeEnvironment.getApplication()).billingManager;

    @Test
    public void theStateComesFromTheBillingLibraryEachTime() {
        billingManager.queryPurchases();
        assertFalse(billingManager.adsEnabledSubject.getValue());
        assertEquals(ViewState.REMOVE_ADS, billingManager.getStatusSubject().getValue());

        billingManager.getBilling().recordPurchase(BillingManager.NO_ADS_SKU);
        billingManager.queryPurchases();

        assertTrue(billingManager.adsEnabledSubject.getValue());
        assertEquals(ViewState.PURCHASED_NO_ADS, billingManager.getStatusSubject().getValue());
    }

    @Test
    public void aFailedQueryIsAnErrorAndAFailedPurchaseAsksAgain() {
        billingManager.getBilling().setServiceAvailable(false);
        billingManager.queryPurchases();
        assertEquals(ViewState.ERROR, billingManager.getStatusSubject().getValue());

        billingManager.getBilling().setServiceAvailable(true);
        new BillingManager.PurchaseCallback(billingManager).onError(1, new Exception("cancelled"));

        assertEquals(ViewState.REMOVE_ADS, billingManager.getStatusSubject().getValue());
    }
}
