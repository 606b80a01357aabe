/*
 * A month grid where the user picks days in one of two modes set through calendarType: "my_car"
 * toggles single free days of the shown month, and "book" picks a pickup and a return day,
 * possibly in different months. updateCalendar builds the cells for the month in currentDate from
 * the event list and from dateList, which holds the selected days in epoch millis, then hands them
 * to a new CalendarAdapter. The grid click listener edits dateList and the cell flags in place.
 * The prev and next buttons move currentDate up to five months past today's month and, while a
 * book pickup is pending, carry or drop the days between the pickup and the month shown. pos,
 * previous, next and blockedStep carry a pending booking from the pickup click across month steps
 * to the return click.
 */
package co.cymedor.views.CalendarView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.cymedor.Adapter.CalendarAdapter;
import co.cymedor.R;
import co.cymedor.model.CalendarData;
import co.cymedor.model.CalendarDataModel;
import co.cymedor.views.ScrollableGridView.ScrollableGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class represents a calendar view.
 */

public class CalendarView extends LinearLayout {


    /**
     * Title pattern used when the layout sets no format attribute.
     */
    private static final String DATE_FORMAT = "MMM yyyy";
    private static final String TAG = CalendarView.class.getSimpleName();

    /**
     * Grid index of the pending pickup in book mode, or -1 when no pickup awaits a return click.
     * Only the book branch sets it, so it stays -1 in my_car mode.
     */
    private  int pos=-1;
    /**
     * Must be set before the first grid click, because a switch on a null string throws
     * NullPointerException.
     */
    private String calendarType;


    private String dateFormat;
    /**
     * The month on show. Cells are built from a clone of it, so each cell date keeps this
     * calendar's time of day.
     */
    private Calendar currentDate = Calendar.getInstance(TimeZone
            .getDefault(), Locale.US);

    /**
     * The moment the view was built, used as today. Clicks on earlier instants are refused, and
     * the month buttons measure their distance from this month.
     */
    private Calendar calendar = Calendar.getInstance();
    public interface EventHandler {
        void onDayLongPress(Date date);
    }


    // internal components
    private LinearLayout header;
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView txtDate;
    private ScrollableGridView grid;
    /**
     * Selected days in epoch millis. In book mode index 0 is the pickup, which the month-step
     * removals skip.
     */
    private List<Long> dateList;
    private LinearLayout llPickupReturn;
    private TextView tvPickup;
    private TextView tvReturn;
    /**
     * Label format for pickup and return: weekday, a line break, then month and day, in the
     * default locale.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("EEEE,\nMMM d", Locale.getDefault());


    /**
     * One entry per grid cell, rebuilt by each updateCalendar. Click handlers change its flags and
     * then notify the adapter.
     */
    private ArrayList<CalendarData> cells;
    private List<CalendarDataModel> eventList;



    /**
     * Count of prev steps taken from the pickup's month while a pickup is pending; next, below,
     * counts forward steps. A step in the other direction first counts the opposite value down, so
     * only one of them is non-zero at a time.
     */
    private int previous;

    /**
     * Indexes of the shown month's first and last day, set by updateCalendar. Inside the button
     * handlers they still describe the month being left, because updateCalendar runs last.
     */
    private int monthBeginningCell,monthEndingCell,next;

    /**
     * The step of next or previous at which the pending range passed a disabled or booked day whose
     * month was therefore not carried, or 0. A return clicked from there on is refused.
     */
    private int blockedStep;


    // filling calendar gridview
    private CalendarAdapter adapter;

    private EventHandler eventHandler = null;

    /**
     * This constructor does not inflate the layout, so its child views stay null. Only the two
     * attribute constructors produce a working view.
     */
    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context, attrs);
    }

    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this layout must come first so findViewById can find the child views.
        // dateList must exist before the first updateCalendar reads it.
        inflater.inflate(R.layout.control_calendar, this);

        dateList = new ArrayList<>();

        loadDateFormat(attrs);

        assignUiElements();
        assignClickHandlers();

        // On the first draw eventList is null and dateList is empty, so neither loop that reads
        // calendarType runs, and it may still be unset here.
        updateCalendar();
    }

    private void loadDateFormat(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.CalendarView);

        try {
            // first attribute of the CalendarView styleable
            dateFormat = ta.getString(0);
            if (dateFormat == null)
                dateFormat = DATE_FORMAT;
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            ta.recycle();
        }
    }

    private void assignUiElements() {
        // layout is inflated, assign local variables to components
        header = findViewById(R.id.calendar_header);
        btnPrev = findViewById(R.id.calendar_prev_button);
        // The view opens on today's month, and the prev button is hidden again whenever the view
        // comes back to that month.
        btnPrev.setVisibility(GONE);
        btnNext = findViewById(R.id.calendar_next_button);
        txtDate = findViewById(R.id.calendar_date_display);
        grid = findViewById(R.id.calendar_grid);
        llPickupReturn= findViewById(R.id.ll_pickup_return);
        tvPickup= findViewById(R.id.tv_pickup);
        tvReturn= findViewById(R.id.tv_return);
        // Shown only after calendarType("book").
        llPickupReturn.setVisibility(GONE);

    }

    private void assignClickHandlers() {
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                CalendarData item = (CalendarData) parent.getItemAtPosition(position);
                Log.i(TAG, "onItemClick:date " + item.getDate());
                // This compares full instants, time of day included, against the view's creation
                // time. Date.compareTo yields -1, 0 or 1, so compare > -1 means the cell is not
                // earlier.
                int compare = item.getDate().compareTo(calendar.getTime());
                Log.i(TAG, "onItemClick:compare " + compare);

                switch (calendarType) {
                    case "my_car":
                        Log.i(TAG, "onItemClick: " + item.getDate());
                        // Only the month number is compared. A grid of at most six weeks holds
                        // days of just the neighbouring months, and those always have a different
                        // month number.
                        if (compare > -1 && !item.isBooked() && item.month() == currentDate.get(GregorianCalendar.MONTH)) {
                            boolean state = true;
                            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
                            // onItemClick:if date already exist in grid
                            for (int i = 0; i < dateList.size(); i++) {
                                // This matches on the day, as updateCalendar does, since a day
                                // taken from the event list keeps the event's time. A second click
                                // on the same day removes it, and a first click adds it.
                                if (day.format(item.getDate()).equals(day.format(dateList.get(i)))) {
                                    dateList.remove(i);
                                    Log.i(TAG, "onItemClick:remove size " + dateList.size());
                                    state = false;
                                    break;
                                }
                            }
                            // In this mode the disabled flag marks a selected day, so it flips on
                            // each click, in step with the add or remove above.
                            if (item.isDisabled())
                                cells.get(position).setDisabled(false);
                            else
                                cells.get(position).setDisabled(true);

                            if (state) {
                                dateList.add(getTimeInMilli(item.getDate()));
                                Log.i(TAG, "onItemClick:add size " + dateList.size());
                            }

                            adapter.notifyDataSetChanged();

                        } else {
                            // A booked day of the shown month passes both tests here, so it shows
                            // no message.
                            if (compare == -1)
                                Toast.makeText(getContext(), R.string.range_beyond_current_date, Toast.LENGTH_SHORT).show();
                            else
                            if (item.month() != currentDate.get(GregorianCalendar.MONTH))
                                Toast.makeText(getContext(), R.string.month_date_are_only_allowed, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "book":
                        if (compare > -1 && item.month() == currentDate.get(GregorianCalendar.MONTH)
                                && !item.isDisabled() && !item.isBooked()) {
                            // Checked cells count only while a pickup is pending. After a finished
                            // range the count stays 0, and the click starts a new pickup. Any
                            // count other than 0 or 1 leaves the selection as it is.
                            int checkInCount = 0;
                            for (int i = 0; i < cells.size(); i++) {
                                if (cells.get(i).isChecked())
                                    if (pos != -1) checkInCount += 1;
                            }

                            // The user has stepped to a month before the pickup's month, so the
                            // range is read from this month's last cell and counts as one pending
                            // pickup. The next block is the mirror case, starting at the first
                            // cell. Resetting the counter makes later steps count from zero.
                            if (previous > 0) {
                                pos = monthEndingCell;
                                checkInCount += 1;
                                previous = 0;
                            }
                            if (next > 0) {
                                pos = monthBeginningCell;
                                checkInCount += 1;
                                next = 0;
                            }

                            // New pickup: clear all marks and make this day both the only entry
                            // and index 0 of dateList.
                            if (checkInCount == 0) {
                                for (int i = 0; i < cells.size(); i++) {
                                    cells.get(i).setChecked(false);
                                }
                                pos = position;
                                dateList.clear();

                                dateList.add(getTimeInMilli(item.getDate()));

                                cells.get(position).setChecked(true);
                                tvPickup.setText(sdf.format(item.getDate()));
                                tvReturn.setText("");
                            }
                            // Return click. Example: pickup at index 12 and click at index 9. The
                            // forward loop does not run, and the backward loop checks cells 12
                            // down to 9.
                            if (checkInCount == 1) {
                                boolean isDatesAvailable = true;

                                // Only one of these two scans does any work unless pos ==
                                // position: forward when the pickup is earlier, backward when it
                                // is later.
                                // A range that passed a disabled or booked day in a month between is
                                // refused as well.
                                for (int i = pos; i <= position; i++) {
                                    if (blockedStep > 0 || cells.get(i).isDisabled() || cells.get(i).isBooked()) {
                                        isDatesAvailable = false;
                                        dateList.clear();
                                        // A refused range drops every selected day and unmarks the
                                        // pickup cell. The pickup label keeps its text.
                                        cells.get(pos).setChecked(false);
                                        Toast.makeText(getContext(), R.string.invalid_date_range, Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                                for (int i = pos; i >= position; i--) {
                                    if (isDatesAvailable && (blockedStep > 0 || cells.get(i).isDisabled() || cells.get(i).isBooked())) {
                                        isDatesAvailable = false;
                                        dateList.clear();
                                        cells.get(pos).setChecked(false);
                                        Toast.makeText(getContext(), R.string.invalid_date_range, Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }

                                // Both marking loops end on the clicked cell, so checkInOut
                                // finishes as its millis. Example: pickup on the 10th and click on
                                // the 7th. checkInOut is the 7th, which is less than
                                // dateList.get(0), the 10th, so the labels swap: pickup shows the
                                // 7th and return shows the 10th. Clicking the pickup again gives
                                // equal values, and both labels show that day.
                                long checkInOut;
                                if (isDatesAvailable) {
                                    checkInOut = 0;
                                    for (int i = pos; i <= position; i++) {
                                        cells.get(i).setChecked(true);
                                        checkInOut = getTimeInMilli(cells.get(i).getDate());
                                        if (!dateList.contains(checkInOut))
                                            dateList.add(checkInOut);

                                    }
                                    for (int i = pos; i >= position; i--) {
                                        cells.get(i).setChecked(true);
                                        checkInOut = getTimeInMilli(cells.get(i).getDate());
                                        if (!dateList.contains(checkInOut))
                                            dateList.add(checkInOut);
                                    }
                                    if (checkInOut > dateList.get(0)) {
                                        tvReturn.setText(sdf.format(item.getDate()));
                                    } else {
                                        tvReturn.setText(tvPickup.getText());
                                        tvPickup.setText(sdf.format(item.getDate()));
                                    }

                                }
                                // Ending the pending state means the next click starts a new
                                // pickup.
                                pos = -1;
                                blockedStep = 0;
                            }

                            adapter.notifyDataSetChanged();
                            Log.i(TAG, "onItemClick:pos " + pos);

                            for (int i = 0; i < dateList.size(); i++) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(dateList.get(i));
                                Log.i(TAG, "onItemClick: " + cal.getTime());

                            }
                       } else {
                            // The first failing test picks the message: past, then other month,
                            // then disabled, then booked.
                            if (compare == -1) {
                                Toast.makeText(getContext(), R.string.range_beyond_current_date, Toast.LENGTH_SHORT).show();
                            } else if (currentDate.get(GregorianCalendar.MONTH) != item.month()) {
                                Toast.makeText(getContext(), R.string.month_date_are_only_allowed, Toast.LENGTH_SHORT).show();
                            } else if (item.isDisabled()) {
                                Toast.makeText(getContext(), R.string.date_unavailable, Toast.LENGTH_SHORT).show();
                            } else if (item.isBooked()) {
                                Toast.makeText(getContext(), R.string.date_already_booked, Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;


                }
            }
        });

        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                currentDate.add(Calendar.MONTH, 1);

                int real = calendar.get(GregorianCalendar.MONTH);
                int current = currentDate.get(GregorianCalendar.MONTH);
                // Whole months from today's month to the shown month, across years. Example: today
                // in November (10) and shown January of next year (0): 1*12 + 0 - 10 = 2. At 5 the
                // next button hides.
                int diff = (currentDate.get(GregorianCalendar.YEAR) - calendar.get(GregorianCalendar.YEAR)) * 12 + current - real;
                if (diff > 0) btnPrev.setVisibility(VISIBLE);

                if (diff == 5) btnNext.setVisibility(GONE);


                // Only a pending book pickup makes a step carry or drop days. Here cells and the
                // cell bounds still belong to the month being left.
                if (pos != -1) {
                    boolean nextOne = true;
                    int startPos = pos + 1;

                    // Moving away from the pickup's month. The days carried run from the day after
                    // the pickup to the month's end, or over the whole month once a step has
                    // already been taken, starting from monthBeginningCell.
                    if (previous == 0) {
                        if (next > 0) {
                            startPos = monthBeginningCell;
                        }
                        // If some date is disabled or already booked than it'll not replicate to next month
                        for (int i = startPos; i <= monthEndingCell; i++) {
                            if (cells.get(i).isDisabled() || cells.get(i).isBooked()) {
                                nextOne = false;
                                break;
                            }
                        }

                        if (nextOne)
                            for (int i = startPos; i <= monthEndingCell; i++) {
                                dateList.add(getTimeInMilli(cells.get(i).getDate()));
                            }
                        else if (blockedStep == 0)
                            blockedStep = next + 1;
                        next += 1;

                    } else {
                        // Moving back toward the pickup's month undoes one step. The days carried
                        // out of the month now shown are removed, and index 0 is skipped so the
                        // pickup stays. Example: pickup in A, a booked day blocks the step to B
                        // (blockedStep 1, next 1), and B is carried into C (next 2). Going back to
                        // B gives next 1 and the block stays. Going back to A gives next 0, which
                        // clears it.
                        previous -= 1;
                        if (previous < blockedStep)
                            blockedStep = 0;
                        int c_month, c_year;
                        List<Long> removeMonthsList = new ArrayList<>();
                        for (int i = 1; i < dateList.size(); i++) {

                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(dateList.get(i));
                            c_month = cal.get(Calendar.MONTH);
                            c_year = cal.get(Calendar.YEAR);
                            if (c_month == currentDate.get(Calendar.MONTH)
                                    && c_year == currentDate.get(Calendar.YEAR))
                                removeMonthsList.add(dateList.get(i));

                        }
                        dateList.removeAll(removeMonthsList);
                    }
                }

                for (int i = 0; i < dateList.size(); i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(dateList.get(i));
                    Log.i(TAG, "onItemClick: " + cal.getTime());

                }

                updateCalendar();
            }
        });

        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                currentDate.add(Calendar.MONTH, -1);

                int real = calendar.get(GregorianCalendar.MONTH);
                int current = currentDate.get(GregorianCalendar.MONTH);
                int diff = (currentDate.get(GregorianCalendar.YEAR) - calendar.get(GregorianCalendar.YEAR)) * 12 + current - real;
                if (diff > 0) btnNext.setVisibility(VISIBLE);
                if (diff == 0) btnPrev.setVisibility(GONE);

                if (pos != -1) {
                    boolean prevOne = true;
                    // Mirror of the next button: carry the days from the month's first day to the
                    // day before the pickup, or the whole month once steps were taken. The scan
                    // does not stop early, but any blocked day still clears prevOne.
                    int startPos = pos - 1;

                    if (next == 0) {
                        if (previous > 0) {
                            startPos = monthEndingCell;
                        }
                        // If some date is disabled or already booked than it'll not replicate to previous month
                        for (int i = monthBeginningCell; i <= startPos; i++) {
                            if (cells.get(i).isDisabled() || cells.get(i).isBooked())
                                prevOne = false;
                        }


                        if (prevOne)
                            for (int i = monthBeginningCell; i <= startPos; i++)
                                dateList.add(getTimeInMilli(cells.get(i).getDate()));
                        else if (blockedStep == 0)
                            blockedStep = previous + 1;
                        previous += 1;
                    } else {
                        next -= 1;
                        if (next < blockedStep)
                            blockedStep = 0;
                        int c_month, c_year;
                        List<Long> removeMonthsList = new ArrayList<>();
                        for (int i = 1; i < dateList.size(); i++) {

                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(dateList.get(i));
                            c_month = cal.get(Calendar.MONTH);
                            c_year = cal.get(Calendar.YEAR);
                            if (c_month == currentDate.get(Calendar.MONTH)
                                    && c_year == currentDate.get(Calendar.YEAR))
                                removeMonthsList.add(dateList.get(i));

                        }
                        dateList.removeAll(removeMonthsList);

                    }
                }
                for (int i = 0; i < dateList.size(); i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(dateList.get(i));
                    Log.i(TAG, "onItemClick: " + cal.getTime());

                }

                updateCalendar();
            }
        });

    }

    /**
     * Yields the same instant as date.getTime(), passed through a default Calendar.
     */
    private long getTimeInMilli(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.getTimeInMillis();
    }

    public void calendarType(String calendarType) {
        this.calendarType = calendarType;
        // Any other value leaves the pickup and return row as it is.
        if(calendarType.equalsIgnoreCase("book")){
            llPickupReturn.setVisibility(VISIBLE);

        }
    }
    /**
     * Changes only the two labels. dateList, pos and the cells stay as they are.
     */
    public void setPickupReturn(Date pickUpDate,Date returnDate) {
        tvPickup.setText(sdf.format(pickUpDate));
        tvReturn.setText(sdf.format(returnDate));

    }

    /**
     * Returns 0 for the same day of month and 1 for a later day of month, but only when the year
     * matches today's and the month is not earlier. Every other case gives -1.
     */
    public int compare(Date date1) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);

        if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) >= calendar.get(Calendar.MONTH)) {

            if (cal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                return 0;

            } else if (cal.get(Calendar.DAY_OF_MONTH) > calendar.get(Calendar.DAY_OF_MONTH)) {
                return 1;
            }
        }
        return -1;
    }

    public void updateCalendar() {
        // Redraws with the last event list. dateList is applied again, so selections survive month
        // changes.
        updateCalendar(eventList);
    }


    public List<Long> getDateList(){

        // Callers get the same list this view edits, not a copy.
        return dateList;
    }
    public String getPickUpDate(){
        return tvPickup.getText().toString().trim();
    }
    public String getReturnDate(){
        return tvReturn.getText().toString().trim();
    }


    /**
     * Display dates correctly in grid
     */
    public void updateCalendar(List<CalendarDataModel> events) {
        // Stored so the no-argument updateCalendar reuses it.
        this.eventList = events;

        cells = new ArrayList<>();
        Calendar calendar = (Calendar) currentDate.clone();

        // determine the cell for current month's beginning
        int month = calendar.get(GregorianCalendar.MONTH);
        Log.i(TAG, "updateCalendar:calendarMonth--- " + month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Columns start on Sunday, and DAY_OF_WEEK is 1 for Sunday. Example: a month starting on
        // Wednesday (4) gets 3 leading cells from the month before, so monthBeginningCell is 3.
        // For 30 days monthEndingCell is 3 + 30 - 1 = 32.
        int monthStartDayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1;
        monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthStartDayOfWeek);

        // currentDate uses Locale.US, where weeks begin on Sunday, matching the grid columns. Five
        // weeks give 35 cells.
        int maxWeeksInMonth=currentDate.getActualMaximum(Calendar.WEEK_OF_MONTH);

        // fill cells
        monthEndingCell = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        monthEndingCell += monthBeginningCell - 1;

        while (cells.size() < maxWeeksInMonth*7) {
            boolean isDisabled = false, isBooked = false,isChecked=false;

            // Flags apply only to days of the shown month. A checked event moves into dateList and
            // is removed from the list passed in, so later redraws do not add it again.
            if (eventList != null) {
                for (int i = 0; i < eventList.size(); i++) {

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(eventList.get(i).getDate());
                    int date = cal.get(Calendar.DAY_OF_MONTH);
                    int c_month = cal.get(Calendar.MONTH);
                    int c_year = cal.get(Calendar.YEAR);
                    if (date == calendar.get(Calendar.DAY_OF_MONTH)
                            && c_month == calendar.get(Calendar.MONTH)
                            && c_year == calendar.get(Calendar.YEAR)
                            && c_month == month) {
                        isDisabled = eventList.get(i).isDisabled();
                        isBooked = eventList.get(i).isBooked();
                        isChecked = eventList.get(i).isChecked();
                        if(isChecked){
                            eventList.remove(i);
                            dateList.add(cal.getTimeInMillis());
                        }
                        break;
                    }
                }
            }


            // A selected day is checked in book mode. In other modes it flips the disabled flag,
            // the mark that my_car uses for a selected day.
            for (int i = 0; i < dateList.size(); i++) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dateList.get(i));
                int date = cal.get(Calendar.DAY_OF_MONTH);
                int c_month = cal.get(Calendar.MONTH);
                int c_year = cal.get(Calendar.YEAR);
                if (date == calendar.get(Calendar.DAY_OF_MONTH)
                        && c_month == calendar.get(Calendar.MONTH)
                        && c_year == calendar.get(Calendar.YEAR)
                        && c_month == month) {
                    if (calendarType.equalsIgnoreCase("book")) isChecked = true;
                    else isDisabled = !isDisabled;
                    break;
                }
            }

            cells.add(new CalendarData(calendar.getTime(), isChecked, isBooked, isDisabled));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // update grid
        adapter = new CalendarAdapter(getContext(), currentDate, cells, calendarType);
        grid.setAdapter(adapter);

        // update title
        txtDate.setText(new SimpleDateFormat(dateFormat).format(currentDate.getTime()));

    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void clear(){
        // Removes only the selections. The cells, labels and pos keep their state until the next
        // updateCalendar or click.
        dateList.clear();
    }
}
