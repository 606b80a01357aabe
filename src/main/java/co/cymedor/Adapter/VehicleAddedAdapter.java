/*
 * Shows each string of the list as one grid cell: a non-empty string is loaded with Picasso as an
 * image URL, scaled to fit and center-cropped, while an empty string shows the launcher icon as a
 * free slot.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.cymedor.R;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of the pictures of the cars just booked. An empty entry is a free slot and shows the
 * placeholder image.
 */
public class VehicleAddedAdapter extends RecyclerView.Adapter<VehicleAddedAdapter.CustomViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, so the caller must call the adapter's notify methods after
     * changing it.
     */
    private List<String> list;

    public VehicleAddedAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_vehicle_added, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        String url = list.get(position);
        // Picasso refuses an empty path, so a free slot gets the placeholder directly.
        if (url.equals("")) {
            // Cancels any load still pending for this recycled view, so an image from an earlier
            // URL cannot arrive over the placeholder.
            Picasso.with(mContext).cancelRequest(holder.ivVehicleImage);
            holder.ivVehicleImage.setImageResource(R.mipmap.ic_launcher);
        } else {
            // The launcher icon also stands in while the image loads and when the load fails.
            Picasso.with(mContext).load(url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                    .fit().centerCrop().into(holder.ivVehicleImage);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivVehicleImage;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ivVehicleImage = itemView.findViewById(R.id.iv_vehicle_image);
        }
    }
}
