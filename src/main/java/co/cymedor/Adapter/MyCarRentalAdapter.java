/*
 * Shows rental bookings as rows with a circular profile image, a title, an optional subtitle, a
 * reformatted date range, a status label and an unread-message marker. Rows are recycled through a
 * ViewHolder kept in the view tag. One parser, one formatter and one Calendar are fields shared by
 * every getView call, so binding must stay on a single thread. Status text and colour come from
 * showStatus, which falls back to the text colours saved when the row was inflated.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.retrofit.model.MyCarRentalResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MyCarRentalAdapter extends BaseAdapter {

    private Context context;
    private List<MyCarRentalResponse.Result> list;
    private ImageLoader imageLoader;
    /**
     * Incoming dates must match this pattern. Neither format names a locale, so the default locale
     * applies, including the month name written by MMM.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * Example: an input time of 14:30:00 is written as 02:30PM, after the day and the short month
     * name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM / hh:mma");
    private Calendar calendar = Calendar.getInstance();
    /**
     * False by default, so the subtitle is hidden unless setShowSubTitle(true) is called before
     * rows are bound.
     */
    private boolean showSubTitle;

    public MyCarRentalAdapter(Context context, List<MyCarRentalResponse.Result> list) {
        this.context = context;
        this.list = list;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.row_rental, null);
            holder.ivImage = convertView.findViewById(R.id.iv_image);
            holder.tvTitle = convertView.findViewById(R.id.tv_title);
            holder.tvSubTitle = convertView.findViewById(R.id.tv_sub_title);
            holder.tvStatus = convertView.findViewById(R.id.tv_status);
            // Read before any setTextColor call, so it holds the layout's own colours, which
            // showStatus restores for unknown statuses on recycled rows.
            holder.statusColors = holder.tvStatus.getTextColors();
            holder.tvDate = convertView.findViewById(R.id.tv_date);
            holder.ivMessage = convertView.findViewById(R.id.iv_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String profilePic = list.get(position).getProfilePic();
        String title = list.get(position).getTitle();
        String subTitle = list.get(position).getSubTitle();
        String fromDate = list.get(position).getFromDate();
        String toDate = list.get(position).getToDate();
        String status = list.get(position).getStatus();
        int unreadMessages = list.get(position).getTotalUnreadMessages();

        // Only ever hides; when the flag is true the subtitle keeps the layout's visibility.
        if (!showSubTitle)
            holder.tvSubTitle.setVisibility(View.GONE);

        // Both branches set visibility, so a recycled row never keeps the marker of an earlier
        // booking.
        if (unreadMessages == 0)
            holder.ivMessage.setVisibility(View.GONE);
        else
            holder.ivMessage.setVisibility(View.VISIBLE);

        // A date that does not match sdf prints the error and is shown as received. If fromDate
        // converts but toDate fails, the range mixes one formatted and one raw date. A null date
        // makes parse throw NullPointerException, which this catch does not handle.
        try {
            calendar.setTime(sdf.parse(fromDate));
            fromDate = dateFormat.format(calendar.getTime());
            calendar.setTime(sdf.parse(toDate));
            toDate = dateFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tvDate.setText(fromDate.concat(" - ").concat(toDate));
        holder.tvTitle.setText(title);
        holder.tvSubTitle.setText(subTitle);
        // The raw status is shown first. showStatus replaces it with localized text and colour for
        // known values, and any other value stays as received.
        holder.tvStatus.setText(status);
        showStatus(holder, status);
        imageLoader.displayImage(profilePic, holder.ivImage, null, 256);

        return convertView;
    }

    static class ViewHolder {
        CircleImageView ivImage;
        TextView tvTitle;
        TextView tvSubTitle;
        TextView tvStatus;
        ColorStateList statusColors;
        TextView tvDate;
        ImageView ivMessage;
    }

    public boolean isShowSubTitle() {
        return showSubTitle;
    }

    /**
     * Affects rows bound after the call; rows already on screen change only when they are redrawn.
     */
    public void setShowSubTitle(boolean showSubTitle) {
        this.showSubTitle = showSubTitle;
    }

    /**
     * Matching is case-sensitive. A null status throws NullPointerException in the switch.
     * Unmatched values leave the text, in the row's own colour.
     */
    private void showStatus(ViewHolder holder, String status) {

        switch (status) {
            case "completed":
                holder.tvStatus.setText(R.string.completed);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.color2DCC70));
                break;
            case "approved":
                holder.tvStatus.setText(R.string.approved);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.color2DCC70));
                break;
            case "pending":
                holder.tvStatus.setText(R.string.pending);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                break;
            case "expired":
                holder.tvStatus.setText(R.string.expired);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorFF003C));
                break;
            case "rejected":
                holder.tvStatus.setText(R.string.rejected);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorFF003C));
                break;
            case "cancelled":
                holder.tvStatus.setText(R.string.cancelled);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorFF003C));
                break;
            default:
                holder.tvStatus.setTextColor(holder.statusColors);
                break;
        }

    }

}
