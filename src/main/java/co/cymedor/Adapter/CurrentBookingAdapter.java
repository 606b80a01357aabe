package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.cymedor.R;
import co.cymedor.retrofit.model.CarDetailResponse;

import java.util.List;

/**
 * Booking cards of a car: a "current booking" or "booking" label, then the from and to date and
 * time.
 */
public class CurrentBookingAdapter extends RecyclerView.Adapter<CurrentBookingAdapter.CustomViewHolder> {
    private Context mContext;
    private List<CarDetailResponse.CurrentBooking> list;

    public CurrentBookingAdapter(Context context, List<CarDetailResponse.CurrentBooking> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_current_booking, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        CarDetailResponse.CurrentBooking booking = list.get(position);
        // The flag marks the booking running today, as on the detail screen's inline card.
        holder.tvBooking.setText(booking.getCurrentDate() ? R.string.current_booking : R.string.booking);
        holder.tvFromDate.setText(booking.getFromDate());
        holder.tvFromTime.setText(booking.getFromTime());
        holder.tvToDate.setText(booking.getToDate());
        holder.tvToTime.setText(booking.getToTime());
    }

    /**
     * The list may be null when the car has no bookings; that shows no card.
     */
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView tvBooking, tvFromDate, tvFromTime, tvToDate, tvToTime;

        public CustomViewHolder(View itemView) {
            super(itemView);
            tvBooking = itemView.findViewById(R.id.tv_booking);
            tvFromDate = itemView.findViewById(R.id.tv_from_date);
            tvFromTime = itemView.findViewById(R.id.tv_from_time);
            tvToDate = itemView.findViewById(R.id.tv_to_date);
            tvToTime = itemView.findViewById(R.id.tv_to_time);
        }
    }
}
