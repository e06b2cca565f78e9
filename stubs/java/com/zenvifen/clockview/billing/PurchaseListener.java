/*
 * Stand-in for the store's billing service (not the store's code): told when a billing call ends.
 */
package com.zenvifen.clockview.billing;

public interface PurchaseListener {
    void onPurchaseFinished(IabResult result, Purchase purchase);
}
