/*
 * Stand-in for Play Billing's Purchase (com.android.billingclient:billing): a purchase that a test recorded; its token is the product id.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final boolean acknowledged;

    Purchase(String productId, boolean acknowledged) {
        this.productId = productId;
        this.acknowledged = acknowledged;
    }

    public String getPurchaseToken() {
        return productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** 1: purchased. */
    public int getPurchaseState() {
        // Always purchased here; Play Billing can also report pending (2).
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
