package app.noads

import app.billing.BillingManager

/**
 * Hands the shared billing manager to the no-ads screen.
 */
class NoAdsBillingHolder(val billingManager: BillingManager)
