package app.billing;

import lib.billing.AcknowledgePurchaseParams;
import lib.billing.BillingClientStateListener;
import lib.billing.PurchasesListener;
import lib.billing.QueryPurchasesParams;

import app.notifications.InAppNotifications;

import lib.flow.MutableStateFlow;
import lib.flow.StateFlowKt;

import lib.collections.CollectionsKt;

import settings.AppPreferences;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.e_2;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class PlayBillingController implements BillingController {
    public static final Companion Companion;
    private final BillingClient billingClient;
    private final BillingClientStateListener billingClientListener;
    private boolean connected;
    private final InAppNotifications inAppNotifications;
    private final MutableStateFlow proState;
    private ProductDetails proProductDetails;
    private final PurchasesListener purchasesListener;

    static {
        Companion = new Companion();
    }

    public PlayBillingController(Context appContext, InAppNotifications inAppNotifications) {
        super();
        this.inAppNotifications = inAppNotifications;
        this.proState = StateFlowKt.MutableStateFlow(Boolean.valueOf(this.isSyncEnabled()));
        BillingClientStateListener stateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                PlayBillingController.this.setConnected(false);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(PlayBillingController.this.isResponseOk(billingResult)) {
                    PlayBillingController.this.setConnected(true);
                    PlayBillingController.this.restorePurchases();
                    PlayBillingController.this.queryProProductDetails();
                }
            }
        };
        this.billingClientListener = stateListener;
        this.purchasesListener = (billingResult, list) -> this.onPurchasesUpdated(billingResult, list);
        BillingClient client = BillingClient.newBuilder(appContext).b(e_2.c().b().a()).setListener(this.purchasesListener).a();
        client.startConnection(stateListener);
        this.billingClient = client;
    }

    private final void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.d()).build();
        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> PlayBillingController.onAcknowledged(billingResult));
    }

    private static final void onAcknowledged(BillingResult it) {
        // The acknowledgement result is not used.
    }

    @Override
    public boolean isSyncEnabled() {
        return AppPreferences.getBoolean2("sync_to_note");
    }

    private final void launchBillingFlow(Activity activity) {
        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.a();
        ProductDetails productDetails = this.proProductDetails;
        if(productDetails == null) {
            return;
        }
        List productDetailsParamsList = CollectionsKt.listOf(paramsBuilder.setProductDetails(productDetails).a());
        BillingFlowParams billingFlowParams = BillingFlowParams.a().setProductDetailsParamsList(productDetailsParamsList).a();
        this.billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public void launchPurchaseFlow(Activity activity) {
        if(!this.connected) {
            this.billingClient.startConnection(this.billingClientListener);
            this.inAppNotifications.show(2131886470);
        }

        if(this.proProductDetails == null) {
            this.queryProProductDetails();
            this.inAppNotifications.show(2131886483);
        }

        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, purchases) -> PlayBillingController.onPurchasesQueriedForFlow(this, activity, billingResult, purchases));
    }

    private static final void onPurchasesQueriedForFlow(PlayBillingController controller, Activity activity, BillingResult billingResult, List list) {
        controller.processPurchases(list);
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
                    if(Objects.equals(((ProductDetails)details).b(), "pro_version")) {
                        this.proProductDetails = (ProductDetails)details;
                    }
                }
            }
        }
    }

    private final void onPurchasesUpdated(BillingResult result, List list) {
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
            List products = ((Purchase)purchase).b();
            Iterator productIterator = products.iterator();
            while(productIterator.hasNext()) {
                Object product = productIterator.next();
                if(Objects.equals(((String)product), "pro_version")) {
                    // Purchase state 1 means purchased.
                    boolean isPurchased = ((Purchase)purchase).c() == 1;
                    AppPreferences.putBoolean2("sync_to_note", isPurchased);
                    this.updateProState(isPurchased);
                    if(isPurchased && !((Purchase)purchase).f()) {
                        this.acknowledgePurchase(((Purchase)purchase));
                    }

                    // Purchase state 2 means pending.
                    if(((Purchase)purchase).c() == 2) {
                        this.inAppNotifications.show(2131886439);
                    }
                }
            }
        }
    }

    private final boolean isResponseOk(BillingResult response) {
        // 0 is OK, 7 means the item is already owned.
        return response.b() == 0 || response.b() == 7;
    }

    private final void queryProProductDetails() {
        List productList = CollectionsKt.listOf(QueryProductDetailsParams.Product.a().b("pro_version").c("inapp").a());
        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.a().setProductList(productList).a();
        this.billingClient.queryProductDetailsAsync(productDetailsParams, (billingResult, productDetailsList) -> this.onProductDetailsResponse(billingResult, productDetailsList));
    }

    @Override
    public void restorePurchases() {
        if(!this.connected) {
            this.billingClient.startConnection(this.billingClientListener);
        }

        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, purchases) -> PlayBillingController.onPurchasesRestored(this, billingResult, purchases));
    }

    private static final void onPurchasesRestored(PlayBillingController controller, BillingResult billingResult, List purchases) {
        controller.processPurchases(purchases);
    }

    private final void updateProState(boolean isPro) {
        AppPreferences.putBoolean2("sync_to_note", isPro);
        this.getProState().setValue(Boolean.valueOf(isPro));
    }

    @Override
    public MutableStateFlow getProState() {
        return this.proState;
    }

    public final void setConnected(boolean z) {
        this.connected = z;
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
