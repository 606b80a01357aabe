/*
 * Shows a car's features as plain title rows in a ListView, reusing the check-list row layout with
 * its tick hidden. A ViewHolder in each row's tag keeps the title view, and getView writes the
 * feature's title into it.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.cymedor.R;
import co.cymedor.retrofit.model.CarDetailResponse;

import java.util.List;

/**
 * Read-only rows of a car's features, one title per row.
 */
public class SpecificationAdapterRetrofit extends BaseAdapter {

    Context mContext;
    /**
     * The list is held by reference and getCount reads its size each time, so a null list would
     * throw there.
     */
    List<CarDetailResponse.CarFeture> mList;

    public SpecificationAdapterRetrofit(Context context, List<CarDetailResponse.CarFeture> list) {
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
            holder.tvTitle = rowView.findViewById(R.id.tv_title);
            // Nothing is picked here, so the tick is never shown.
            rowView.findViewById(R.id.iv_check).setVisibility(View.GONE);
            // The tick is hidden only at inflation; every row this adapter builds hides it, so a
            // recycled row stays hidden.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tvTitle.setText(mList.get(position).getTitle());
        return rowView;
    }

    static class ViewHolder {
        TextView tvTitle;
    }
}
