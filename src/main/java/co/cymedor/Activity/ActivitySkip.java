/*
 * Shows an intro pager of text pages with a dot indicator and three choices: login, sign up or
 * skip. The fragment_id extra received here, defaulting to R.id.rl_tab_search, is forwarded
 * unchanged to the login or register screen. Every choice finishes this screen, so it does not
 * stay on the back stack once the user moves on.
 */
package co.cymedor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.cymedor.Adapter.TextChangeAdapter;
import co.cymedor.R;
import co.cymedor.views.CirclePageIndicator.CirclePageIndicator;

public class ActivitySkip extends AppCompatActivity implements View.OnClickListener {
    private TextView tvLogin, tvSignUp, tvSkip;
    private ViewPager viewPager;

    private CirclePageIndicator circlePageIndicator;
    /**
     * Holds the incoming fragment_id; it is read in onCreate and used only when building the login
     * or register intent.
     */
    private int fragmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skip);
        init();
        setupViewPager();
        tvLogin.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        fragmentId = getIntent().getIntExtra("fragment_id", R.id.rl_tab_search);
    }

    private void init() {
        viewPager = findViewById(R.id.view_pager);
        circlePageIndicator = findViewById(R.id.indicator);
        tvLogin = findViewById(R.id.tv_login);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvSkip = findViewById(R.id.tv_skip);
    }

    private void setupViewPager() {
        String[] tabTitles = null;
        if (viewPager != null) {
            // Each string in viewpager_text becomes one page of the adapter, so the array length
            // sets the page count and the indicator's dot count.
            tabTitles = getResources().getStringArray(R.array.viewpager_text);
            TextChangeAdapter adapter = new TextChangeAdapter(this, tabTitles);
            viewPager.setAdapter(adapter);
        }

        //The PageIndicator is an element which is responsible for showing how many pages there are and sort of tracking what page the user is currently looking at. It is a series of dots when inside a ViewPager
        circlePageIndicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                startActivity(new Intent(this, ActivityLogin.class).putExtra("fragment_id", fragmentId));
                finish();
                break;
            case R.id.tv_sign_up:
                startActivity(new Intent(this, ActivityRegister.class).putExtra("fragment_id", fragmentId));
                finish();
                break;
            // Skip only closes this screen and opens nothing, returning to whatever activity
            // launched it.
            case R.id.tv_skip:
                finish();
                break;
        }
    }
}
