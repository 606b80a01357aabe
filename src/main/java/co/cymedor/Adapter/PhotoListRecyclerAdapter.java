/*
 * RecyclerView form of a list of local image paths, where each row shows the file through Picasso
 * and offers a delete control. onCreateViewHolder inflates a row and CustomViewHolder finds its
 * views once; onBindViewHolder fills them for a position. A delete tap removes the entry from the
 * list passed to the constructor, redraws every row and passes the index to the
 * RemoveImageCallBack set through setListener, which must be set before a delete tap.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.cymedor.R;
import co.cymedor.views.Swipe.SwipeLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PhotoListRecyclerAdapter extends RecyclerView.Adapter<PhotoListRecyclerAdapter.CustomViewHolder> {
    Context mContext;
    private static final String TAG = PhotoListRecyclerAdapter.class.getSimpleName();
    private List<String> imageUrlList;
    private RemoveImageCallBack mCallback;


    public PhotoListRecyclerAdapter(Context context, List<String> imageUrlList) {
        this.mContext = context;
        this.imageUrlList = imageUrlList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the parent's layout params while
        // leaving RecyclerView to add the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_photo, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // Set on every bind, so new and recycled rows alike have swiping off.
        holder.swLayout.setSwipeEnabled(false);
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
                imageUrlList.remove(position);
                // notifyDataSetChanged rebinds all rows, so each listener is recreated with the
                // shifted positions.
                notifyDataSetChanged();
                mCallback.removeImage(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return imageUrlList.size();
    }

    public void setListener(RemoveImageCallBack callback) {
        this.mCallback = callback;
    }

    public interface RemoveImageCallBack {
        void removeImage(int position);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView ivVehicleImage;
        TextView tvDelete;
        SwipeLayout swLayout;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ivVehicleImage = itemView.findViewById(R.id.iv_vehicle_image);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            swLayout = itemView.findViewById(R.id.swipe_to_delete);
        }
    }
}
