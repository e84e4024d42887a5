// Stand-in store behind the Play Billing stand-in: nothing is paid unless a test approves the product.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInStore {

    private static final Set<String> APPROVED = new HashSet<>();
    /** skuType -> (sku -> owned purchase), in purchase order. */
    private static final Map<String, Map<String, Purchase>> OWNED = new LinkedHashMap<>();

    private StandInStore() {
    }

    /** Test hook: the next purchase of this product will be paid. */
    public static synchronized void approve(String sku) {
        APPROVED.add(sku);
    }

    public static synchronized boolean isApproved(String sku) {
        return APPROVED.contains(sku);
    }

    /** Clears approvals and owned purchases. */
    public static synchronized void reset() {
        APPROVED.clear();
        OWNED.clear();
    }

    static synchronized void recordOwned(String skuType, Purchase purchase) {
        OWNED.computeIfAbsent(skuType, k -> new LinkedHashMap<>()).put(purchase.getSku(), purchase);
    }

    static synchronized List<Purchase> owned(String skuType) {
        Map<String, Purchase> bySku = OWNED.get(skuType);
        return bySku == null ? new ArrayList<>() : new ArrayList<>(bySku.values());
    }
}
