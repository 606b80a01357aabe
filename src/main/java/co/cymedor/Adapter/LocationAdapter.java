/*
 * Binds a list of string maps to numbered place suggestion rows, reusing each inflated
 * row_location through a ViewHolder stored in the row's tag. Each getView reads the entry's
 * "serial_number" and "name" keys and writes them as text. The number is taken from the map, not
 * computed from the position.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.cymedor.R;

import java.util.HashMap;
import java.util.List;

/**
 * Numbered place suggestion rows: each entry's "serial_number" and "name".
 */
public class LocationAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The caller's list is held by reference, and each position indexes it directly.
     */
    List<HashMap<String, String>> mList;

    public LocationAdapter(Context context, List<HashMap<String, String>> list) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_location, parent, false);
            holder.tvSerialNumber = rowView.findViewById(R.id.tv_serial_number);
            holder.tvName = rowView.findViewById(R.id.tv_name);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Both texts are set on every call, so a recycled row shows only the current entry's
        // values.
        holder.tvSerialNumber.setText(mList.get(position).get("serial_number"));
        holder.tvName.setText(mList.get(position).get("name"));
        return rowView;
    }

    static class ViewHolder {
        TextView tvSerialNumber;
        TextView tvName;
    }
}
