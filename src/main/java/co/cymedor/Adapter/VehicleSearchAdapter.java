/*
 * Builds search-result rows from a list of VehicleSearchModel. Each row view is inflated once and
 * its child views are cached in a ViewHolder kept in the view's tag. Every call to getView rebinds
 * all fields from the model at that position. Both photos go through one ImageLoader, which
 * fetches them off the main thread; only the vehicle photo shows a progress bar while it loads.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.model.VehicleSearchModel;

import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Search result rows: vehicle photo, name and daily price, owner photo and name, distance and an
 * instant-booking badge. A row tap is handled by the list's item click listener.
 */
public class VehicleSearchAdapter extends BaseAdapter {

    Context mContext;
    List<VehicleSearchModel> mList;
    /**
     * One loader per adapter, but its memory cache and download pool are static, so they are
     * shared with every other loader.
     */
    ImageLoader imageLoader;

    public VehicleSearchAdapter(Context context, List<VehicleSearchModel> list) {
        this.mContext = context;
        this.mList = list;
        imageLoader = new ImageLoader(context);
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
        // Row ids are just positions, so an id changes whenever the list is reordered or
        // shortened.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // Only a fresh row is inflated and searched. A recycled row brings its ViewHolder in the
        // tag, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_vehicle_search, parent, false);
            holder.ivVehicleImage = rowView.findViewById(R.id.iv_vehicle_image);
            holder.ivProfileImage = rowView.findViewById(R.id.iv_profile);
            holder.tvProfileName = rowView.findViewById(R.id.tv_profile_name);
            holder.tvPrice = rowView.findViewById(R.id.tv_price);
            holder.tvVehicleName = rowView.findViewById(R.id.tv_vehicle_name);
            holder.tvDistance = rowView.findViewById(R.id.tv_distance);
            holder.rlInstantBooking = rowView.findViewById(R.id.rl_instant_booking);
            holder.progressBar = rowView.findViewById(R.id.progress_bar);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        VehicleSearchModel model = mList.get(position);

        // The owner photo is decoded at about 256 pixels with no progress bar, and the vehicle
        // photo at about 512 with the row's progress bar.
        imageLoader.displayImage(model.getUserProfile(), holder.ivProfileImage, null, 256);
        imageLoader.displayImage(model.getVehicleProfile(), holder.ivVehicleImage, holder.progressBar, 512);
        // As in the other vehicle cards, the flag "n" shows the first name only.
        if (model.getOverridePicName().equalsIgnoreCase("n")) {
            holder.tvProfileName.setText(model.getUserName());
        } else {
            // Any other flag value shows the first and last name joined by a space.
            holder.tvProfileName.setText(model.getUserName() + " " + model.getLastName());
        }
        // Appends the localized word after the distance, e.g. a distance of 3.5 gives "3.5 "
        // followed by the away string.
        holder.tvDistance.setText(model.getDistance() + " " + mContext.getResources().getString(R.string.away));
        holder.tvVehicleName.setText(model.getVehicleName());
        // Currency string, then the price, then "/" and the day string; a price of 40 gives the
        // currency string, "40/" and the day string.
        holder.tvPrice.setText(mContext.getResources().getString(R.string.currency) + model.getPricePerDay() + "/" + mContext.getResources().getString(R.string.day));
        // Set both ways because rows are recycled.
        if (model.getIsInstantBookingEnabled() == 1) {
            holder.rlInstantBooking.setVisibility(View.VISIBLE);
        } else {
            holder.rlInstantBooking.setVisibility(View.GONE);
        }
        return rowView;
    }

    static class ViewHolder {
        ImageView ivVehicleImage, ivProfileImage;
        TextView tvProfileName, tvDistance, tvPrice;
        AutofitTextView tvVehicleName;
        RelativeLayout rlInstantBooking;
        ProgressBar progressBar;
    }
}
