/*
 * ViewPager adapter that inflates one page per car photo when the pager asks for it and removes
 * that page when the pager drops it. instantiateItem hands the photo URL to a shared ImageLoader,
 * which fills the image and drives the progress bar. It also wires a tap that passes the same URL
 * to ZoomActivity under "car_image". The page view it returns is the pager's key object for that
 * position.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import co.cymedor.Activity.ZoomActivity;
import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.retrofit.model.CarDetailResponse;

import java.util.List;

/**
 * Pager of a car's photos, one page each. Tapping a photo opens it full screen in ZoomActivity.
 */
public class ImageAdapterRetrofit extends PagerAdapter {

    Context mContext;
    private List<CarDetailResponse.CarPhoto> list;
    private ImageLoader imageLoader;

    public ImageAdapterRetrofit(Context context, List<CarDetailResponse.CarPhoto> list) {
        this.mContext = context;
        this.list = list;
        // A single loader serves every page and is created with the adapter's context.
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds only because instantiateItem returns the inflated view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.row_image_pager, container, false);
        ImageView ivCarImage = itemView.findViewById(R.id.iv_car_image);
        ProgressBar progressBar = itemView.findViewById(R.id.progress_bar);

        final String url = list.get(position).getPhoto();
        imageLoader.displayImage(url, ivCarImage, progressBar, 512);
        ivCarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url is final so the anonymous listener can capture it, and each page opens its
                // own photo.
                mContext.startActivity(new Intent(mContext, ZoomActivity.class).putExtra("car_image", url));
            }
        });

        // The page has to be added to the container here, and destroyItem removes the same view.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
