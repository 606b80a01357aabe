package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import co.cymedor.R;

import java.util.List;

/**
 * Single-choice rows of the delivery fee options, each shown as the server sends it.
 */
public class DeliveryFeeAdapter extends BaseAdapter {

    Context mContext;
    List<String> mList;

    public DeliveryFeeAdapter(Context context, List<String> list) {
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
            // The row is itself a CheckedTextView, so the list's setItemChecked shows its tick.
            rowView = inflater.inflate(R.layout.row_single_choice, parent, false);
            holder.tvTitle = (CheckedTextView) rowView.findViewById(R.id.tv_title);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tvTitle.setText(mList.get(position));
        return rowView;
    }

    static class ViewHolder {
        CheckedTextView tvTitle;
    }
}
