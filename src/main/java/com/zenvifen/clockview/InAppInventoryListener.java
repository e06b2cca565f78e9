package com.zenvifen.clockview;

import android.content.Context;

import com.zenvifen.clockview.billing.IabResult;
import com.zenvifen.clockview.billing.Inventory;
import com.zenvifen.clockview.billing.InventoryListener;
import com.zenvifen.clockview.billing.Purchase;

/**
 * This class is listener for the result of the in-app inventory query.<br>
 * If the user have purchased the Pro version already, the implementation makes
 * the application to setup pro version.<br>
 * If the purchase is not valid anymore, the Pro version will be disabled.<br>
 * <br>
 * 이 클래스는 인앱 재고 현황 요청에 대한 응답을 담당한다.<br>
 * 이 응답에 사용자가 프로 버전을 구매한 것으로 뜨면 구현된 대로 프로 버전을 활성화시킨다.<br>
 * 구매가 더 이상 유효하지 않으면 프로 버전을 비활성화시킨다.<br>
 * <br>
 */

class InAppInventoryListener implements InventoryListener {
    // A reference to the main activity
    // 바깥 액티비티의 인스턴스
    final UserSettingActivity activity;
    // Create a new instance with reference to the main activity
    // 액티비티의 참조를 이용해 이벤트 리스너의 인스턴스 생성
    InAppInventoryListener(UserSettingActivity act) { activity = act; }

    /**
     * Implement this method: called after the query to the Play Store for
     * an in-app product inventory.<br>
     * 구글 인앱 서비스에 등록된 아이템 재고에 대해 플레이 스토어에 정보 요청한 후 불리는 메소드.<br>
     *
     */
    @Override
    public void onInventoryLoaded(IabResult result, Inventory inv) {
        // Once billingHelper is null, a late inventory result is ignored and nothing on screen
        // changes.
        if (activity.billingHelper == null) return;
        if (result.isFailure()) {           // The query failed: nothing to update
                                            // 요청이 실패했다: 갱신할 것이 없다

        } else {
            Purchase advancedPurchase;
            Context sysContext = activity.getApplicationContext();
            // This is the same store name and key that InAppPurchaseListener uses, so both read
            // and write one "<InAppAdvanced>" entry.
            EncryptedPrefs encPrefs = new EncryptedPrefs(sysContext,
                    "clockviewgoogleinapp", "YOUR_PREFS_KEY", true);
            // Handle if the user have purchased the Pro upgrade before.
            //
            // 사용자가 예전에 프로 버전 업그레이드를 구매하고 이력이 있는지 처리한다.
            advancedPurchase = inv.getPurchase("advanced");
            // A null purchase means the inventory holds no "advanced" item. proUnlocked then stays
            // as it was before this call.
            if (advancedPurchase != null) {             // Got the purchase which
                                                        // he/she bought before
                                                        // 예전에 구매했었던 기록이 나왔다.
                switch (advancedPurchase.getPurchaseState()) {
                    // State 0 unlocks Pro only if isPremiumPurchase also accepts the purchase.
                    // States 1 and 2 revoke it, and any other state leaves everything unchanged.
                    case 0:
                        if (activity.isPremiumPurchase(advancedPurchase)) {
                            encPrefs.put("<InAppAdvanced>", "enabled");
                            activity.proUnlocked = true;
                            activity.getProPref.setTitle(activity.getString(R.string.title_thankyou));
                            activity.getProPref.setSummary("");
                            activity.getProPref.setEnabled(false);
                            activity.proInfoPref.setTitle(R.string.title_pro_settings);
                        }
                        break;
                    case 1:             // The purchase is not valid anymore
                    case 2:             // 구매가 더 이상 유효하지 않다.
                        encPrefs.put("<InAppAdvanced>", "disabled");
                        activity.proUnlocked = false;
                        break;
                }
            }
            // Apply the Pro version purchase settings after evaluating
            // the state of the inventory
            // 재고의 상태를 평가한 후, 프로 버전의 설정을 적용한다.
            if (activity.proUnlocked) {
                // One category is removed before the other is added, so only one of getProCategory
                // and proSettingsCategory is ever on the screen.
                activity.preferenceScreen.removePreference(activity.getProCategory);
                activity.preferenceScreen.addPreference(activity.proSettingsCategory);   // Enable
            } else {
                activity.preferenceScreen.removePreference(activity.proSettingsCategory);
                activity.preferenceScreen.addPreference(activity.getProCategory);        // Disable
            }
            // The widgets follow the final value of proUnlocked, whichever branch set it.
            activity.setWidgetsEnabled(activity.proUnlocked);
        }
    }

} // end of InAppInventoryListener class
