/*
 * Moves the calendar popup forward one month on each click. Past month 12 it carries into the next
 * year. It then has the popup's calendar view show the new year and month.
 */
package com.zenvifen.clockview;

import android.view.View;

class NextMonthListener implements View.OnClickListener {
    /**
     * The popup whose year, month and calendarView this listener both reads and changes.
     */
    final CalendarPopup popup;

    NextMonthListener(CalendarPopup calendarPopup) {
        this.popup = calendarPopup;
    }

    @Override
    public void onClick(View view) {
        // Months run from 1 to 12, so 12 rolls over to 1 of the next year.
        this.popup.month++;
        // For example, month 12 of year Y becomes month 1 of year Y+1.
        if (this.popup.month > 12) {
            this.popup.year++;
            this.popup.month = 1;
        }
        // The new month is applied and the view is invalidated so it redraws.
        this.popup.calendarView.showMonth(this.popup.year, this.popup.month);
        this.popup.calendarView.invalidate();
    }
}
