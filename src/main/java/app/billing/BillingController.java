package app.billing;

import lib.flow.StateFlow;

import android.app.Activity;

public interface BillingController {
    StateFlow getProState();

    void launchPurchaseFlow(Activity activity);

    void restorePurchases();

    boolean isSyncEnabled();
}
