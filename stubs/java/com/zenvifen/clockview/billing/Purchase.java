/*
 * Stand-in for the store's billing service (not the store's code): one purchase the stand-in has
 * on record for an app.
 */
package com.zenvifen.clockview.billing;

public class Purchase {
    /** Purchase states as the store reports them: 0 purchased, 1 canceled, 2 refunded. */
    public static final int STATE_PURCHASED = 0;
    public static final int STATE_REFUNDED = 2;

    final String packageName;
    final String sku;
    final int purchaseState;

    Purchase(String packageName, String sku, int purchaseState) {
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getPackageName() { return packageName; }

    public String getSku() { return sku; }

    public int getPurchaseState() { return purchaseState; }
}
