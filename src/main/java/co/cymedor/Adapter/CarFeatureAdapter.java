package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.cymedor.R;
import co.cymedor.retrofit.model.CarFeatureResponse;

import java.util.List;

/**
 * Car feature rows with a tick for each checked feature. Row 0 is the screen's "check all" row,
 * built like any other feature.
 */
public class CarFeatureAdapter extends BaseAdapter {

    Context mContext;
    List<CarFeatureResponse.CarFeature> mList;

    public CarFeatureAdapter(Context context, List<CarFeatureResponse.CarFeature> list) {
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
            holder.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
            holder.ivCheck = (ImageView) rowView.findViewById(R.id.iv_check);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tvTitle.setText(mList.get(position).getTitle());
        // The tick follows the item's own flag, which the screen flips on each tap.
        holder.ivCheck.setImageResource(mList.get(position).isChecked() ? R.drawable.tick_on : R.drawable.tick_off);
        return rowView;
    }

    static class ViewHolder {
        TextView tvTitle;
        ImageView ivCheck;
    }
}
