package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for a Play purchase. */
public class Purchase {

    private final String sku;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;
    boolean acknowledged;

    /**
     * Play Billing parses these values from the purchase JSON; here each is set apart.
     */
    Purchase(String sku, String purchaseToken, String originalJson, String signature) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
