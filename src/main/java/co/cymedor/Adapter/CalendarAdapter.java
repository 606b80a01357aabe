/*
 * Colours the day cells of a month GridView from a list of CalendarData, one cell per entry,
 * reusing each inflated cell through a ViewHolder. getView compares each cell's date with the
 * month held in currentDate and with the moment the adapter was built. It then picks one look by a
 * fixed order of checks: other month or past, booked, checked or owner-disabled, and plain
 * disabled. calendarType only matters for disabled days.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.cymedor.R;
import co.cymedor.model.CalendarData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Day cells of one month grid. Days of the neighbouring months and past days are greyed, today is
 * bold, booked days are red, checked days take the primary colour. A disabled day is the owner's
 * pick in "my_car" mode (primary colour) and an unavailable day otherwise (struck through).
 */
public class CalendarAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The month being shown; only its MONTH field is read, against each cell's month().
     */
    private Calendar currentDate;
    private List<CalendarData> mList;
    private String calendarType;
    /**
     * Taken once when the adapter is built, so a grid left open past midnight keeps the old today
     * until a new adapter is made.
     */
    private Calendar today = Calendar.getInstance();

    public CalendarAdapter(Context context, Calendar currentDate, ArrayList<CalendarData> cells, String calendarType) {
        this.mContext = context;
        this.currentDate = currentDate;
        this.mList = cells;
        this.calendarType = calendarType;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_calendar_day, parent, false);
            holder.tvDay = rowView.findViewById(R.id.tv_day);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        CalendarData item = mList.get(position);
        Calendar cal = Calendar.getInstance();
        cal.setTime(item.getDate());
        holder.tvDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

        // Year plus day of year matches the calendar date whatever the time of day; a cell at
        // 00:00 and today at 15:30 on the same date both count as today.
        boolean isToday = cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        // before compares full instants, so without the isToday guard today's cell stamped at
        // midnight would count as past and turn grey.
        boolean isPast = !isToday && cal.before(today);
        // A cell whose month differs from the shown one, such as 31 March in an April grid, is
        // greyed before any booked or checked state is looked at.
        boolean otherMonth = item.month() != currentDate.get(Calendar.MONTH);

        int textColor = mContext.getResources().getColor(R.color.black);
        // A colour of 0 is fully transparent, so a cell with no state shows the grid's own
        // background.
        int background = 0;
        boolean struck = false;
        // Only the first true branch applies, so a booked day in the past shows grey, not red.
        if (otherMonth || isPast) {
            textColor = mContext.getResources().getColor(R.color.gray);
        } else if (item.isBooked()) {
            textColor = mContext.getResources().getColor(R.color.white);
            background = mContext.getResources().getColor(R.color.colorFF003C);
        } else if (item.isChecked() || (item.isDisabled() && "my_car".equals(calendarType))) {
            textColor = mContext.getResources().getColor(R.color.white);
            background = mContext.getResources().getColor(R.color.colorPrimary);
        } else if (item.isDisabled()) {
            textColor = mContext.getResources().getColor(R.color.gray);
            struck = true;
        }
        // Every state is set both ways because cells are recycled.
        holder.tvDay.setTextColor(textColor);
        holder.tvDay.setBackgroundColor(background);
        holder.tvDay.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
        if (struck) {
            holder.tvDay.setPaintFlags(holder.tvDay.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.tvDay.setPaintFlags(holder.tvDay.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return rowView;
    }

    static class ViewHolder {
        TextView tvDay;
    }
}
