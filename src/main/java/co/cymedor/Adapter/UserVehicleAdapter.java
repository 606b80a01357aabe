/*
 * Lists vehicles from a search result with photo, name, distance from the device and daily price.
 * The constructor reads the device position once through GPSTracker, and getView measures each
 * vehicle's stored coordinates against that fixed point, so distances do not follow later movement
 * until a new adapter is built. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.Utils.GPSTracker;
import co.cymedor.retrofit.model.SearchResponse;

import java.util.List;
import java.util.Locale;

public class UserVehicleAdapter extends BaseAdapter {

    Context context;
    private List<SearchResponse.Result> mList;
    private ImageLoader imageLoader;
    /**
     * Device latitude and longitude captured at construction.
     */
    double lat;
    double lng;

    public UserVehicleAdapter(Context context, List<SearchResponse.Result> list) {
        this.context = context;
        this.mList = list;
        imageLoader = new ImageLoader(context);
        GPSTracker gpsTracker = new GPSTracker(context);
        lat = gpsTracker.getLatitude();
        lng = gpsTracker.getLongitude();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_user_vehicle, null);
            holder.ivVehicleImage = rowView.findViewById(R.id.iv_vehicle_image);
            holder.tvPrice = rowView.findViewById(R.id.tv_price);
            holder.tvVehicleName = rowView.findViewById(R.id.tv_vehicle_name);
            holder.tvDistance = rowView.findViewById(R.id.tv_distance);
            holder.progressBar = rowView.findViewById(R.id.progress_bar);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        String carImage = mList.get(position).getCarImage();

        imageLoader.displayImage(carImage, holder.ivVehicleImage, holder.progressBar, 512);
        // The Location objects exist only to call distanceTo, which returns metres; the provider
        // names are just labels.
        Location initialLoc = new Location("initial");
        initialLoc.setLatitude(lat);
        initialLoc.setLongitude(lng);
        Location finalLoc = new Location("final");
        finalLoc.setLatitude(mList.get(position).getLocLat());
        finalLoc.setLongitude(mList.get(position).getLocLon());
        // Metres times 0.001 gives kilometres, shown with two decimals in the default locale:
        // 1234.5 m becomes "1.23", or "1,23" where a comma is the decimal mark.
        String distanceString = String.format(Locale.getDefault(), "%.2f", initialLoc.distanceTo(finalLoc) * 0.001);
        holder.tvDistance.setText(distanceString + " " + context.getResources().getString(R.string.away));
        // Make, model and the year in brackets, separated by spaces.
        String vehicleName =  mList.get(position).getMakeTitle() + " " + mList.get(position).getModelTitle() + " (" + mList.get(position).getYearMade() + ")";
        holder.tvVehicleName.setText(vehicleName);
        // A custom-price flag of 1 picks the custom price, otherwise the estimated price; the
        // chosen string must parse as a number or parseDouble throws and the row is not built.
        double price = mList.get(position).getEnableCustomPrice() == 1 ? Double.parseDouble(mList.get(position).getCustomPrice()) : Double.parseDouble(mList.get(position).getCarEstimatedPrice());
        // price is a double, so 45 prints as 45.0 between the currency and the slash before the
        // day string.
        String estimatedPrice = context.getString(R.string.currency) + price + "/" + context.getString(R.string.day);
        holder.tvPrice.setText(estimatedPrice);
        return rowView;
    }

    static class ViewHolder {
        private ImageView ivVehicleImage;
        private ProgressBar progressBar;
        private TextView tvPrice, tvVehicleName, tvDistance;
    }
}
