/*
 * Shows a grid of local image files, each with a checkbox that is visible and ticked only when its
 * model reports isUrlChecked. The adapter never changes that flag. Selection lives in the models,
 * so a caller flips the flag and calls notifyDataSetChanged to redraw. getCheckedItems later
 * gathers the ticked models in list order.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.cymedor.R;
import co.cymedor.model.MultiplePhotoModel;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultipleImageAdapter extends BaseAdapter {

    private static final String TAG = MultipleImageAdapter.class.getSimpleName();
    Context context;
    LayoutInflater mInflater;
    List<MultiplePhotoModel> mList = new ArrayList<>();

    /**
     * The list passed in replaces the initial empty one, so the caller's later edits to it show
     * after a notify.
     */
    public MultipleImageAdapter(Context context, List<MultiplePhotoModel> mList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    int count=1;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MultiplePhotoModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and the passed-in view is ignored, so no checkbox
        // state carries over between positions.
        view = mInflater.inflate(R.layout.row_multiple_image, null);
        holder.rlGridItem = view.findViewById(R.id.rl_grid_item);
        holder.imageView = view.findViewById(R.id.iv_image);
        holder.checkBox = view.findViewById(R.id.check_box);
        view.setTag(holder);

        final MultiplePhotoModel multiplePhotoModel = mList.get(position);

        if (multiplePhotoModel.isUrlChecked()) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
        }

        // getImageUrl is read as a file path. The in-memory cache is skipped, the launcher icon
        // stands in while loading and on failure, and fit() sizes the decode to the ImageView.
        Picasso.with(context).load(new File(multiplePhotoModel.getImageUrl())).placeholder(R.mipmap.ic_launcher).skipMemoryCache().error
                (R.mipmap.ic_launcher).fit().centerCrop().into(holder.imageView);

        return view;
    }

    /**
     * Returns a new list, empty when nothing is ticked.
     */
    public List<MultiplePhotoModel> getCheckedItems() {
        List<MultiplePhotoModel> checkedItems = new ArrayList<>();
        for (MultiplePhotoModel model : mList) {
            if (model.isUrlChecked()) {
                checkedItems.add(model);
            }
        }
        return checkedItems;
    }

    static class ViewHolder {
        RelativeLayout rlGridItem;
        ImageView imageView;
        CheckBox checkBox;

    }
}
