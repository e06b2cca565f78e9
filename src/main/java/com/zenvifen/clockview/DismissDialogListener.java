package com.zenvifen.clockview;

import android.content.DialogInterface;

/**
 * This class handles dismissing the current dialog.<br>
 * <br>
 * 이 클래스는 현재 활성화되어 있는 다이얼로그를 종료하는 작업을 한다.<br>
 * <br>
 */

class DismissDialogListener implements DialogInterface.OnClickListener {
    // A reference to the main activity
    // 바깥 액티비티에 대한 참조
    final UserSettingActivity activity;
    // Create a new instance with reference to the main activity
    // 바깥 액티비티의 참조로 이벤트 리스너 인스턴스 생성
    DismissDialogListener(UserSettingActivity act) { activity = act; }

    /**
     * Implement this method: dismiss the dialog.<br>
     *
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes whichever button index arrives in which. Nothing is saved.
        dialog.dismiss();
    }

} // end of DismissDialogListener class
