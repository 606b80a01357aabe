/*
 * Shows vehicle search results in a RecyclerView, each card carrying the owner's avatar and name,
 * the vehicle photo, name, distance, daily price and an instant-booking badge. onBindViewHolder
 * reads one VehicleSearchModel, loads both images through the project's ImageLoader and wires two
 * taps: the owner's name opens ActivityUserProfile and the vehicle photo opens
 * ActivityBookingDetail. setData swaps in a new list and redraws every card.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.cymedor.Activity.ActivityBookingDetail;
import co.cymedor.Activity.ActivityUserProfile;
import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.model.VehicleSearchModel;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class SelectMoreAdapter extends RecyclerView.Adapter<SelectMoreAdapter.CustomViewHolder> {
    private Context mContext;
    /**
     * Replaced by the constructor and again by setData; the adapter holds the caller's list
     * object.
     */
    private List<VehicleSearchModel> list = new ArrayList<>();
    ImageLoader imageLoader;

    public SelectMoreAdapter(Context context, List<VehicleSearchModel> list) {
        this.mContext = context;
        this.list = list;
        // One loader per adapter serves every card.
        imageLoader = new ImageLoader(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_vehicle, null, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final VehicleSearchModel model = list.get(position);

        // The profile picture gets no progress bar while the vehicle photo uses the card's own;
        // the 256 and 512 are passed to ImageLoader unchanged.
        imageLoader.displayImage(model.getUserProfile(), holder.ivProfileImage, null, 256);
        imageLoader.displayImage(model.getVehicleProfile(), holder.ivVehicleImage, holder.progressBar, 512);
        // An override flag of "n" in either case shows the first name only; any other value
        // appends a space and the last name. getOverridePicName must not return null.
        if(model.getOverridePicName().equalsIgnoreCase("n")){
            holder.tvProfileName.setText(model.getUserName());
        }
        else{
            holder.tvProfileName.setText(model.getUserName()+ " "+model.getLastName());
        }
        // The distance is shown as the model gives it, followed by a space and the away string.
        holder.tvDistance.setText(model.getDistance() + " " + mContext.getResources().getString(R.string.away));
        holder.tvVehicleName.setText(model.getVehicleName());
        holder.tvPrice.setText(String.valueOf(model.getPricePerDay()));
        // A daily price of 45 gives "45" in tvPrice and the currency string, then 45, "/", and the
        // day string in tvInstantPrice.
        holder.tvInstantPrice.setText(mContext.getResources().getString(R.string.currency) + model.getPricePerDay() + "/" + mContext.getResources().getString(R.string.day));
        // Only the value 1 shows the instant-booking badge; each branch sets visibility, so
        // recycled cards are reset.
        if (model.getIsInstantBookingEnabled() == 1) {
            holder.rlInstantBooking.setVisibility(View.VISIBLE);
        } else {
            holder.rlInstantBooking.setVisibility(View.GONE);
        }

        // model is final so each listener captures the item bound now; a later bind replaces both
        // listeners.
        holder.tvProfileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, ActivityUserProfile.class).putExtra("user_id", model.getUserId()));
            }
        });
        holder.ivVehicleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both intents start from mContext, so it must be a context able to start
                // activities.
                mContext.startActivity(new Intent(mContext, ActivityBookingDetail.class).putExtra("vehicle_id", model.getVehicleId()).putExtra("from","more_bookings"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivVehicleImage;
        private ImageView ivProfileImage;
        private TextView tvProfileName, tvDistance, tvPrice, tvInstantPrice;
        private AutofitTextView tvVehicleName;
        private RelativeLayout rlInstantBooking;
        private ProgressBar progressBar;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ivVehicleImage = itemView.findViewById(R.id.iv_vehicle_image);
            ivProfileImage = itemView.findViewById(R.id.iv_profile);
            tvProfileName = itemView.findViewById(R.id.tv_profile_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvVehicleName = itemView.findViewById(R.id.tv_vehicle_name);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvInstantPrice = itemView.findViewById(R.id.tv_instant_price);
            rlInstantBooking = itemView.findViewById(R.id.rl_instant_booking);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Replaces the list reference wholesale; notifyDataSetChanged then rebinds all cards with no
     * per-item change events.
     */
    public void setData(List<VehicleSearchModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
