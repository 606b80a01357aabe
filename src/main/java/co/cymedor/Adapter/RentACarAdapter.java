/*
 * Renders rental bookings as rows with a photo, title, optional subtitle, status label, date range
 * and unread-message icon. getView recycles rows through a ViewHolder, reads one Result's fields,
 * reformats its two dates with the shared formatters and Calendar, and hands the status to
 * showStatus for a label and colour. Photos go through the project's ImageLoader, created once per
 * adapter. The subtitle stays hidden unless setShowSubTitle(true) is called before rows are drawn.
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
import co.cymedor.retrofit.model.RentACarResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class RentACarAdapter extends BaseAdapter {

    private Context context;
    private List<RentACarResponse.Result> list;
    private boolean showSubTitle;
    private ImageLoader imageLoader;
    /**
     * Parses the server date text; entry and departure strings must match this pattern, with a
     * 24-hour clock.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * Output is the day, the short month name, a slash, then a 12-hour time with the AM/PM marker,
     * all in the default locale; 14:30 comes out as 02:30PM in an English locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM / hh:mma");
    /**
     * One Calendar shared by every getView call, used only to carry the parsed time to the
     * formatter.
     */
    private Calendar calendar = Calendar.getInstance();

    public RentACarAdapter(Context context, List<RentACarResponse.Result> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_rental, null);
            holder.ivImage = rowView.findViewById(R.id.iv_image);
            holder.tvTitle = rowView.findViewById(R.id.tv_title);
            holder.tvSubTitle = rowView.findViewById(R.id.tv_sub_title);
            holder.tvStatus = rowView.findViewById(R.id.tv_status);
            // Captured from the freshly inflated layout, before any status colour is applied, so
            // showStatus can restore the original colours later.
            holder.statusColors = holder.tvStatus.getTextColors();
            holder.tvDate = rowView.findViewById(R.id.tv_date);
            holder.ivMessage = rowView.findViewById(R.id.iv_message);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        String url = list.get(position).getPhoto();
        String title = list.get(position).getTitle();
        String subTitle = list.get(position).getSubTitle();
        String entryDate = list.get(position).getFromDate();
        String departureDate = list.get(position).getToDate();
        String status = list.get(position).getStatus();
        int unreadMessages = list.get(position).getTotalUnreadMessages();

        // With showSubTitle false, its default, the subtitle is hidden; its text is still set
        // below.
        if (!showSubTitle) {
            holder.tvSubTitle.setVisibility(View.GONE);
        }

        // Both branches set visibility, so a recycled row never keeps the icon from another
        // booking.
        if (unreadMessages == 0) {
            holder.ivMessage.setVisibility(View.GONE);
        } else {
            holder.ivMessage.setVisibility(View.VISIBLE);
        }
        // If the entry date fails to parse, neither date is reformatted; if only the departure
        // fails, the entry is formatted and the departure keeps its server text.
        try {
            calendar.setTime(sdf.parse(entryDate));
            entryDate = dateFormat.format(calendar.getTime());
            calendar.setTime(sdf.parse(departureDate));
            departureDate = dateFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tvDate.setText(entryDate.concat(" - ").concat(departureDate));
        holder.tvTitle.setText(title);
        holder.tvSubTitle.setText(subTitle);
        holder.tvStatus.setText(status);
        // For known status values this replaces the raw text set just above. Any other value
        // leaves the raw text, in the row's own colour.
        showStatus(holder, status);
        imageLoader.displayImage(url, holder.ivImage, null, 256);

        return rowView;
    }

    public boolean isShowSubTitle() {
        return showSubTitle;
    }

    public void setShowSubTitle(boolean showSubTitle) {
        this.showSubTitle = showSubTitle;
    }

    static class ViewHolder {
        CircleImageView ivImage;
        TextView tvTitle, tvSubTitle, tvStatus;
        ColorStateList statusColors;
        ImageView ivMessage;
        TextView tvDate;
    }

    /**
     * Maps the server's lower-case status words to a localized label and colour. Completed and
     * approved share one colour; cancelled, rejected and expired share another. Matching is
     * case-sensitive, any other value gives -1 and keeps the text in the row's own colour, and
     * status must not be null.
     */
    private void showStatus(ViewHolder holder, String status) {
        // Turns the word into an index 0 to 5 for the switch; for example "rejected" fails the
        // first four tests and yields 4, one of the red-colour cases.
        int statusCode = status.equals("completed") ? 0 : status.equals("approved") ? 1 : status.equals("pending") ? 2 : status.equals("cancelled") ? 3 : status.equals("rejected") ? 4 : status.equals("expired") ? 5 : -1;
        switch (statusCode) {
            case 0:
                holder.tvStatus.setText(R.string.completed);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.color2DCC70));
                break;
            case 1:
                holder.tvStatus.setText(R.string.approved);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.color2DCC70));
                break;
            case 2:
                holder.tvStatus.setText(R.string.pending);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                break;
            case 3:
                holder.tvStatus.setText(R.string.cancelled);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorFF003C));
                break;
            case 4:
                holder.tvStatus.setText(R.string.rejected);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorFF003C));
                break;
            case 5:
                holder.tvStatus.setText(R.string.expired);
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorFF003C));
                break;
            default:
                // Restores the colours captured at inflate, so a recycled row that last showed a
                // green "completed" does not keep that colour for an unknown status.
                holder.tvStatus.setTextColor(holder.statusColors);
                break;
        }

    }
}
