/*
 * Screen for buying ad removal. onCreate wires the toolbar and both buttons to ClickHandler, takes
 * the billing holder from the application, starts an ActivityCheckout, registers a purchase flow
 * and queries purchases. Billing status reaches the screen only through the statusSubject
 * subscription made in onResume and disposed in onPause. That subscription therefore lives only
 * while the activity is in the foreground. showState is the single place that switches between the
 * four panels.
 */
package com.welbeto.songnote.ui.noAdsVersion

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.billing.BillingManager
import app.noads.NoAdsBillingHolder
import app.noads.NoAdsRequestListener
import app.noads.NoAdsStatusObserver
import com.welbeto.songnote.R
import com.welbeto.songnote.SongNoteApplication
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Checkout

class NoAdsVersionActivity : AppCompatActivity() {

    /**
     * Each value maps to exactly one panel that showState makes visible.
     */
    enum class ViewState {
        LOADING,
        ERROR,
        REMOVE_ADS,
        PURCHASED_NO_ADS
    }

    private lateinit var viewModel: NoAdsBillingHolder
    private lateinit var disposable: CompositeDisposable
    lateinit var mCheckout: ActivityCheckout
    private lateinit var mBillingManager: BillingManager

    /**
     * One listener class serves three controls, chosen by kind. 0 navigates back, 1 starts the
     * purchase and 2 re-queries purchases. target is cast to NoAdsVersionActivity in each branch,
     * and any other kind does nothing.
     */
    private class ClickHandler(
        private val kind: Int,
        private val target: Any)
        : View.OnClickListener {
        override fun onClick(v: View?) {
            when (kind) {
                0 -> {
                    (target as NoAdsVersionActivity).onBackPressed()
                }
                1 -> {
                    val activity = target as NoAdsVersionActivity
                    Log.d("NO_ADS", "Remove ads")
                    // The loading panel is shown before the request, and the listener runs once
                    // the checkout reports it is ready.
                    activity.showState(ViewState.LOADING)
                    activity.mCheckout.whenReady(NoAdsRequestListener(activity))
                }
                2 -> {
                    val activity = target as NoAdsVersionActivity
                    // Retry repeats the same purchase query that onCreate issues.
                    activity.mBillingManager.queryPurchases()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_ads_version)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left)
        toolbar.setNavigationOnClickListener(ClickHandler(0, this))

        findViewById<Button>(R.id.removeAdsButton).setOnClickListener(ClickHandler(1, this))
        findViewById<Button>(R.id.retryButton).setOnClickListener(ClickHandler(2, this))

        // The holder comes from the application object rather than being created here, so its
        // billing manager is shared beyond this activity instance.
        viewModel = (applicationContext as SongNoteApplication).noAdsVersionActivityViewModel
        mBillingManager = viewModel.billingManager
        mCheckout = Checkout.forActivity(this, mBillingManager.billing)

        // The checkout is started before the purchase flow is created on it, and it is stopped in
        // onDestroy.
        mCheckout.start()

        val listener = BillingManager.PurchaseCallback(mBillingManager)
        mCheckout.createPurchaseFlow(listener)

        // This initial query fetches the purchase state when the screen opens.
        mBillingManager.queryPurchases()
    }

    override fun onDestroy() {
        mCheckout.stop()
        super.onDestroy()
    }

    override fun onPause() {
        disposable.dispose()
        super.onPause()
    }

    override fun onResume() {
        // A fresh CompositeDisposable is needed each time, because the previous one was disposed
        // in onPause and cannot take new subscriptions.
        disposable = CompositeDisposable()
        disposable.add(
            mBillingManager.statusSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    NoAdsStatusObserver(this)
                )
        )
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwarding the result lets the checkout complete a purchase flow launched from this
        // activity.
        mCheckout.onActivityResult(requestCode, resultCode, data)
    }

    fun showState(state: ViewState) {
        // All four panels are hidden first, so exactly one is visible after the when.
        findViewById<LinearLayout>(R.id.loadingView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.errorView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.purchasedNoAdsView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.removeAdsView).visibility = View.GONE

        when (state) {
            ViewState.LOADING -> {
                findViewById<LinearLayout>(R.id.loadingView).visibility = View.VISIBLE
            }
            ViewState.ERROR -> {
                findViewById<LinearLayout>(R.id.errorView).visibility = View.VISIBLE
            }
            ViewState.REMOVE_ADS -> {
                findViewById<LinearLayout>(R.id.removeAdsView).visibility = View.VISIBLE
            }
            ViewState.PURCHASED_NO_ADS -> {
                findViewById<LinearLayout>(R.id.purchasedNoAdsView).visibility = View.VISIBLE
            }
        }
    }
}
