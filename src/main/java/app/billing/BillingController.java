/*
 * Contract for tracking and buying a pro upgrade, exposing its ownership state as a flow.
 */
package app.billing;

import kotlinx.coroutines.flow.StateFlow;

import android.app.Activity;

public interface BillingController {
    StateFlow<Boolean> getProState();

    void launchPurchaseFlow(Activity activity);

    void restorePurchases();

    boolean isSyncEnabled();

    boolean isPurchaseAvailable();
}
