/*
 * Binds a list of string maps to address suggestion rows in a ListView, reusing each inflated row
 * through a ViewHolder kept in its tag. getView reads the "name" key for the title and the
 * "place_id" key to pick the icon state, so a caller builds each entry with those two keys.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.cymedor.R;

import java.util.HashMap;
import java.util.List;

/**
 * Address suggestion rows showing each entry's "name". The entry without a place_id is the
 * current-location row and carries the location icon.
 */
public class AddressAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The caller's list is kept by reference, not copied, and each position indexes it directly,
     * so changes the caller makes show once the adapter is notified.
     */
    List<HashMap<String, String>> mList;

    public AddressAdapter(Context context, List<HashMap<String, String>> list) {
        this.mContext = context;
        this.mList = list;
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
        // A null convertView means there is no recycled row to reuse; inflating with attachToRoot
        // false leaves adding the row to the ListView itself.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_address, parent, false);
            holder.ivLocation = rowView.findViewById(R.id.iv_location);
            holder.tvTitle = rowView.findViewById(R.id.tv_title);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tvTitle.setText(mList.get(position).get("name"));
        // Set both ways because rows are recycled.
        if ("".equals(mList.get(position).get("place_id"))) {
            holder.ivLocation.setVisibility(View.VISIBLE);
        } else {
            holder.ivLocation.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }

    static class ViewHolder {
        ImageView ivLocation;
        TextView tvTitle;
    }
}
