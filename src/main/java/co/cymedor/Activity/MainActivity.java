package co.cymedor.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.Adapter.MainViewPagerAdapter;
import co.cymedor.Callback.ChangeFragmentCallback;
import co.cymedor.Fragment.BookingFragment;
import co.cymedor.Fragment.CarSearchFragment;
import co.cymedor.Fragment.MyAccountFragment;
import co.cymedor.Fragment.MyCarFragment;
import co.cymedor.Fragment.MyNotificationFragment;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.DeepLinker;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.UnreadNotificationResponse;
import co.cymedor.views.NonSwipeableViewPager.NonSwipeableViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hosts the five main pages in a pager that cannot be swiped. Pages change only through tab
 * clicks, the ChangeFragmentCallback methods and the "refresh_viewpager" broadcast.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ChangeFragmentCallback {
    private static final String TAG = MainActivity.class.getSimpleName();
    private NonSwipeableViewPager vpMain;
    private ImageView ivBack, ivLang, ivLangDrop, ivTabSearch, ivTabCar, ivTabNotification, ivTabBooking, ivTabProfile;
    private RelativeLayout rlTabSearch, rlTabCar, rlTabNotification, rlTabBooking, rlTabProfile, rlRight;
    private View viewSearch, viewCar, viewNotification, viewCalendar, viewProfile;
    private Activity mActivity;
    private String language;
    private MainViewPagerAdapter adapter;
    private TextView tvTitle, tvNotificationCount, tvEdit, tvLanguage;
    private SessionManager sessionManager;
    Dialog dialog;
    private String from;
    private DeepLinker mDeepLinker;
    private Toolbar toolbar;
    private LinearLayout llLang;
    private BroadcastReceiver licenseReceiver, refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = MainActivity.this;
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setVisibility(View.GONE);
        ivBack.setVisibility(View.GONE);
        language = sessionManager.getLanguage();
        changeDisplayed(language);


        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        refreshReceiver = messageReceiver();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(refreshReceiver,
                new IntentFilter("refresh_viewpager"));

        // Updates the licence verification state when a related notification arrives.
        licenseReceiver = licenseMessageReceiver();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(licenseReceiver,
                new IntentFilter("profile_pic"));

        //Click Listner
        rlTabCar.setOnClickListener(this);
        rlTabBooking.setOnClickListener(this);
        rlTabNotification.setOnClickListener(this);
        rlTabProfile.setOnClickListener(this);
        rlTabSearch.setOnClickListener(this);
        ivLang.setOnClickListener(this);
        rlRight.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        llLang.setOnClickListener(this);

        // changeDisplayed has already built the pager once. This rebuild and the tab selection
        // below replace its page-4 selection with the requested tab.
        setupViewPager();
        // The extra holds a view id, not a page index, and defaults to the search tab when absent.
        setViewpagerTab(getIntent().getIntExtra("fragment_position", R.id.rl_tab_search));
        getUnreadNotificationCount();
        //Deeplink that enables linking directly to the car detail screen
        Uri data = getIntent().getData();
        System.out.println("URI>>" + data);
        // The last path segment becomes "vehicle_id", so a path ending in /vehicle/42 passes "42".
        // A URI with no path segments passes null.
        if (data != null) {
            String vehicleId = data.getLastPathSegment();
            System.out.println("Data>>" + vehicleId + ", datas>>" + vehicleId);
            startActivity(new Intent(this, ActivityVehicleDetail.class).putExtra("vehicle_id", vehicleId).putExtra("from", "link"));
        }
        // These session values are reset every time this activity is created, including when it is
        // opened by a deep link.
        sessionManager.setReturnTime("0");
        sessionManager.setCoupenNumber("");
        Constants.ISMORE_SELECT = false;
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later setupViewPager, from changeFragment or
        // changeDisplayed, reads "sub_viewpager_position" from the newest intent.
        // "fragment_position" is read only in onCreate.
        setIntent(intent);
    }


    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvEdit = findViewById(R.id.tv_cancel);
        tvLanguage = findViewById(R.id.tv_language);
        ivLang = findViewById(R.id.iv_right);
        ivLangDrop = findViewById(R.id.iv_lang);

        ivTabBooking = findViewById(R.id.iv_tab_booking);
        ivTabCar = findViewById(R.id.iv_tab_car);
        ivTabNotification = findViewById(R.id.iv_tab_notification);
        tvNotificationCount = findViewById(R.id.tv_badge);
        ivTabProfile = findViewById(R.id.iv_tab_profile);
        ivTabSearch = findViewById(R.id.iv_tab_search);
        llLang = findViewById(R.id.ll_lang);

        rlTabBooking = findViewById(R.id.rl_tab_booking);
        rlTabCar = findViewById(R.id.rl_tab_car);
        rlTabNotification = findViewById(R.id.rl_tab_notification);
        rlTabProfile = findViewById(R.id.rl_tab_profile);
        rlTabSearch = findViewById(R.id.rl_tab_search);
        rlRight = findViewById(R.id.rl_right);

        viewSearch = findViewById(R.id.view_search);
        viewCar = findViewById(R.id.view_car);
        viewNotification = findViewById(R.id.view_notification);
        viewCalendar = findViewById(R.id.view_calendar);
        viewProfile = findViewById(R.id.view_profile);

        vpMain = findViewById(R.id.non_swipeable_view_pager);
        sessionManager = new SessionManager(mActivity);
    }

    private void setupViewPager() {

        adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        if (vpMain != null) {
            adapter.addFragment(new CarSearchFragment());
            adapter.addFragment(new MyCarFragment());
            adapter.addFragment(new MyNotificationFragment());
            // Defaults to 0 when the extra is absent; the value is handed only to BookingFragment.
            int position = getIntent().getIntExtra("sub_viewpager_position", 0);
            adapter.addFragment(BookingFragment.newInstance(position));
            adapter.addFragment(new MyAccountFragment());
        }
        // A limit of 5 covers all five pages from any position, so no page is destroyed when
        // switching tabs.
        vpMain.setOffscreenPageLimit(5);
        vpMain.setAdapter(adapter);
    }

    /**
     * Skipped for guests and, silently, when offline. It can only show the badge, never hide it;
     * hiding happens in removeNotificationCount when the notification tab opens.
     */
    private void getUnreadNotificationCount() {
        if (!sessionManager.isLoggedIn())
            return;
        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            RccApiService.createService().unreadNotificationCount(
                    sessionManager.getUserDetail().get("user_token"),
                    sessionManager.getUserDetail().get("user_id"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UnreadNotificationResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only timeouts and HTTP 500 produce a toast; other failures leave the
                            // badge as it was.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(UnreadNotificationResponse response) {
                            if (response != null) {
                                if (!response.isError()) {
                                    // A count of zero leaves the badge in its current state.
                                    if (response.getResult().getTotalUnread() > 0) {
                                        tvNotificationCount.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        setViewpagerTab(v.getId());
    }

    /**
     * Resets all five tabs to the unselected look, so it must run before the chosen tab is
     * highlighted.
     */
    private void resetTabView() {
        viewSearch.setBackgroundColor(getResources().getColor(R.color.colorF3F3F3));
        viewCar.setBackgroundColor(getResources().getColor(R.color.colorF3F3F3));
        viewNotification.setBackgroundColor(getResources().getColor(R.color.colorF3F3F3));
        viewCalendar.setBackgroundColor(getResources().getColor(R.color.colorF3F3F3));
        viewProfile.setBackgroundColor(getResources().getColor(R.color.colorF3F3F3));

        // Unselected icons use this filter; the selected tab replaces it with opaque white in
        // setViewpagerTab.
        ivTabSearch.setColorFilter(0x01fa5602, PorterDuff.Mode.SRC_ATOP);
        ivTabSearch.setBackgroundColor(getResources().getColor(android.R.color.white));
        ivTabCar.setColorFilter(0x01fa5602, PorterDuff.Mode.SRC_ATOP);
        ivTabCar.setBackgroundColor(getResources().getColor(android.R.color.white));
        ivTabNotification.setColorFilter(0x01fa5602, PorterDuff.Mode.SRC_ATOP);
        ivTabNotification.setBackgroundColor(getResources().getColor(android.R.color.white));
        ivTabBooking.setColorFilter(0x01fa5602, PorterDuff.Mode.SRC_ATOP);
        ivTabBooking.setBackgroundColor(getResources().getColor(android.R.color.white));
        ivTabProfile.setColorFilter(0x01fa5602, PorterDuff.Mode.SRC_ATOP);
        ivTabProfile.setBackgroundColor(getResources().getColor(android.R.color.white));

        rlTabSearch.setBackgroundColor(getResources().getColor(android.R.color.white));
        rlTabBooking.setBackgroundColor(getResources().getColor(android.R.color.white));
        rlTabCar.setBackgroundColor(getResources().getColor(android.R.color.white));
        rlTabNotification.setBackgroundColor(getResources().getColor(android.R.color.white));
        rlTabProfile.setBackgroundColor(getResources().getColor(android.R.color.white));

    }

    @Override
    public void changeFragment(int id) {
        // Only the search tab gets a fresh adapter with new fragment instances before switching;
        // other tabs reuse their existing pages.
        if (id == R.id.rl_tab_search) {
            setupViewPager();
        }
        setViewpagerTab(id);
    }

    @Override
    public void removeNotificationCount() {
        tvNotificationCount.setVisibility(View.GONE);
    }

    @Override
    public void showNotificationCount() {
        tvNotificationCount.setVisibility(View.VISIBLE);
    }

    /**
     * Every click in this activity lands here, both the bottom tabs and the rows of the language
     * dialog, so this switch maps view ids rather than page indexes. The indexes 0 to 4 passed to
     * setCurrentItem must match the order of addFragment calls in setupViewPager. Car,
     * notification and booking need a login and a non-empty mobile number, profile needs only a
     * login, and ids matching no case do nothing.
     */
    private void setViewpagerTab(int viewId) {
        boolean isLoggedIn = sessionManager.isLoggedIn();
        switch (viewId) {
            case R.id.rl_tab_search:
                toolbar.setVisibility(View.GONE);
                resetTabView();
                vpMain.setCurrentItem(0);
                viewSearch.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                ivTabSearch.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                ivTabSearch.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rlTabSearch.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.rl_tab_car:
                if (isLoggedIn) {
                    // A null or empty stored mobile number sends the user to number verification
                    // instead of switching the tab.
                    if (sessionManager.getMobileNumber() != null && !sessionManager.getMobileNumber().equalsIgnoreCase("")) {
                        toolbar.setVisibility(View.VISIBLE);
                        ivLang.setVisibility(View.GONE);
                        ivLangDrop.setVisibility(View.GONE);
                        tvLanguage.setVisibility(View.GONE);

                        tvEdit.setVisibility(View.GONE);
                        tvTitle.setText(R.string.my_cars);
                        resetTabView();
                        vpMain.setCurrentItem(1);
                        viewCar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        ivTabCar.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                        ivTabCar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        rlTabCar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        startActivity(new Intent(mActivity, ActivityVerifyNumber.class));
                    }
                } else {
                    // Guests go to ActivitySkip carrying the tapped view id as "fragment_id".
                    startActivity(new Intent(mActivity, ActivitySkip.class).putExtra("fragment_id", viewId));
                }
                break;
            case R.id.rl_tab_notification:
                if (isLoggedIn) {
                    if (sessionManager.getMobileNumber() != null && !sessionManager.getMobileNumber().equalsIgnoreCase("")) {
                        toolbar.setVisibility(View.VISIBLE);
                        ivLang.setVisibility(View.GONE);
                        ivLangDrop.setVisibility(View.GONE);
                        tvEdit.setVisibility(View.GONE);
                        tvTitle.setText(R.string.notification);
                        tvLanguage.setVisibility(View.GONE);
                        resetTabView();
                        vpMain.setCurrentItem(2);
                        viewNotification.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        ivTabNotification.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                        ivTabNotification.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        rlTabNotification.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        // Opening the notification tab hides the unread badge.
                        removeNotificationCount();
                    } else {
                        startActivity(new Intent(mActivity, ActivityVerifyNumber.class));
                    }
                } else {
                    startActivity(new Intent(mActivity, ActivitySkip.class).putExtra("fragment_id", viewId));
                }
                break;
            case R.id.rl_tab_booking:
                if (isLoggedIn) {
                    if (sessionManager.getMobileNumber() != null && !sessionManager.getMobileNumber().equalsIgnoreCase("")) {
                        toolbar.setVisibility(View.VISIBLE);
                        ivLang.setVisibility(View.GONE);
                        ivLangDrop.setVisibility(View.GONE);
                        tvEdit.setVisibility(View.GONE);
                        tvLanguage.setVisibility(View.GONE);
                        tvTitle.setText(R.string.my_booking);
                        resetTabView();
                        vpMain.setCurrentItem(3);
                        viewCalendar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        ivTabBooking.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                        ivTabBooking.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        rlTabBooking.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        startActivity(new Intent(mActivity, ActivityVerifyNumber.class));
                    }
                } else {
                    startActivity(new Intent(mActivity, ActivitySkip.class).putExtra("fragment_id", viewId));
                }
                break;
            case R.id.rl_tab_profile:
                if (isLoggedIn) {
                    toolbar.setVisibility(View.VISIBLE);
                    ivLang.setVisibility(View.GONE);
                    tvLanguage.setVisibility(View.VISIBLE);
                    ivLangDrop.setVisibility(View.VISIBLE);
                    tvEdit.setVisibility(View.VISIBLE);
                    tvTitle.setText(R.string.my_account);
                    tvEdit.setText(R.string.edit);
                    resetTabView();
                    vpMain.setCurrentItem(4);
                    viewProfile.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    ivTabProfile.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                    ivTabProfile.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rlTabProfile.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    startActivity(new Intent(mActivity, ActivitySkip.class).putExtra("fragment_id", viewId));
                }
                break;

            case R.id.ll_thai:
                changeLanguage("th");
                break;
            case R.id.ll_chinese:
                changeLanguage("zh");
                break;
            case R.id.ll_lao:
                changeLanguage("lo");
                break;
            case R.id.ll_english:
                changeLanguage("en");
                break;
            case R.id.ll_indonesian:
                changeLanguage("in");
                break;
            case R.id.ll_cambodian:
                changeLanguage("km");
                break;
            case R.id.ll_burmese:
                changeLanguage("my");
                break;
            case R.id.ll_russian:
                changeLanguage("ru");
                break;
            case R.id.ll_malasian:
                changeLanguage("ms");
                break;
            case R.id.ll_lang:
                showLanguageDialog();
                break;
            // tvEdit is bound to R.id.tv_cancel, so this case handles the Edit label shown on the
            // account tab.
            case R.id.tv_cancel:
                startActivity(new Intent(mActivity, ActivityProfileEdit.class));
                break;
        }
    }

    /**
     * Applies the locale, persists it and rebuilds the pager so the fragments are recreated under
     * the new locale. The language selector is only made visible on the profile tab, so the pager
     * returns to page 4. The language must not be null, since equalsIgnoreCase is called on it.
     */
    private void changeDisplayed(String language) {

        CymeDorApplication.getInstance().setApplicationLanguage(this, language);
        CymeDorApplication.getInstance().setLanguageChanged(true);
        sessionManager.setLanguage(language);
        this.language = sessionManager.getLanguage();
        tvTitle.setText(R.string.my_account);
        tvEdit.setText(R.string.edit);
        setupViewPager();
        vpMain.setCurrentItem(4);
        // The label uses short display codes that differ from the locale codes, for example "zh"
        // shows "ch" and "km" shows "Ca". Any code not listed shows "En".
        if (language.equalsIgnoreCase("en")) {
            tvLanguage.setText("en");
        } else if (language.equalsIgnoreCase("th")) {
            tvLanguage.setText("th");
        } else if (language.equalsIgnoreCase("zh")) {
            tvLanguage.setText("ch");
        } else if (language.equalsIgnoreCase("lo")) {
            tvLanguage.setText("La");
        } else if (language.equalsIgnoreCase("my")) {
            tvLanguage.setText("Bu");
        } else if (language.equalsIgnoreCase("ru")) {
            tvLanguage.setText("Ru");
        } else if (language.equalsIgnoreCase("ms")) {
            tvLanguage.setText("Ma");
        } else if (language.equalsIgnoreCase("km")) {
            tvLanguage.setText("Ca");
        } else if (language.equalsIgnoreCase("in")) {
            tvLanguage.setText("In");
        } else {
            tvLanguage.setText("En");
        }
    }

    private void showLanguageDialog() {
        // Each call creates a new Dialog and replaces the field, which the language request
        // dismisses on success.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_language);
        // Back and outside taps do not close this dialog. It closes only through ivClose or a
        // successful language change in changeLanguage.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        LinearLayout llEnglish = dialog.findViewById(R.id.ll_english);
        LinearLayout llThai = dialog.findViewById(R.id.ll_thai);
        LinearLayout llIndonesian = dialog.findViewById(R.id.ll_indonesian);
        LinearLayout llLao = dialog.findViewById(R.id.ll_lao);
        LinearLayout llCambodian = dialog.findViewById(R.id.ll_cambodian);
        LinearLayout llBurmese = dialog.findViewById(R.id.ll_burmese);
        LinearLayout llRussian = dialog.findViewById(R.id.ll_russian);
        LinearLayout llMalasian = dialog.findViewById(R.id.ll_malasian);
        LinearLayout llChinese = dialog.findViewById(R.id.ll_chinese);
        ImageView ivClose = dialog.findViewById(R.id.iv_close);

        // Highlights the current language; an unrecognised code highlights English, matching the
        // "En" fallback in changeDisplayed.
        if (language.equalsIgnoreCase("en")) {
            llEnglish.setBackgroundColor(getResources().getColor(R.color.language_background));
        } else if (language.equalsIgnoreCase("zh")) {
            llChinese.setBackgroundColor(getResources().getColor(R.color.language_background));
        } else if (language.equalsIgnoreCase("lo")) {
            llLao.setBackgroundColor(getResources().getColor(R.color.language_background));
        } else if (language.equalsIgnoreCase("km")) {
            llCambodian.setBackgroundColor(getResources().getColor(R.color.language_background));
        } else if (language.equalsIgnoreCase("my")) {
            llBurmese.setBackgroundColor(getResources().getColor(R.color.language_background));
        } else if (language.equalsIgnoreCase("ru")) {
            llRussian.setBackgroundColor(getResources().getColor(R.color.language_background));
        } else if (language.equalsIgnoreCase("ms")) {
            llMalasian.setBackgroundColor(getResources().getColor(R.color.language_background));
        } else if (language.equalsIgnoreCase("th")) {
            llThai.setBackgroundColor(getResources().getColor(R.color.language_background));
        } else if (language.equalsIgnoreCase("in")) {
            llIndonesian.setBackgroundColor(getResources().getColor(R.color.language_background));
        } else {
            llEnglish.setBackgroundColor(getResources().getColor(R.color.language_background));
        }

        dialog.show();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        llEnglish.setOnClickListener(this);
        llThai.setOnClickListener(this);
        llCambodian.setOnClickListener(this);
        llChinese.setOnClickListener(this);
        llBurmese.setOnClickListener(this);
        llIndonesian.setOnClickListener(this);
        llLao.setOnClickListener(this);
        llMalasian.setOnClickListener(this);
        llRussian.setOnClickListener(this);

    }

    private void changeLanguage(final String language) {

        // This progress dialog cannot be cancelled by the user, so every path must dismiss it: the
        // response handler after its try/catch, the error listener, and the offline branch.
        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.changing_language), true, false);

        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            // The server expects "id" for Indonesian
            String finalLan = language.equalsIgnoreCase("in") ? "id" : language;
            StringRequest jsonRequest = new StringRequest(Request.Method.POST, Constants.USER_CHANGE_LANGUAGE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, "onResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.getBoolean("error")) {
                            if (dialog != null)
                                dialog.dismiss();
                            // The new language is applied only when the server answers with
                            // "error" false. If "error" is true or the JSON fails to parse, the
                            // dialog stays open and the language is unchanged, but the progress
                            // dialog below is still dismissed.
                            changeDisplayed(language);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    if (error instanceof TimeoutError) {
                        // Only a timeout shows a message; other Volley errors just close the
                        // progress dialog.
                        Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The token stored at login is sent as the "access-token" header.
                    Map<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    return hashMap;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("user_id", sessionManager.getUserDetail().get("user_id"));
                    // Sends the server code from finalLan, so Indonesian goes out as "id" while
                    // the app keeps "in" locally.
                    hashMap.put("lang", finalLan);
                    Log.e("params>>", hashMap.toString());
                    return hashMap;
                }
            };
            CymeDorApplication.getInstance().addToRequestQueue(jsonRequest);
            // Sets a 30 000 ms timeout with zero retries; the 1.0 backoff multiplier only matters
            // between retries.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, 1.0f));
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    private BroadcastReceiver licenseMessageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Senders of "profile_pic" must include a "message" string extra. Only
                // "notification_related_license" is acted on.
                if (intent.getStringExtra("message").equals("notification_related_license")) {
                    String result = intent.getStringExtra("result");
                    if (result != null) {
                        try {
                            // "result" must be JSON with an integer "licence_verified". On
                            // malformed JSON or a missing key, the error is logged and the stored
                            // value is left unchanged.
                            int licenceVerified = new JSONObject(result).getInt("licence_verified");
                            sessionManager.setLicenseVerified(licenceVerified);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        };
    }

    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A false or absent "message" flag ignores the broadcast. "fragment_id" is a view
                // id and defaults to the search tab.
                boolean message = intent.getBooleanExtra("message", false);
                if (message) {
                    int fragmentId = intent.getIntExtra("fragment_id", R.id.rl_tab_search);
                    setViewpagerTab(fragmentId);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(licenseReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
