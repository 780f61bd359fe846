/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing): no store is reached. It connects,
 * offers each product it is asked about, and answers unpaid: a purchase flow is a plain sheet that can only be
 * cancelled. The purchases it knows are those a test recorded through recordPurchase, kept on the device.
 * Answers come later on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = store(context);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** The test hook: records that productId was bought on this device. Nothing else records a purchase. */
    public static void recordPurchase(Context context, String productId) {
        SharedPreferences store = store(context);
        Set<String> owned = new HashSet<>(store.getStringSet("owned", Collections.emptySet()));
        owned.add(productId);
        store.edit().putStringSet("owned", owned).apply();
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * This stub reports OK straight away and never calls onBillingServiceDisconnected, while the
     * library first connects to the Play billing service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainThread.post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        // Every requested id comes back, whether or not it exists, while the library returns only
        // products set up for the app.
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        mainThread.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = new ArrayList<>();
        // The query's product type is ignored, so every recorded id is returned.
        for (String productId : store.getStringSet("owned", Collections.emptySet())) {
            purchases.add(new Purchase(productId, store.getBoolean("acknowledged_" + productId, false)));
        }
        mainThread.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(OK), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        store.edit().putBoolean("acknowledged_" + params.purchaseToken, true).apply();
        mainThread.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(OK)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        new AlertDialog.Builder(activity)
                .setTitle(params.productDetailsParamsList.get(0).productDetails.getProductId())
                .setMessage("No store is reached here: nothing can be bought.")
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null))
                .show();
        return new BillingResult(OK);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub builds without a listener or enablePendingPurchases, while the library's build
         * throws IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
