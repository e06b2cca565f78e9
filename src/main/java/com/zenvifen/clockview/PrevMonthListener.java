/*
 * Moves the calendar popup back one month on each click. When the month drops below 0 it borrows
 * from the year. It then has the popup's calendar view show the new year and month.
 */
package com.zenvifen.clockview;

import android.view.View;

class PrevMonthListener implements View.OnClickListener {
    /**
     * The popup whose year, month and calendarView this listener both reads and changes.
     */
    final CalendarPopup popup;

    PrevMonthListener(CalendarPopup calendarPopup) {
        this.popup = calendarPopup;
    }

    @Override
    public void onClick(View view) {
        // Months run from 0 to 11, so -1 rolls back to 11 of the previous year.
        this.popup.month--;
        // For example, month 0 of year Y becomes month 11 of year Y-1.
        if (this.popup.month < 0) {
            this.popup.year--;
            this.popup.month = 11;
        }
        // The new month is applied and the view is invalidated so it redraws.
        this.popup.calendarView.showMonth(this.popup.year, this.popup.month);
        this.popup.calendarView.invalidate();
    }
}
