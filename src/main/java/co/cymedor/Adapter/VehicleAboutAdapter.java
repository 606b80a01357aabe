/*
 * Fills the row_check_list layout for a list of VehicleFilterModel, one row per entry, keeping
 * icon, title and tick views in a ViewHolder. getView loads a remote icon with Picasso when the
 * model has one. It takes the tick from one of two sources: the model's own flag for checkable
 * rows, or the ListView's checked position for the rest. That second path needs the parent to be
 * an AbsListView.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.cymedor.R;
import co.cymedor.model.VehicleFilterModel;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Picker rows for vehicle type, make, model or feature: optional icon, title and a tick. Feature
 * rows are checkable and tick by their own flag; the other rows tick the list's checked row.
 */
public class VehicleAboutAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The caller's list is held by reference, and each position indexes it directly.
     */
    List<VehicleFilterModel> mList;

    public VehicleAboutAdapter(Context context, List<VehicleFilterModel> list) {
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
            rowView = inflater.inflate(R.layout.row_check_list, parent, false);
            holder.ivIcon = rowView.findViewById(R.id.iv_icon);
            holder.tvTitle = rowView.findViewById(R.id.tv_title);
            holder.ivCheck = rowView.findViewById(R.id.iv_check);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        VehicleFilterModel model = mList.get(position);
        holder.tvTitle.setText(model.getTitle());

        // The icon is optional; rows without one hide the image so recycled rows drop the old one.
        if (model.getIcon() != null && !model.getIcon().equals("")) {
            holder.ivIcon.setVisibility(View.VISIBLE);
            // The launcher icon shows while loading and stays in place if the load fails.
            Picasso.with(mContext).load(model.getIcon()).placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher).into(holder.ivIcon);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }

        // The cast works only when the adapter sits in an AbsListView such as a ListView. For
        // non-checkable rows the list's checked position decides, so after setItemChecked(2, true)
        // only row 2 gets tick_on.
        boolean checked = model.isCheckable() ? model.isChecked() : ((AbsListView) parent).isItemChecked(position);
        holder.ivCheck.setImageResource(checked ? R.drawable.tick_on : R.drawable.tick_off);
        return rowView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        ImageView ivCheck;
    }
}
