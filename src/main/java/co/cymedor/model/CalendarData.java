/*
 * Holds the state of one day cell in a calendar grid: its date and its checked, booked and
 * disabled flags. After construction, checked and disabled can change, while date and booked stay
 * fixed. month() works out the month number from the date again on each call.
 */
package co.cymedor.model;

import java.util.Calendar;
import java.util.Date;

/**
 * One day cell of the calendar grid and its state.
 */
public class CalendarData {

    private Date date;
    private boolean checked;
    private boolean booked;
    private boolean disabled;

    public CalendarData(Date date, boolean checked, boolean booked, boolean disabled) {
        this.date = date;
        this.checked = checked;
        this.booked = booked;
        this.disabled = disabled;
    }

    public Date getDate() {
        return date;
    }

    /**
     * The month of the cell's date, as Calendar.MONTH (0 = January).
     */
    public int month() {
        // Uses the default time zone, so a date close to midnight on a month boundary can give a
        // different month on another device.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isBooked() {
        return booked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
