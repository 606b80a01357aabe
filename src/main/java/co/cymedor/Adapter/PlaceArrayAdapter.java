/*
 * Lists place-autocomplete predictions as single-line rows showing each prediction's description.
 * The caller picks the row layout id, which must contain tv_title and view; getView recycles rows
 * through a ViewHolder in the row's tag and hides the view element on each bind.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.cymedor.R;
import co.cymedor.retrofit.model.AutoCompleteResponse;

import java.util.List;

public class PlaceArrayAdapter extends ArrayAdapter<AutoCompleteResponse.Prediction> {

    Context context;
    List<AutoCompleteResponse.Prediction> list;
    int resource;

    public PlaceArrayAdapter(Context context, int resource, List<AutoCompleteResponse.Prediction> places) {
        super(context, resource, places);
        this.context = context;
        // The same list is handed to ArrayAdapter, so the count it reports and the items getView
        // reads come from one list.
        this.list = places;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resource, null);
            holder.tvTitle = rowView.findViewById(R.id.tv_title);
            holder.view = rowView.findViewById(R.id.view);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Reset on each bind rather than at inflate, so a recycled row cannot show it either.
        holder.view.setVisibility(View.GONE);
        holder.tvTitle.setText(list.get(position).getDescription());
        holder.tvTitle.setSingleLine(true);
        return rowView;
    }


    static class ViewHolder {
        TextView tvTitle;
        View view;
    }
}
