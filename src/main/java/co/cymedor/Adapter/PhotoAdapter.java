/*
 * Shows a grid of car photos; each row swipes open to reveal a delete button. Each row's open or
 * closed state is kept in a SwipeItemMangerImpl, and every SwipeItemMangerInterface method here
 * only forwards to it. getView binds each row to its position so that this state follows the
 * position, not the recycled view. Deletion is handed to the hosting context, which must implement
 * DeleteCallBack, and is refused while only one photo is left.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.retrofit.model.CarPhotosResponse;
import co.cymedor.views.Swipe.Attributes;
import co.cymedor.views.Swipe.SimpleSwipeListener;
import co.cymedor.views.Swipe.SwipeAdapterInterface;
import co.cymedor.views.Swipe.SwipeItemMangerImpl;
import co.cymedor.views.Swipe.SwipeItemMangerInterface;
import co.cymedor.views.Swipe.SwipeLayout;

import java.util.List;

public class PhotoAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

    private static final String TAG = PhotoAdapter.class.getSimpleName();
    Context mContext;
    private List<CarPhotosResponse.Result> imageUrlList;
    private DeleteCallBack callback;
    private SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);
    private ImageLoader imageLoader;

    public PhotoAdapter(Context mContext, List<CarPhotosResponse.Result> imageUrlList) {
        imageLoader = new ImageLoader(mContext);
        this.mContext = mContext;
        this.imageUrlList = imageUrlList;
        // The context is cast here, so one that does not implement DeleteCallBack throws
        // ClassCastException when the adapter is built.
        callback=(DeleteCallBack)mContext;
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
    public View getView(final int position, View gridView, ViewGroup parent) {

        final ViewHolder holder;

        if (gridView == null) {
            holder = new ViewHolder();
            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflator.inflate(R.layout.row_photo, null);
            // Looked up by the id from getSwipeLayoutResourceId.
            holder.swipeLayout = gridView.findViewById(getSwipeLayoutResourceId(position));
            holder.ivVehicleImage = gridView.findViewById(R.id.iv_vehicle_image);
            holder.progressBar = gridView.findViewById(R.id.progress_bar);
            holder.tvDelete = gridView.findViewById(R.id.tv_delete);
            // Added once, with the row: a recycled row keeps its listener.
            holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                }
            });
            gridView.setTag(holder);
        } else {
            holder = (ViewHolder) gridView.getTag();
        }

        // Runs on every bind, new or recycled, so the manager knows which position the view now
        // holds.
        mItemManger.bind(gridView, position);

        // Made visible before each load and handed to ImageLoader together with the size 512.
        holder.progressBar.setVisibility(View.VISIBLE);
        imageLoader.displayImage(imageUrlList.get(position).getPhoto(), holder.ivVehicleImage, holder.progressBar, 512);
        holder.ivVehicleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Replaced on every bind, so the captured position always matches the row's current item.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one photo left the deletion is refused with a toast. With two or more, the
                // photo goes to the callback and all open rows close; the list itself is not
                // changed here.
                if (imageUrlList.size() > 1) {
                    Log.i(TAG, "onClick:delete");
                    callback.delete(imageUrlList.get(position));
                    mItemManger.closeAllItems();
                } else
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.sorry_atleast_one_image_needed), Toast.LENGTH_SHORT)
                            .show();
            }
        });
        return gridView;
    }

    /**
     * Maps the swipe interface's method, spelled with a lower-case s, onto BaseAdapter's
     * notifyDataSetChanged.
     */
    @Override
    public void notifyDatasetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    /**
     * close all items except the open one.
     *
     * @param skip the item {@link SwipeLayout} you don't want to close.
     */
    @Override
    public void closeAllExcept(SwipeLayout skip) {
        mItemManger.closeAllExcept(skip);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }


    static class ViewHolder {
        SwipeLayout swipeLayout;
        ImageView ivVehicleImage;
        ProgressBar progressBar;
        TextView tvDelete;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_to_delete;
    }

    /**
     * Implemented by the Context given to the constructor; called with the photo whose delete
     * button was tapped.
     */
    public interface DeleteCallBack {
        void delete(CarPhotosResponse.Result carPhoto);
    }
}
