package com.zenvifen.clockview;

import com.zenvifen.clockview.billing.ConsumeListener;
import com.zenvifen.clockview.billing.IabResult;

/**
 * This class is listener for the result of the in-app service request.<br>
 * On success, it starts the in-app setup again.<br>
 * 인앱 서비스 요청의 결과를 수신하는 리스너로 사용한다. 성공하면 인앱 설정을 다시 시작한다.
 * <br>
 */

class InAppConsumeListener implements ConsumeListener {
    // A reference to the main activity
    // 바깥쪽 액티비티를 참조할 수 있는
    final UserSettingActivity activity;
    // Create a new instance with the reference to the main activity
    // 바깥쪽 액티비티 리퍼런스를 가지고 새 인스턴스 생성
    InAppConsumeListener(UserSettingActivity act) { activity = act; }

    @Override
    public void onConsumeFinished(IabResult result) {
        // Setup restarts only after a successful consume while billingHelper still exists, so
        // setupListener runs again.
        if (result.isSuccess() && (activity.billingHelper != null)) {
            activity.billingHelper.startSetup(activity.setupListener);
        }
    }

} // end of InAppConsumeListener class
