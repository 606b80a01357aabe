/*
 * Shows the user's cars in a grid, each row with a "Make Model(Year)" title, a status label and a
 * car image. Rows are recycled: a new row is inflated only when the grid passes none, and the
 * ViewHolder kept in the view's tag saves the view lookups after that. Status matching ignores
 * case and sets both a string resource and a colour.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.retrofit.model.SearchResponse;

import java.util.List;

public class MyCarAdapter extends BaseAdapter {

    Context mContext;
    List<SearchResponse.Result> list;
    ImageLoader imageLoader;

    public MyCarAdapter(Context mContext, List<SearchResponse.Result> list) {

        this.mContext = mContext;
        this.list = list;
        imageLoader = new ImageLoader(mContext);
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
    public View getView(int position, View gridView, ViewGroup parent) {

        final ViewHolder holder;

        // First use of this row: inflate it and cache its child views in the tag.
        if (gridView == null) {
            holder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflator.inflate(R.layout.row_add_car, null);
            holder.tvVehicleName = gridView.findViewById(R.id.tv_vehicle_name);
            holder.tvListing = gridView.findViewById(R.id.tv_status);
            holder.ivVehicleImage = gridView.findViewById(R.id.iv_vehicle_image);
            gridView.setTag(holder);
        } else {
            holder = (ViewHolder) gridView.getTag();
        }

        // There is no space before the bracket: make "A", model "B" and year "C" give "A B(C)".
        String strCarName = list.get(position).getMakeTitle() + " " + list.get(position).getModelTitle() + "(" + list.get
                (position).getYearMade() + ")";

        holder.tvVehicleName.setText(strCarName);

        // A null status throws on equalsIgnoreCase. A value outside the five handled ones sets
        // nothing, so a recycled row keeps the label and colour of the car it showed before.
        String carStatus = list.get(position).getStatus();
        if (carStatus.equalsIgnoreCase("listed")) {
            holder.tvListing.setText(R.string.listed);
            holder.tvListing.setTextColor(mContext.getResources().getColor(R.color.color34BE53));
        } else if (carStatus.equalsIgnoreCase("pending")) {
            holder.tvListing.setText(R.string.pending);
            // A fixed ARGB literal rather than a colour resource, shared with the notlisted case.
            holder.tvListing.setTextColor(0xff0000ff);
        } else if (carStatus.equalsIgnoreCase("notlisted")) {
            holder.tvListing.setText(R.string.not_listed);
            holder.tvListing.setTextColor(0xff0000ff);
        } else if (carStatus.equalsIgnoreCase("incomplete")) {
            holder.tvListing.setText(R.string.complete_listing);
            holder.tvListing.setTextColor(mContext.getResources().getColor(R.color.colorF8D254));
        } else if (carStatus.equalsIgnoreCase("rejected")) {
            // The only label here taken from a literal instead of a string resource, so it is not
            // translated.
            holder.tvListing.setText("Rejected");
            holder.tvListing.setTextColor(mContext.getResources().getColor(R.color.colorFF003C));
        }

        // The last argument is the size passed to ImageLoader; no progress view is given.
        imageLoader.displayImage(list.get(position).getCarImage(), holder.ivVehicleImage, null, 256);

        return gridView;
    }

    static class ViewHolder {
        TextView tvVehicleName;
        TextView tvListing;
        ImageView ivVehicleImage;
    }
}
