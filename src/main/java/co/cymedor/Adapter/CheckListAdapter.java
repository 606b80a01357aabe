/*
 * Base list adapter that inflates row_check_list once per new row, keeps the title and tick views
 * in a ViewHolder tag, and fills them on each getView from the two abstract accessors. The list is
 * held by reference, so when a screen flips an item's flag and notifies the adapter, the new tick
 * appears on the next draw.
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

import java.util.List;

/**
 * Rows of a title with a tick that follows the item's own checked flag, which the screen flips on
 * each tap. Subclasses say where an item keeps its title and its flag.
 */
public abstract class CheckListAdapter<T> extends BaseAdapter {

    Context mContext;
    List<T> mList;

    public CheckListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Called on every getView for the row's item, and its result goes straight into the title
     * text.
     */
    protected abstract String getTitle(T item);

    protected abstract boolean isChecked(T item);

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
            holder.ivCheck = rowView.findViewById(R.id.iv_check);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tvTitle.setText(getTitle(mList.get(position)));
        // The image is set for both states on every call, so a recycled row never keeps the
        // previous item's tick.
        holder.ivCheck.setImageResource(isChecked(mList.get(position)) ? R.drawable.tick_on : R.drawable.tick_off);
        return rowView;
    }

    static class ViewHolder {
        TextView tvTitle;
        ImageView ivCheck;
    }
}
