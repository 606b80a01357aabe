/*
 * Shows a list of local image files, one row per path string, each with a delete control, and
 * keeps the caller's list in step. getView recycles rows through a ViewHolder stored in the row's
 * tag and loads each picture with Picasso from a File built from the path. A delete tap removes
 * the entry from the List the constructor received, redraws, then reports the index through
 * RemoveImageCallBack, so setListener must be called before any row can be deleted.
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
import co.cymedor.views.Swipe.SwipeLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

    Context mContext;
    private static final String TAG = PhotoListAdapter.class.getSimpleName();
    /**
     * Held by reference, so a removal here changes the caller's list object too.
     */
    private List<String> imageUrlList;
    private RemoveImageCallBack mCallback;

    public PhotoListAdapter(Context context, List<String> imageUrlList) {
        this.mContext = context;
        this.imageUrlList = imageUrlList;
    }

    @Override
    public int getCount() {
        return imageUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // Views are looked up only when a new row is inflated; recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_photo, null);
            holder.ivVehicleImage = rowView.findViewById(R.id.iv_vehicle_image);
            holder.tvDelete = rowView.findViewById(R.id.tv_delete);
            holder.swLayout = rowView.findViewById(R.id.swipe_to_delete);
            // Swiping is off for the row, so deletion goes through the tvDelete tap below.
            holder.swLayout.setSwipeEnabled(false);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // skipMemoryCache makes Picasso neither read nor store this bitmap in its memory cache,
        // and fit waits for the ImageView's size so centerCrop can scale into it.
        Picasso.with(mContext)
                .load(new File(imageUrlList.get(position)))
                .placeholder(R.mipmap.ic_launcher) // optional
                .skipMemoryCache()
                .error(R.mipmap.ic_launcher)      // optional
                .fit().centerCrop()
                .into(holder.ivVehicleImage);

        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is removed before notifyDataSetChanged so the redraw sees the shorter
                // list; the callback then gets the same index, letting the caller mirror the
                // removal.
                imageUrlList.remove(position);
                notifyDataSetChanged();
                mCallback.removeImage(position);
            }
        });
        return rowView;
    }

    public void setListener(RemoveImageCallBack callback) {
        this.mCallback = callback;
    }

    public interface RemoveImageCallBack {
        void removeImage(int position);
    }

    static class ViewHolder {
        ImageView ivVehicleImage;
        TextView tvDelete;
        SwipeLayout swLayout;
    }
}
