package com.zenvifen.clockview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * The sub-class which modifies the list adapter of the font group
 * in the dialog so that the fonts could be shown in selected font.<br>
 * <br>
 * 폰트선택 다이얼로그의 항목 어댑터를 변경해서 폰트가 선택된 폰트 그대로 표시되도록 만들기 위한 서브 클래스.<br>
 * <br>
 */

class FontChoiceAdapter extends ArrayAdapter<String> {
    // A reference to the main activity
    // 바깥 액티비티의 참조
    final UserSettingActivity activity;
    // Constructor: creates a new instance and store the param passed from main activity
    // 생성자: 액티비티의 참조를 받아서 이벤트 리스너 생성
    FontChoiceAdapter(UserSettingActivity act, Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        activity = act;
    }

    /**
     * Override this method: adapter is creating a list item view of the given
     * position with the list item's layout in which checked text view inside.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 어댑터는 주어진 위치로 해당 리스트 아이템의 레이아웃(체크된 텍스트뷰가 안에 있는)을
     * 가진 리스트 아이템 뷰를 만들어내려는 참이다.<br>
     * <br>
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context sysContext = activity.getApplicationContext();
        SharedPreferences userPref = sysContext.getSharedPreferences(
                "USER_OPTION", Context.MODE_PRIVATE);
        // "<DFONT>" is stored 1-based and position is 0-based, so 1 is subtracted here. The
        // default of 1 selects position 0, the system font.
        int selectedFontIndex = userPref.getInt("<DFONT>", 1) - 1;
        // Views may be recycled, so both the typeface and the checked state are set on every call.
        View currentView = super.getView(position, convertView, parent);
        CheckedTextView checkedTextView = (CheckedTextView) currentView.findViewById(android.R.id.text1);

        // Position 0 is Typeface.DEFAULT. Position n loads fontPaths[n-1], so position 3 uses
        // fontPaths[2].
        if (position == 0)
            checkedTextView.setTypeface(Typeface.DEFAULT);
        else {
            // The font is loaded from the assets again each time a row is drawn.
            Typeface typeFace = Typeface.createFromAsset(
                    activity.getAssets(), activity.timeFormatter.fontPaths[position - 1]);
            checkedTextView.setTypeface(typeFace);
        }
        // Check the item which is previously selected
        // 예전에 선택되어 있던 아이템을 체크한다.
        if (position == selectedFontIndex)
            checkedTextView.setChecked(true);
        else
            checkedTextView.setChecked(false);
        return currentView;     // Return the current view
    }

} // end of FontChoiceAdapter class
