package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import co.cymedor.R;
import co.cymedor.retrofit.model.BankResponse;

import java.util.List;

/**
 * Single-choice rows of bank names, or of account types when the screen picks one.
 */
public class BankAndAccountAdapter extends BaseAdapter {

    Context mContext;
    List<BankResponse.Result> mList;

    public BankAndAccountAdapter(Context context, List<BankResponse.Result> list) {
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
        holder.tvTitle.setText(mList.get(position).getName());
        return rowView;
    }

    static class ViewHolder {
        CheckedTextView tvTitle;
    }
}
