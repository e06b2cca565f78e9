/*
 * Stand-in for the store's billing service (not the store's code, and it reaches no store).
 * It keeps, per app, the purchases on record in a private preferences file and answers the app's
 * billing calls from it: setup succeeds, the inventory lists what is on record (nothing, unless a
 * test recorded a purchase), and a purchase flow ends unpaid, recording nothing.
 * Only a test's own call to recordPurchase puts a purchase on record.
 */
package com.zenvifen.clockview.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class BillingHelper {
    static final String RECORD_FILE = "billing_standin_purchases";

    Context context;
    boolean setupDone = false;

    public BillingHelper(Context ctx) {
        context = ctx.getApplicationContext();
    }

    SharedPreferences records() {
        return context.getSharedPreferences(RECORD_FILE, Context.MODE_PRIVATE);
    }

    /** Connects to the (stand-in) billing service; it is always there, so setup succeeds. */
    public void startSetup(SetupListener listener) {
        setupDone = true;
        listener.onSetupFinished(new IabResult(IabResult.RESULT_OK, "Setup successful."));
    }

    /** Lists the purchases on record for this app. */
    public void queryInventoryAsync(InventoryListener listener) {
        if (!setupDone) {
            listener.onInventoryLoaded(new IabResult(6, "Billing service is not set up."), null);
            return;
        }
        Inventory inv = new Inventory();
        for (Map.Entry<String, ?> entry : records().getAll().entrySet()) {
            inv.purchases.put(entry.getKey(), new Purchase(context.getPackageName(),
                    entry.getKey(), (Integer) entry.getValue()));
        }
        listener.onInventoryLoaded(new IabResult(IabResult.RESULT_OK, "Inventory refresh successful."), inv);
    }

    /** Starts buying sku. No payment can be made here, so the flow ends unpaid and records nothing. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener) {
        if (!setupDone) {
            listener.onPurchaseFinished(new IabResult(6, "Billing service is not set up."), null);
            return;
        }
        listener.onPurchaseFinished(new IabResult(IabResult.RESULT_USER_CANCELED,
                "Purchase of " + sku + " not paid."), null);
    }

    /** Disconnects; later calls need a new setup. */
    public void dispose() {
        setupDone = false;
    }

    /** For a test only: puts a purchase of sku in the given state (Purchase.STATE_*) on record. */
    public void recordPurchase(String sku, int purchaseState) {
        records().edit().putInt(sku, purchaseState).commit();
    }
}
