/*
 * Builds a vertical month grid: a bold title, a weekday header row and six rows of seven day
 * cells. All of these views are created once in the constructor; after that, showMonth only
 * relabels and recolours them. The constructor ends by showing the month of the Calendar captured
 * at construction, and that same Calendar supplies the highlighted date. Changes to firstDayOfWeek
 * or to any public colour appear only at the next showMonth call, which rewrites every label, cell
 * text and colour.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MyCalendarView extends LinearLayout {


    /**
     * This is a Calendar.DAY_OF_WEEK value for the first column.
     */
    public int firstDayOfWeek = Calendar.SUNDAY;
    /**
     * ARGB colours read only by showMonth; backgroundColor 0x00000000 is fully transparent.
     */
    public int selectedTextColor = 0xFFFFFF00;
    public int selectedBackgroundColor = 0xFF444444;
    public int sundayColor = 0xFFF35F55;
    public int saturdayColor = 0xFF0099FA;
    public int textColor = 0xFFFFFFFF;
    public int backgroundColor = 0x00000000;

    private TextView titleView;
    private LinearLayout weekdayRow;
    private Calendar calendar;
    /**
     * Keeps the six week rows in display order so showMonth can reach any cell by row and column
     * index.
     */
    private ArrayList rows = new ArrayList();

    /**
     * Top, right and bottom padding are set in the constructor from 5 dp times screen density,
     * e.g. density 2.0 gives 10 pixels; left stays 0.
     */
    int paddingLeft = 0;
    int paddingTop;
    int paddingRight;
    int paddingBottom;

    public MyCalendarView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);

        setOrientation(LinearLayout.VERTICAL);

        float density  = context.getResources().getDisplayMetrics().density;
        paddingTop = (int)( 5.0f * density);
        paddingRight = (int)( 5.0f * density);
        paddingBottom = (int)( 5.0f * density);


        calendar = Calendar.getInstance();

        titleView = new TextView(context);

        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setText("2013-12-12");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setPadding(0, 0, 0, paddingBottom);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(titleView, titleParams);
        // Replaces the field's initial value with the theme's default text colour, so ordinary
        // weekday cells match the surrounding text.
        textColor = titleView.getTextColors().getDefaultColor();

        weekdayRow = new LinearLayout(context);

        // Setting DAY_OF_WEEK moves to that weekday within the current week, and adding one day
        // per column yields seven consecutive weekdays whose short names label the header in
        // column order.
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        SimpleDateFormat sdf = new SimpleDateFormat("E");
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(context);
            tv.setText(sdf.format(tempCal.getTime()));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);

            // Width 0 with weight 1 splits the row equally among the seven columns whatever the
            // text width.
            LayoutParams headerParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            headerParams.weight = 1.0f;
            weekdayRow.addView(tv, headerParams);
            tempCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(weekdayRow, params);

        // Six rows of seven give 42 cells, enough for the largest case of six leading blanks plus
        // 31 days (37 cells); the numbers set here are overwritten by showMonth.
        for (int row = 0; row < 6; row++) {
            LinearLayout tempLayout = new LinearLayout(context);
            rows.add(tempLayout);

            for (int col = 0; col < 7; col++) {
                TextView tv = new TextView(context);
                tv.setText(String.valueOf(row * 7 + (col + 1)));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                LayoutParams cellParams = new LayoutParams( 0, LayoutParams.WRAP_CONTENT);
                cellParams.weight = 1.0f;
                tempLayout.addView(tv, cellParams);
            }

            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            addView(tempLayout, rowParams);
        }


        // Must come after the loops, because showMonth reads the header children and the rows list
        // that they fill.
        showMonth( calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    public void showMonth(int pYear, int pMonth) {

        // clear() resets every field, so the date becomes the first of the given month at
        // midnight; pMonth is Calendar's zero-based month, so 0 is January.
        Calendar tempCal = Calendar.getInstance();
        tempCal.clear();
        tempCal.set(Calendar.YEAR, pYear );
        tempCal.set(Calendar.MONTH, pMonth);

        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH);
        int selectedDate = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");

        titleView.setText(sdf1.format(tempCal.getTime()));

        // The header is rebuilt on every call so a changed firstDayOfWeek moves the labels and
        // their Sunday and Saturday colours along with the grid.
        Calendar weekdayCal = Calendar.getInstance();
        weekdayCal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        SimpleDateFormat sdf = new SimpleDateFormat("E");
        for (int i = 0; i < 7; i++) {
            TextView tv = (TextView)weekdayRow.getChildAt(i);
            tv.setText(sdf.format(weekdayCal.getTime()));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // The colour follows the weekday the column shows: Sunday is 0 and Saturday 6.
            if ((i + firstDayOfWeek - 1) % 7 == 0) {
                tv.setTextColor(sundayColor);
            } else if ((i + firstDayOfWeek - 1) % 7 == 6) {
                tv.setTextColor(saturdayColor);
            } else {
                tv.setTextColor(textColor);
            }

            weekdayCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Turns the first day's weekday into the number of blank cells before it. For example,
        // with firstDayOfWeek MONDAY (2) and a month starting on SUNDAY (1), 1 - 2 + 7 = 6 blanks;
        // with SUNDAY first and a Wednesday (4) start, 3 blanks.
        int dayOfWeek = tempCal.get(Calendar.DAY_OF_WEEK);
        dayOfWeek = (firstDayOfWeek <= dayOfWeek) ? dayOfWeek - firstDayOfWeek
                : dayOfWeek - firstDayOfWeek + 7;
        int daysInMonth = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = 1;

        for (int row = 0; row < 6; row++) {
            LinearLayout tempLayout = (LinearLayout)rows.get(row);
            // Rows are reset to the plain background so a highlight from an earlier month does not
            // linger; the row holding the selected day then gets selectedBackgroundColor, marking
            // the whole week.
            tempLayout.setBackgroundColor(backgroundColor);
            for (int col = 0; col < 7; col++) {
                TextView tv = (TextView)tempLayout.getChildAt(col);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                // Blanks are consumed only in the first row; once dayOfWeek reaches 0, numbering
                // starts at 1.
                if (row == 0 && dayOfWeek > 0) {
                    tv.setText(" ");
                    dayOfWeek--;
                } else if(day <= daysInMonth) {
                    tv.setText(String.valueOf(day));

                    // Runs for each numbered cell but gives the same title colour every time
                    // within one call.
                    if(selectedYear == pYear && selectedMonth == pMonth ){
                        titleView.setTextColor(selectedTextColor);
                    } else {
                        titleView.setTextColor(textColor);
                    }
                    if (selectedYear == pYear && selectedMonth == pMonth && selectedDate == day) {
                        tv.setTextColor(selectedTextColor);
                        tv.setTypeface(null, Typeface.BOLD);
                        tempLayout.setBackgroundColor(selectedBackgroundColor);
                    } else {
                        if ((col + firstDayOfWeek - 1) % 7 == 0) {
                            tv.setTextColor(sundayColor);
                        } else if ((col + firstDayOfWeek - 1) % 7 == 6) {
                            tv.setTextColor(saturdayColor);
                        }else {
                            tv.setTextColor(textColor);
                        }
                        // Cells are reused, so a cell that was bold in an earlier highlight is set
                        // back to normal.
                        tv.setTypeface(null, Typeface.NORMAL);
                    }

                    day++;
                } else {
                    // Cells past the month's last day keep their old colour, which does not show
                    // because the text is a space.
                    tv.setText(" ");
                }
            }
        }
    }
}
