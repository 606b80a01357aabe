package co.cymedor.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A dated event handed to the calendar: a booked day, a day the owner disabled, or a day the user
 * picked. Serializable so lists of it travel in intents.
 */
public class CalendarDataModel implements Serializable {

    private Date date;
    private boolean booked;
    private boolean disabled;
    private boolean checked;

    public CalendarDataModel(Date date, boolean booked, boolean disabled, boolean checked) {
        this.date = date;
        this.booked = booked;
        this.disabled = disabled;
        this.checked = checked;
    }

    public Date getDate() {
        return date;
    }

    public boolean isBooked() {
        return booked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isChecked() {
        return checked;
    }
}
