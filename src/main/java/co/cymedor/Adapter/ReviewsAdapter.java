/*
 * Shows reviews as read-only rows with the reviewer's full name, comment date, review text and a
 * star score. getView recycles rows through a ViewHolder stored in the row's tag and fills each
 * one from a single ReviewResponse.Result. The rating bar is made display-only by a touch listener
 * that swallows every event.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.cymedor.R;
import co.cymedor.retrofit.model.ReviewResponse;
import co.cymedor.views.customrating.CustomRatingBar;

import java.util.List;

public class ReviewsAdapter extends BaseAdapter {

    Context mContext;
    List<ReviewResponse.Result> mList;


    public ReviewsAdapter(Context context, List<ReviewResponse.Result> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            // mContext.LAYOUT_INFLATER_SERVICE reaches the static Context constant through an
            // instance; it is the same value as Context.LAYOUT_INFLATER_SERVICE.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_reviews, null);
            holder.tvName = rowView.findViewById(R.id.tv_title);
            holder.tvDate = rowView.findViewById(R.id.tv_date);
            holder.tvDescription = rowView.findViewById(R.id.tv_description);
            holder.ratingBar = rowView.findViewById(R.id.row_rating);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // First and last name are joined with a single space.
        holder.tvName.setText(mList.get(position).getFirstName() + " " + mList.get(position).getLastName());
        holder.tvDate.setText(mList.get(position).getCommentDate());
        holder.tvDescription.setText(mList.get(position).getReview());
        // The rating is cast to float for setScore.
        holder.ratingBar.setScore((float) mList.get(position).getRatingGiven());
        // Returning true consumes every touch, so the user cannot change the score; the listener
        // is set on each bind, which covers recycled rows as well.
        holder.ratingBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return rowView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvDate;
        TextView tvDescription;
        CustomRatingBar ratingBar;
    }
}
