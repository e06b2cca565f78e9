/*
 * Stand-in for the store's billing service (not the store's code): the purchases on record for
 * an app at the time of the query.
 */
package com.zenvifen.clockview.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {}

    /** The purchase of the given product, or null when none is on record. */
    public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
