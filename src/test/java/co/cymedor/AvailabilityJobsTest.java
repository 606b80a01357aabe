/*
 * Exercises the owner's availability calendar for a listed car and checks each saved change
 * against the stub server's car search. The static block starts the server once, when the class
 * loads. `cell` finds grid positions by day number, `found` asks the server whether a one-hour
 * search on a given day returns the car, and `calendar` opens the calendar from the car screen one
 * month ahead. The main test closes days, saves, reopens the calendar, opens a day again and
 * searches after each save.
 */
package co.cymedor;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import co.cymedor.Activity.ActivityCalendar;
import co.cymedor.model.CalendarData;
import host.AppHost;

import static co.cymedor.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The availability calendar of ActivityMyCar (ActivityCalendar in owner mode). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvailabilityJobsTest {
    static { AppHost.startServer(); }

    /** Grid position of this day of the shown month, or of a day of another month when day is 0. */
    static int cell(GridView grid, int day) {
        // The middle cell is taken as the shown month, which relies on days of other months
        // padding only the start and end of the grid; with 42 cells that is item 21.
        CalendarData first = (CalendarData) grid.getAdapter().getItem(grid.getAdapter().getCount() / 2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CalendarData c = (CalendarData) grid.getAdapter().getItem(i);
            Calendar cal = Calendar.getInstance();
            cal.setTime(c.getDate());
            // With day 0, the first cell outside the shown month matches; otherwise the cell must
            // lie in that month and carry that day number. Returns -1 when nothing matches, e.g.
            // day 0 on a grid that holds only the shown month's days.
            if (day == 0 ? c.month() != first.month() : c.month() == first.month() && cal.get(Calendar.DAY_OF_MONTH) == day) return i;
        }
        return -1;
    }

    /** Whether a search around the car's place for this day of the calendar's month finds the car. */
    static boolean found(String carId, CalendarData day) {
        // The search window is in epoch seconds: from the cell's date to one hour later, at the
        // same coordinates the car was listed with.
        long from = day.getDate().getTime() / 1000;
        for (com.google.gson.JsonElement r : post("cars/search", null, "loc_lat", "13.75", "loc_lon", "100.53", "from_date", "" + from,
                "to_date", "" + (from + 3600)).getAsJsonArray("result"))
            if (r.getAsJsonObject().get("id").getAsString().equals(carId)) return true;
        return false;
    }

    /**
     * Opens the calendar by tapping the calendar row of the car screen, then steps to the next
     * month so that every day tapped lies after today.
     */
    static Activity calendar(Activity myCar) {
        Activity cal = open(myCar, R.id.ll_calendar);
        assertTrue(cal instanceof ActivityCalendar);
        tap(cal, R.id.calendar_next_button);
        return cal;
    }

    @Test
    public void ownerClosesDaysAndSearchNoLongerFindsCar() throws Exception {
        User owner = user("Ann", false);
        login(owner);
        String id = listed(owner, "loc_lat", "13.75", "loc_lon", "100.53");
        Activity main = tab(R.id.rl_tab_car);
        tapCar(main, id);
        Activity myCar = AppHost.next(main);
        Activity cal = calendar(myCar);
        GridView grid = cal.findViewById(R.id.calendar_grid);
        if (cell(grid, 0) < 0) { // a month without days of other months shown: take the next one
            tap(cal, R.id.calendar_next_button);
            grid = cal.findViewById(R.id.calendar_grid);
        }
        grid.performItemClick(null, cell(grid, 0), 0); // a day of another month: refused
        assertEquals(cal.getString(R.string.month_date_are_only_allowed), ShadowToast.getTextOfLatestToast());
        // Positions are read once and reused for the taps and for the searches after saving, all
        // on the same grid.
        int d10 = cell(grid, 10), d11 = cell(grid, 11), d20 = cell(grid, 20);
        CalendarData day10 = (CalendarData) grid.getAdapter().getItem(d10), day11 = (CalendarData) grid.getAdapter().getItem(d11);
        grid.performItemClick(null, d10, d10);
        grid.performItemClick(null, d11, d11);
        grid.performItemClick(null, d20, d20);
        grid.performItemClick(null, d20, d20); // a second tap opens the day again
        AppHost.idle(300);
        AppHost.screenshot(cal, "availability_1_calendar_marked");
        // Taps alone change nothing on the server: the car is still found on the 10th until
        // tv_next saves.
        assertTrue(found(id, day10));
        tap(cal, R.id.tv_next);
        AppHost.idle(1500);
        assertTrue(cal.isFinishing());
        assertEquals(cal.getString(R.string.calendar_saved), ShadowToast.getTextOfLatestToast());
        // The 10th and 11th, tapped once, are now closed; the 20th, tapped twice, stays open.
        assertEquals("false false true", found(id, day10) + " " + found(id, day11) + " "
                + found(id, (CalendarData) grid.getAdapter().getItem(d20)));

        cal = calendar(myCar);
        grid = cal.findViewById(R.id.calendar_grid);
        // If the 10th shown is not closed, the grid is not on the month saved above, so it steps
        // one month further.
        if (!((CalendarData) grid.getAdapter().getItem(cell(grid, 10))).isDisabled()) {
            tap(cal, R.id.calendar_next_button);
            grid = cal.findViewById(R.id.calendar_grid);
        }
        AppHost.idle(300);
        AppHost.screenshot(cal, "availability_2_calendar_shown_again");
        assertEquals("true true false", ((CalendarData) grid.getAdapter().getItem(cell(grid, 10))).isDisabled() + " "
                + ((CalendarData) grid.getAdapter().getItem(cell(grid, 11))).isDisabled() + " "
                + ((CalendarData) grid.getAdapter().getItem(cell(grid, 20))).isDisabled());
        // Tapping the closed 11th opens it again; after this save only the 10th is expected
        // closed.
        grid.performItemClick(null, cell(grid, 11), 0);
        tap(cal, R.id.tv_next);
        AppHost.idle(1500);
        assertEquals("false true", found(id, day10) + " " + found(id, day11));
    }

    @Test
    public void calendarLeftAndReturnedToCountsAsShown() {
        // Built directly with type search rather than from a car screen; after a pause and resume,
        // the application's isCalendarVisible flag must still be set.
        ActivityController<ActivityCalendar> cal = Robolectric.buildActivity(ActivityCalendar.class, new Intent().putExtra("type", "search")).setup();
        cal.pause().resume();
        assertTrue(CymeDorApplication.getInstance().isCalendarVisible);
    }
}
