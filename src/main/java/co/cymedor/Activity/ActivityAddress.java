/*
 * Address screen with two pages held in a pager that does not swipe, so only the two header
 * buttons change the page. onCreate looks up the views in init, installs the toolbar without its
 * title or up arrow, and registers itself as the click listener. The adapter gets the map fragment
 * first and the text fragment second, which fixes indexes 0 and 1. onClick moves to the chosen
 * page and swaps the colours so the selected button is primary-coloured with white text.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.Adapter.MainViewPagerAdapter;
import co.cymedor.Fragment.SearchWithMapFragment;
import co.cymedor.Fragment.SearchWithTextFragment;
import co.cymedor.R;
import co.cymedor.views.NonSwipeableViewPager.NonSwipeableViewPager;

public class ActivityAddress extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = ActivityAddress.class.getSimpleName();
    Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvMap;
    private TextView tvText;
    NonSwipeableViewPager viewPager;
    private MainViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        mActivity=ActivityAddress.this;
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.address));
        ivBack.setOnClickListener(this);
        tvText.setOnClickListener(this);
        tvMap.setOnClickListener(this);

        // The pager is set up only when the layout contains vp_address. Adding order gives map
        // index 0 and text index 1, which onClick relies on.
        if(viewPager!=null){
            adapter = new MainViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new SearchWithMapFragment());
            adapter.addFragment(new SearchWithTextFragment());
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * Must run before setSupportActionBar and the listener setup, which use these fields. ivBack
     * and tvTitle are looked up inside the toolbar rather than the whole layout.
     */
    private void init() {
        toolbar=findViewById(R.id.app_toolbar);
        ivBack=toolbar.findViewById(R.id.iv_back);
        tvTitle=toolbar.findViewById(R.id.tv_title);
        tvText=findViewById(R.id.tv_text);
        tvMap=findViewById(R.id.tv_map);
        viewPager = findViewById(R.id.vp_address);

    }

    @Override
    public void onClick(View view) {
        // Clicks from views with any other id fall through and do nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_text:
                // Index 1 is the SearchWithTextFragment added second in onCreate.
                viewPager.setCurrentItem(1);
                tvText.setTextColor(getResources().getColor(android.R.color.white));
                tvText.setBackgroundResource(R.color.colorPrimary);
                tvMap.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMap.setBackgroundResource(android.R.color.white);

                break;

            case R.id.tv_map:

                viewPager.setCurrentItem(0);
                tvText.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvText.setBackgroundResource(android.R.color.white);
                tvMap.setBackgroundResource(R.color.colorPrimary);
                tvMap.setTextColor(getResources().getColor(android.R.color.white));

                break;
        }
    }

}
