/*
 * Feeds a ViewPager with one page per string in radarText, each a row_radar_text layout whose
 * TextView shows that string. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page key; isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import co.cymedor.R;

public class TextChangeAdapter extends PagerAdapter {

    Context mContext;
    String[] radarText;

    public TextChangeAdapter(Context context, String[] radarText) {
        this.mContext = context;
        this.radarText = radarText;
    }

    @Override
    public int getCount() {
        // The page count is fixed by the array length, and an empty array gives no pages.
        return radarText.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView txtRadarTitle;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.row_radar_text, container,
                false);

        // Locate the TextView in row_radar_text.xml
        txtRadarTitle = itemView.findViewById(R.id.row_radar_text);


        txtRadarTitle.setText(radarText[position]);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
