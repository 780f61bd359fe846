/*
 * Implements the pro upgrade with the Play Billing client for a single one-time product,
 * "pro_version". Ownership is mirrored into the "sync_to_note" preference and the proState flow.
 * The constructor builds the client with a purchase-update listener and starts a connection. Once
 * setup succeeds, the controller marks itself connected, restores purchases and loads the product
 * details. Purchase updates, restore queries and the query that precedes a purchase flow all end
 * in processPurchases. That method records the purchase state, acknowledges new purchases and
 * shows a notification for pending ones. The connected flag and proProductDetails are written from
 * billing callbacks and read by launchPurchaseFlow and isPurchaseAvailable.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import app.notifications.InAppNotifications;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import kotlin.collections.CollectionsKt;

import settings.AppPreferences;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.PendingPurchasesParams;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class PlayBillingController implements BillingController {
    public static final Companion Companion;
    private final BillingClient billingClient;
    private final BillingClientStateListener billingClientListener;
    /**
     * Set to true only after a setup result accepted by isResponseOk, and back to false on
     * disconnect; methods check it to decide whether to restart the connection.
     */
    private boolean connected;
    private final InAppNotifications inAppNotifications;
    private final MutableStateFlow<Boolean> proState;
    /**
     * Stays null until a product-details response contains "pro_version"; purchase availability
     * and the billing UI both depend on it.
     */
    private ProductDetails proProductDetails;
    private final PurchasesUpdatedListener purchasesListener;

    static {
        Companion = new Companion();
    }

    public PlayBillingController(Context appContext, InAppNotifications inAppNotifications) {
        super();
        this.inAppNotifications = inAppNotifications;
        // Seeded from the stored preference, so a previously recorded purchase reports pro before
        // the billing service has answered.
        this.proState = StateFlowKt.MutableStateFlow(Boolean.valueOf(this.isSyncEnabled()));
        BillingClientStateListener stateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                PlayBillingController.this.setConnected(false);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup counts as successful for response code 0 or 7, per isResponseOk.
                if(PlayBillingController.this.isResponseOk(billingResult)) {
                    PlayBillingController.this.setConnected(true);
                    PlayBillingController.this.restorePurchases();
                    PlayBillingController.this.queryProProductDetails();
                }
            }
        };
        this.billingClientListener = stateListener;
        this.purchasesListener = (billingResult, list) -> this.onPurchasesUpdated(billingResult, list);
        // Pending purchases are enabled for one-time products, which lets purchases in state 2
        // reach processPurchases.
        BillingClient client = BillingClient.newBuilder(appContext).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(this.purchasesListener).build();
        client.startConnection(stateListener);
        this.billingClient = client;
    }

    private final void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // Uses the purchase token as the acknowledgement key; the callback ignores the outcome, so
        // a failed acknowledgement is not retried here.
        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> PlayBillingController.onAcknowledged(billingResult));
    }

    private static final void onAcknowledged(BillingResult it) {
        // The acknowledgement result is not used.
    }

    @Override
    public boolean isSyncEnabled() {
        // Reads the stored pro flag, which processPurchases and updateProState write.
        return AppPreferences.getBoolean("sync_to_note");
    }

    @Override
    public boolean isPurchaseAvailable() {
        // Requires both a live connection and loaded product details.
        return this.connected && this.proProductDetails != null;
    }

    private final void launchBillingFlow(Activity activity) {
        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        ProductDetails productDetails = this.proProductDetails;
        // Without product details there is nothing to sell, so the flow is silently skipped.
        if(productDetails == null) {
            return;
        }
        List productDetailsParamsList = CollectionsKt.listOf(paramsBuilder.setProductDetails(productDetails).build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        this.billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public void launchPurchaseFlow(Activity activity) {
        // Neither this check nor the product-details check returns early; the method still goes on
        // to query purchases below.
        if(!this.connected) {
            this.billingClient.startConnection(this.billingClientListener);
            this.inAppNotifications.show(2131886470);
        }

        if(this.proProductDetails == null) {
            this.queryProProductDetails();
            this.inAppNotifications.show(2131886483);
        }

        // Owned purchases are queried before the UI opens. For example, if the query returns a
        // purchased "pro_version", the preference becomes true and the callback skips the billing
        // flow.
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, purchases) -> PlayBillingController.onPurchasesQueriedForFlow(this, activity, billingResult, purchases));
    }

    private static final void onPurchasesQueriedForFlow(PlayBillingController controller, Activity activity, BillingResult billingResult, List list) {
        controller.processPurchases(list);
        // Evaluated after processPurchases, so it reflects any purchase just found by the query.
        if(!controller.isSyncEnabled()) {
            controller.launchBillingFlow(activity);
        }
    }

    private final void onProductDetailsResponse(BillingResult result, List list) {
        if(this.isResponseOk(result)) {
            if(!list.isEmpty()) {
                Iterator detailsIterator = list.iterator();
                while(detailsIterator.hasNext()) {
                    Object details = detailsIterator.next();
                    // Only the "pro_version" entry is kept; if it appeared twice, the last one
                    // would win.
                    if(Objects.equals(((ProductDetails)details).getProductId(), "pro_version")) {
                        this.proProductDetails = (ProductDetails)details;
                    }
                }
            }
        }
    }

    private final void onPurchasesUpdated(BillingResult result, List list) {
        // The purchase list is only processed when the result is accepted and the list is
        // non-null.
        if(this.isResponseOk(result) && list != null) {
            this.processPurchases(list);
        }
    }

    private final void processPurchases(List list) {
        if(list == null) {
            return;
        }
        Iterator purchaseIterator = list.iterator();
        while(purchaseIterator.hasNext()) {
            Object purchase = purchaseIterator.next();
            List products = ((Purchase)purchase).getProducts();
            Iterator productIterator = products.iterator();
            while(productIterator.hasNext()) {
                Object product = productIterator.next();
                // For each purchase whose products include "pro_version", its state is applied.
                // State 1 with no acknowledgement sets the preference and flow to true and
                // acknowledges it. State 2 sets both to false and shows a notification.
                if(Objects.equals(((String)product), "pro_version")) {
                    // Purchase state 1 means purchased.
                    boolean isPurchased = ((Purchase)purchase).getPurchaseState() == 1;
                    AppPreferences.putBoolean("sync_to_note", isPurchased);
                    this.updateProState(isPurchased);
                    if(isPurchased && !((Purchase)purchase).isAcknowledged()) {
                        this.acknowledgePurchase(((Purchase)purchase));
                    }

                    // Purchase state 2 means pending.
                    if(((Purchase)purchase).getPurchaseState() == 2) {
                        this.inAppNotifications.show(2131886439);
                    }
                }
            }
        }
    }

    private final boolean isResponseOk(BillingResult response) {
        // 0 is OK, 7 means the item is already owned.
        return response.getResponseCode() == 0 || response.getResponseCode() == 7;
    }

    private final void queryProProductDetails() {
        // Requests details for the single product "pro_version" of type "inapp".
        List productList = CollectionsKt.listOf(QueryProductDetailsParams.Product.newBuilder().setProductId("pro_version").setProductType("inapp").build());
        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        this.billingClient.queryProductDetailsAsync(productDetailsParams, (billingResult, productDetailsList) -> this.onProductDetailsResponse(billingResult, productDetailsList));
    }

    @Override
    public void restorePurchases() {
        // Restarting the connection does not delay the query; it is issued immediately either way.
        if(!this.connected) {
            this.billingClient.startConnection(this.billingClientListener);
        }

        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, purchases) -> PlayBillingController.onPurchasesRestored(this, billingResult, purchases));
    }

    /**
     * The response code is not checked here; processPurchases only guards against a null list.
     */
    private static final void onPurchasesRestored(PlayBillingController controller, BillingResult billingResult, List purchases) {
        controller.processPurchases(purchases);
    }

    private final void updateProState(boolean isPro) {
        AppPreferences.putBoolean("sync_to_note", isPro);
        // Writes the preference again and then publishes the value on the same flow that
        // getProState returns to observers.
        this.getProState().setValue(Boolean.valueOf(isPro));
    }

    @Override
    public MutableStateFlow<Boolean> getProState() {
        return this.proState;
    }

    /**
     * Public so the anonymous state listener built in the constructor can update the flag.
     */
    public final void setConnected(boolean z) {
        this.connected = z;
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
