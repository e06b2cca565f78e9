package com.zenvifen.clockview;

import com.zenvifen.clockview.billing.IabResult;
import com.zenvifen.clockview.billing.SetupListener;

/**
 * This class is in-app service listener of the settings activity.<br>
 * <br>
 * 이 클래스는 설정 액티비티의 인앱 서비스 리스너이다.<br>
 * <br>
 */

class InAppSetupListener implements SetupListener {
    // A reference to the main activity
    // 바깥쪽 액티비티를 참조할 수 있는
    final UserSettingActivity activity;
    // Create a new instance with the reference to the main activity
    // 바깥쪽 액티비티 리퍼런스를 가지고 새 인스턴스 생성
    InAppSetupListener(UserSettingActivity act) { activity = act; }

    // Once set up, ask for the inventory: the Pro state follows what it holds
    // 설정이 끝나면 재고를 요청한다: 프로 상태는 재고 내용을 따른다
    @Override
    public void onSetupFinished(IabResult result) {
        if (result.isSuccess() && (activity.billingHelper != null)) {
            activity.billingHelper.queryInventoryAsync(new InAppInventoryListener(activity));
        }
    }

} // end of InAppSetupListener class
