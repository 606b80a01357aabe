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
 * Single-choice rows of the text of each item. The row is itself a CheckedTextView, so the list's
 * setItemChecked shows its tick. Subclasses say what text an item shows.
 */
public abstract class SingleChoiceAdapter<T> extends BaseAdapter {

    Context mContext;
    List<T> mList;

    public SingleChoiceAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mList = list;
    }

    protected abstract String getText(T item);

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
        View rowView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_single_choice, parent, false);
        }
        ((CheckedTextView) rowView.findViewById(R.id.tv_title)).setText(getText(mList.get(position)));
        return rowView;
    }
}
