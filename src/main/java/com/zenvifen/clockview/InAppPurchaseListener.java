package com.zenvifen.clockview;

import android.content.Context;

import com.zenvifen.clockview.billing.IabResult;
import com.zenvifen.clockview.billing.Purchase;
import com.zenvifen.clockview.billing.PurchaseListener;

/**
 * This class is listener for the result of the in-app purchase.<br>
 * If the user purchase the option, the app must setup the state of
 * pro version according to the purchase.<br>
 * <br>
 * 이 클래스는 인앱 구입 결과에 대한 리스너이다.<br>
 * 사용자가 구입한 후, 사용자가 구입한 기능들을 다시 설정해주어야 할 필요가 생겼다.<br>
 * <br>
 */

class InAppPurchaseListener implements PurchaseListener {
    // A reference to the main activity
    // 바깥쪽 액티비티를 참조할 수 있는
    final UserSettingActivity activity;
    // Create a new instance with the reference to the main activity
    // 바깥쪽 액티비티 리퍼런스를 가지고 새 인스턴스 생성
    InAppPurchaseListener(UserSettingActivity act) { activity = act; }

    /**
     * This is called when a purchase flow ends. A null purchase keeps the current proUnlocked, but
     * the settings screen is still rebuilt from it.
     */
    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {
        if (activity.billingHelper == null) return;
        Context sysContext = activity.getApplicationContext();
        // This is the same store and key that InAppInventoryListener uses for "<InAppAdvanced>".
        EncryptedPrefs encPrefs = new EncryptedPrefs(sysContext,
                "clockviewgoogleinapp", "YOUR_PREFS_KEY", true);

        if (purchase != null) {
            // Stop here if the purchase failed or could not be verified
            // 구매가 실패했거나 확인되지 않으면 여기서 멈춘다
            if (result.isFailure() || !activity.isPremiumPurchase(purchase)) return;
            // Any SKU other than "advanced" turns Pro off.
            if (purchase.getSku().equals("advanced")) {
                encPrefs.put("<InAppAdvanced>", "enabled");
                activity.proUnlocked = true;
            } else {                    // Any other product
                encPrefs.put("<InAppAdvanced>", "disabled");
                activity.proUnlocked = false;
            }
        }
        // Setup accordingly after the purchase
        // 구입한 후 그 결과대로 설정을 복구한다.
        if (activity.proUnlocked) {
            // The old category is removed before the new one is added, so only one of the two
            // categories is ever shown.
            activity.preferenceScreen.removePreference(activity.getProCategory);
            activity.preferenceScreen.addPreference(activity.proSettingsCategory);   // Enable
        } else {
            activity.preferenceScreen.removePreference(activity.proSettingsCategory);
            activity.preferenceScreen.addPreference(activity.getProCategory);        // Disable
        }
        activity.setWidgetsEnabled(activity.proUnlocked);
    }

} // end of InAppPurchaseListener class
