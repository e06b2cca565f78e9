package com.zenvifen.clockview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * This class handles selecting a font in the font selection dialog.<br>
 * <br>
 * 이 클래스는 폰트 선택 다이얼로그에 개별 폰트를 선택하는 작업을 다루기 위한 것이다.<br>
 * <br>
 */

class FontChoiceDialogListener implements DialogInterface.OnClickListener {
    // A reference to the main activity
    // 바깥 액티비티에 대한 참조
    final UserSettingActivity activity;
    // Create a new instance with reference to the main activity
    // 바깥 액티비티의 참조로 이벤트 리스너 인스턴스 생성
    FontChoiceDialogListener(UserSettingActivity act) { activity = act; }

    /**
     * Implement this method: select the font the user just chose.<br>
     *
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context sysContext = activity.getApplicationContext();
        SharedPreferences userPref = sysContext.getSharedPreferences(
                "USER_OPTION", Context.MODE_PRIVATE);
        // Save the selected position of the item in 1-based index
        // which is 0-based index originally
        // 원래 0부터 시작하는 항목 위치를 1부터 시작하는 인덱스로 저장한다.
        SharedPreferences.Editor editor = userPref.edit();
        // The dialog index is stored 1-based, so item 0 is saved as 1. FontChoiceAdapter subtracts
        // 1 when it reads the value back.
        editor.putInt("<DFONT>", which + 1);
        // commit() writes to disk before it returns. The dialog itself is not dismissed here.
        editor.commit();

    }

} // end of FontChoiceDialogListener class
