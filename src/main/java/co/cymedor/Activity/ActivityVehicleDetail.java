/*
 * Shows one rental vehicle's details and starts its booking. onCreate looks up the views through
 * init and fills the toolbar title and distance from intent extras unless "from" is "link". It
 * then routes taps to this activity and calls getCarDetail, which fetches the detail on a new
 * thread and hands it to parseResponse on the main thread. parseResponse fills the photo pager,
 * booking, price, owner and feature views, and stores userId, lat, lng, deeplink and
 * currentBookingList for onClick and showAllBookingDialog to read later. A Book Now tap checks the
 * session's login, mobile and license state, and asks the server through checkStatusOnServer when
 * the stored license status is 0.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.cymedor.Adapter.CurrentBookingAdapter;
import co.cymedor.Adapter.ImageAdapterRetrofit;
import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.CarDetailResponse;
import co.cymedor.retrofit.model.LIcenseStatusResponse;
import co.cymedor.views.CirclePageIndicator.CirclePageIndicator;
import co.cymedor.views.customrating.CustomRatingBar;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One onClick switch on the view id handles the share, back, map, reviews, Book Now, contact,
 * all-bookings and all-features taps for the views registered in onCreate.
 */
public class ActivityVehicleDetail extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack,imgInstant,imgShare;
    private TextView tvLocation, tvDistance,tvDelivery, tvDayPrice, tvTitle, tvVehicleTitle, tvWeekPrice, tvMonthPrice, tvProfileName, tvResponseRateValue, tvTimeValue, tvContact, tvFeature2, tvFeature1, tvViewAllFeatures,tvBookNow,tvFromTime,tvToTime,tvFromDate, tvToDate,tvViewAllBooking,tvBooking;
    private Toolbar toolbar;
    private LinearLayout llLang,llFeature2, llCalendar, llMap, llReviews,llCurrentBooking;
    private CirclePageIndicator indicator;
    private CustomRatingBar ratingBar;
    private CircleImageView ivProfile;
    private RelativeLayout rlDelivery,rlBookNow;
    private Activity mActivity;
    private ViewPager imageViewPager;
    private ProgressDialog progressDialog;
    /**
     * Built when the field is initialised, so it exists before either request method runs;
     * getCarDetail and checkStatusOnServer both call through it.
     */
    private RccApi rccApi = RccApiService.createService();
    /**
     * Kept so onDestroy can unsubscribe. Each call of a request method overwrites its field, so
     * only the latest subscription of each kind is tracked.
     */
    private Subscription carDetailSubs, licenseCheckSubs;
    /**
     * vehicleId is sent with the detail request and passed on as the "vehicle_id" extra to the
     * booking, review and feature screens.
     */
    private String vehicleId,from;
    /**
     * The owner's id, taken from the first car entry in parseResponse; it stays null until the
     * detail arrives and is what the contact tap sends.
     */
    private String userId;
    /**
     * deeplink stays null until parseResponse sets it, so a share tap before the detail loads
     * sends no text.
     */
    private String model,deeplink;
    /**
     * Both stay 0.0 until parseResponse runs, and the map tap sends whatever they hold at that
     * moment.
     */
    private double lat, lng;
    private SessionManager sessionManager;
    /**
     * Starts empty. parseResponse replaces it with the server's list, which may be null, and
     * showAllBookingDialog hands the current reference to its adapter.
     */
    private List<CarDetailResponse.CurrentBooking> currentBookingList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_detail);
        // Must be set before init, because init builds the SessionManager from mActivity; swapping
        // these two lines would pass null.
        mActivity = this;

        init();

        vehicleId = getIntent().getStringExtra("vehicle_id");
        from = getIntent().getStringExtra("from");

        // A "from" of "link" (any case) skips the make_model and distance extras, so the title
        // keeps its layout text until the detail loads. A null or any other value reads both
        // extras.
        if(from!=null)
        {
            if(!from.equalsIgnoreCase("link")) {
                String makeModel = getIntent().getStringExtra("make_model");
                String distance = getIntent().getStringExtra("distance");

                tvDistance.setText(distance);
                tvTitle.setText(makeModel);
            }
        }
        else {
            String makeModel = getIntent().getStringExtra("make_model");
            String distance = getIntent().getStringExtra("distance");

            tvDistance.setText(distance);
            tvTitle.setText(makeModel);
        }

        System.out.println("vehicle id>>" + vehicleId);

        // The built-in up arrow and title are hidden because ivBack and tvTitle inside the toolbar
        // take their place.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle.setSingleLine();

        // Read after the title is set, so it holds the make_model extra, or the layout text when
        // opened from a link; parseResponse later overwrites it with the make title.
        model = tvTitle.getText().toString().trim();

        llLang.setVisibility(View.GONE);

        ivBack.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvViewAllFeatures.setOnClickListener(this);
        llCalendar.setOnClickListener(this);
        tvViewAllBooking.setOnClickListener(this);
        llReviews.setOnClickListener(this);
        llMap.setOnClickListener(this);
        rlBookNow.setOnClickListener(this);
        imgShare.setOnClickListener(this);

        // Hidden until parseResponse finds that the car offers delivery.
        rlDelivery.setVisibility(View.GONE);
        imgShare.setVisibility(View.VISIBLE);

        // Rating bar is display-only: swallow all touches
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Called last, so every view and listener already exists when the response arrives.
        getCarDetail();

    }

    /**
     * Binds every view field. ivBack and tvTitle are searched only inside the toolbar. It must run
     * after setContentView, or the lookups find nothing.
     */
    private void init() {
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvVehicleTitle = findViewById(R.id.tv_vehicle_title);
        ratingBar = findViewById(R.id.rb_rating);
        imageViewPager = findViewById(R.id.image_view_pager);
        indicator = findViewById(R.id.indicator);
        tvLocation = findViewById(R.id.tv_location);
        rlDelivery = findViewById(R.id.rl_delivery);

        tvDistance = findViewById(R.id.tv_distance);
        tvDelivery = findViewById(R.id.tv_delivery_fee);
        tvDayPrice = findViewById(R.id.tv_day_price);
        tvWeekPrice = findViewById(R.id.tv_week_price);
        tvMonthPrice = findViewById(R.id.tv_month_price);
        ivProfile = findViewById(R.id.iv_user_image);
        tvProfileName = findViewById(R.id.tv_profile_name);
        tvResponseRateValue = findViewById(R.id.tv_response_rate_value);
        tvTimeValue = findViewById(R.id.tv_time_value);
        tvContact = findViewById(R.id.tv_contact);


        llFeature2 = findViewById(R.id.ll_feature2);
        tvFeature1 = findViewById(R.id.tv_feature1);
        tvFeature2 = findViewById(R.id.tv_feature2);
        tvViewAllFeatures = findViewById(R.id.tv_view_all_features);
        llCalendar = findViewById(R.id.ll_calendar);
        llReviews = findViewById(R.id.ll_reviews);
        llMap = findViewById(R.id.ll_maps);
        llLang = findViewById(R.id.ll_lang);
        tvBookNow=findViewById(R.id.tv_book_now);
        rlBookNow=findViewById(R.id.rl_bookNow);
        imgInstant=findViewById(R.id.img_instant);
        tvFromTime=findViewById(R.id.tv_fromTime);
        tvToTime=findViewById(R.id.tv_toTime);
        tvFromDate=findViewById(R.id.tv_fromDate);
        tvToDate=findViewById(R.id.tv_toDate);
        tvViewAllBooking=findViewById(R.id.tv_viewAllBooking) ;
        tvFromTime=findViewById(R.id.tv_fromTime);
        tvBooking=findViewById(R.id.tv_booking);
        llCurrentBooking=findViewById(R.id.ll_currentBooking);

        imgShare=findViewById(R.id.img_share);

    }

    /**
     * Opens a loading dialog, then subscribes to carDetail with the session language and
     * vehicleId. The call runs on a new thread and is observed on the main thread, so the
     * callbacks can touch views. With no network the dialog closes, the no-connection dialog shows
     * and no request is made.
     */
    private void getCarDetail() {

        // Indeterminate and not cancelable, so the user cannot close it; every path below has to
        // dismiss it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            // Stored so onDestroy can stop the request if the activity goes away first.
            carDetailSubs = rccApi.carDetail(sessionManager.getLanguage(), vehicleId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CarDetailResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A SocketTimeoutException shows time_out and an HTTP 500 shows server_error.
                    // Any other case, for example an HTTP 404, falls through to please_try_again.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    if (e instanceof SocketTimeoutException) {
                        Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                    } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                        Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other failure (another HTTP code, the network, a reply that can't
                        // be shown) says so too, rather than leaving an empty screen.
                        Toast.makeText(mActivity, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNext(CarDetailResponse response) {

                    // The server can reply normally but set its error flag; then only its message
                    // is shown and the views keep their current contents.
                    if (!response.isError()) {

                        // The response is stored on the application object before parsing, so it
                        // is kept even if parseResponse fails partway.
                        CymeDorApplication.getInstance().setCarDetailResponse(response);

                        parseResponse(response);
                    } else {
                        Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed in both branches, after the views have been filled.
                    progressDialog.dismiss();
                }
            });
        }else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Copies the first car entry and the result lists into the views. It expects a non-empty car
     * list, a non-null feature list, a non-null rating string and a non-null override flag, since
     * each is used without a check.
     */
    private void parseResponse(CarDetailResponse response) {



        if (imageViewPager != null) {
            ImageAdapterRetrofit imageAdapterRetrofit = new ImageAdapterRetrofit(mActivity, response.getResult().getCarPhotos());
            imageViewPager.setAdapter(imageAdapterRetrofit);
            // The indicator is bound after the adapter is set, so it sees the pager's pages.
            indicator.setViewPager(imageViewPager);
        }

        // Replaces the field that the all-bookings dialog reads later.
        currentBookingList=response.getResult().getCurrentBookings();

        if(currentBookingList!=null && currentBookingList.size()>0)
        {
            llCurrentBooking.setVisibility(View.VISIBLE);

            // Only the first booking is shown here. Its current-date flag chooses the
            // current_booking or the booking label, and the other entries appear only in the
            // dialog.
            if(currentBookingList.get(0).getCurrentDate())
            {
                tvBooking.setText(getResources().getString(R.string.current_booking));
            }
            else
            {
                tvBooking.setText(getResources().getString(R.string.booking));
            }
            tvFromDate.setText(currentBookingList.get(0).getFromDate());
            tvFromTime.setText(currentBookingList.get(0).getFromTime());
            tvToDate.setText(currentBookingList.get(0).getToDate());
            tvToTime.setText(currentBookingList.get(0).getToTime());
        }
        else
        {
            llCurrentBooking.setVisibility(View.GONE);
        }

        List<CarDetailResponse.Car> car = response.getResult().getCar();

        // Every car field below is read from index 0; any further entries are ignored.
        userId = car.get(0).getUserId();

        lat = car.get(0).getLocLat();
        lng = car.get(0).getLocLon();

        String rating = car.get(0).getAverageRating();
        // The literal text "null" becomes "0" so Float.parseFloat can parse it. For example, "4.5"
        // gives a score of 4.5 and "null" gives 0.
        if (rating.equals("null")) {
            rating = "0";
        }

        // Constants.ISINSTANT_BOOKING is static and shared by the whole process, so it holds the
        // value for whichever vehicle loaded last.
        if (car.get(0).getIsinstantBookingEnable() == 1) {
            Constants.ISINSTANT_BOOKING = true;
            imgInstant.setVisibility(View.VISIBLE);
            tvBookNow.setText(getResources().getString(R.string.instant_booking));
        }
        else
            {
            Constants.ISINSTANT_BOOKING = false;
            imgInstant.setVisibility(View.GONE);
            tvBookNow.setText(getResources().getString(R.string.book_now));
        }

        ratingBar.setScore(Float.parseFloat(rating));

        tvResponseRateValue.setText(car.get(0).getResponseRate());
        tvTimeValue.setText(car.get(0).getResponseTime());

        // For make M, model N and year Y the text reads "M N (Y)".
        tvVehicleTitle.setText(car.get(0).getMakeTitle() + " " + car.get(0).getModelTitle() + " (" + car.get(0).getYearMade() + ")");

        // A flag of "y" in any case shows first and last name; any other value shows the first
        // name only.
        if(car.get(0).getOverRideNamePic().equalsIgnoreCase("y"))
        {
            tvProfileName.setText(car.get(0).getUserFirstName() + " " + car.get(0).getUserLastName());
        }
        else
        {
            tvProfileName.setText(car.get(0).getUserFirstName());
        }

        ImageLoader imageLoader = new ImageLoader(mActivity);
        imageLoader.displayImage(car.get(0).getUserProfilePic(), ivProfile, null, 64);


        tvLocation.setText(car.get(0).getAddress());

        // The delivery row appears only when offersDelivery is 1. The fee text is set only when
        // the fee is above 0, and the currency goes after the number with a space.
        if (car.get(0).getOffersDelivery() == 1) {
            rlDelivery.setVisibility(View.VISIBLE);

            if(car.get(0).getDeliveryFee()>0) {
                tvDelivery.setText(String.valueOf(car.get(0).getDeliveryFee()) +" "+ getString(R.string.currency));
            }
        }

        // Custom prices are cast to int, which drops decimals: 49.99 shows as the currency then
        // "49". The estimate branch keeps doubles, so 30 shows "30.0", a week "210.0" and a month
        // "840.0".
        if (car.get(0).getEnableCustomPrice() == 1) {

            tvDayPrice.setText(getString(R.string.currency).concat(String.valueOf((int) car.get(0).getCustomPrice())));
            tvWeekPrice.setText(getString(R.string.currency).concat(String.valueOf((int) car.get(0).getCustomPriceWeek())));
            tvMonthPrice.setText(getString(R.string.currency).concat(String.valueOf((int) car.get(0).getCustomPriceMonth())));
        } else {

            double price = car.get(0).getCarEstimatedPrice();

            // Week and month prices derived from the daily estimate (7 and 28 days)
            tvDayPrice.setText(getString(R.string.currency).concat(String.valueOf(price)));
            tvWeekPrice.setText(getString(R.string.currency).concat(String.valueOf(7.0 * price)));
            tvMonthPrice.setText(getString(R.string.currency).concat(String.valueOf(price * 28.0)));
        }

        // One feature hides the second row. Two or more show the first two titles. An empty list
        // leaves both rows with their layout text.
        List<CarDetailResponse.CarFeture> carFeture = response.getResult().getCarFetures();

        if (carFeture.size() == 1) {
            tvFeature1.setText(carFeture.get(0).getTitle());
            llFeature2.setVisibility(View.GONE);
        } else if (carFeture.size() > 1) {
            tvFeature1.setText(carFeture.get(0).getTitle());
            tvFeature2.setText(carFeture.get(1).getTitle());
        }

        // The toolbar title becomes make and model without the year, and model is reset to the
        // make title alone.
        tvTitle.setText(car.get(0).getMakeTitle() + " " + car.get(0).getModelTitle());
        model = car.get(0).getMakeTitle();
        deeplink=car.get(0).getDeeplink();
    }

    /**
     * Picks the action from the tapped view's id. The share case sends deeplink as plain text
     * through ACTION_SEND, without a chooser.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT,deeplink);
                share.setType("text/plain");
                startActivity(share);
                break;

            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_maps:
                startActivity(new Intent(mActivity, ActivityMap.class).putExtra("lat", lat).putExtra("lng", lng));
                break;

            case R.id.ll_reviews:
                startActivity(new Intent(mActivity, ActivityReviews.class).putExtra("id", vehicleId).putExtra("review_type", "vehicle_detail"));
                break;

            // The checks run in order: not logged in goes to login; not mobile-verified goes to
            // number entry or verification; any stored license status other than 0 goes straight
            // to the calendar. Each screen receives this activity's booking_date extra unchanged.
            case R.id.rl_bookNow:
                boolean isLoggedIn = sessionManager.isLoggedIn();
                boolean isMobileVerified = sessionManager.isMobileVerified();
                int licenseStatus = sessionManager.getLicenseVerified();

                // Status 2 passes this test too, so only a stored 0 triggers a server check.
                if (isLoggedIn && isMobileVerified && licenseStatus!=0) {
                    startActivity(new Intent(mActivity, ActivityCalendar.class).putExtra("vehicle_id", vehicleId).putExtra("type","book").putExtra("booking_date",getIntent().getSerializableExtra("booking_date")));
                }
                else if(!isLoggedIn)
                {
                    startActivity(new Intent(mActivity, ActivityLogin.class).putExtra("vehicle_id", vehicleId).putExtra("type","book").putExtra("booking_date",getIntent().getSerializableExtra("booking_date")));
                    return;
                }else if (!isMobileVerified) {

                    String mobNumber = sessionManager.getMobileNumber();

                    // An empty stored number opens the number-entry screen; a stored number opens
                    // verification of that number.
                    if (mobNumber.equals(""))
                        startActivity(new Intent(mActivity, ActivityVerifyNumber.class).putExtra("vehicle_id", vehicleId).putExtra("type","book").putExtra("booking_date",getIntent().getSerializableExtra("booking_date")));
                    else
                        startActivity(new Intent(mActivity, ActivityMobileVerification.class).putExtra("vehicle_id", vehicleId).putExtra("type","book").putExtra("booking_date",getIntent().getSerializableExtra("booking_date")));
                    return;
                }
                // Reached only when logged in and mobile-verified, because the other branches
                // return first.
                if(licenseStatus==0)
                {
                    checkStatusOnServer();
                }


                break;

            case R.id.tv_contact:
                startActivity(new Intent(mActivity, ActivityUserProfile.class).putExtra("user_id",userId));
                break;

            case R.id.tv_viewAllBooking:
                showAllBookingDialog();
                break;

            case R.id.tv_view_all_features:
                startActivity(new Intent(mActivity, ActivityFeature.class).putExtra("vehicle_id", vehicleId).putExtra("type", "vehicle_detail"));
                break;
        }
    }

    /**
     * Same loading-dialog and threading pattern as getCarDetail. It sends the user token and user
     * id from the session's detail map along with the language.
     */
    private void checkStatusOnServer() {
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            licenseCheckSubs = rccApi.getLicenseStatus(sessionManager.getUserDetail().get("user_token"),sessionManager.getLanguage(),sessionManager.getUserDetail().get("user_id"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<LIcenseStatusResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Timeouts and HTTP 500 show a toast; any other failure is only
                            // printed, and the dialog still closes.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(LIcenseStatusResponse response) {

                            // Status 0 opens license verification and status 1 opens the calendar;
                            // both are saved, so after a 1 the next tap skips the server. Status 2
                            // and any other value only show a toast and are not saved, so the next
                            // tap asks the server again.
                            if (!response.isError()) {
                                int status = response.getLicenseStatus();
                                if (status==0) {
                                    startActivity(new Intent(mActivity, ActivityVerifyLicense.class).putExtra("vehicle_id", vehicleId)
                                            .putExtra("type", "book").putExtra("booking_date",getIntent().getSerializableExtra("booking_date")));
                                    sessionManager.setLicenseVerified(status);
                                }else if(status==1)
                                {
                                    startActivity(new Intent(mActivity, ActivityCalendar.class).putExtra("vehicle_id", vehicleId)
                                            .putExtra("type", "book").putExtra("booking_date",getIntent().getSerializableExtra("booking_date")));
                                    sessionManager.setLicenseVerified(status);
                                }else if(status==2)
                                {
                                    showToast("License is in Processing State");
                                }
                                else
                                {
                                    showToast("License Rejected");
                                }
                            }
                            // Closes the dialog whether or not the error flag was set; when it was
                            // set, nothing else is shown.
                            progressDialog.dismiss();
                        }
                    });
        }else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }

    }

    /**
     * Builds a cancelable dialog with no title that lists currentBookingList in a RecyclerView.
     * Before the detail loads, the list is the initial empty one; if the server sent null, the
     * adapter receives null.
     */
    public void showAllBookingDialog() {
        final Dialog dialogStatus = new Dialog(mActivity);
        dialogStatus.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogStatus.setContentView(R.layout.layout_all_booking);
        dialogStatus.setCancelable(true);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the window's existing attributes and then overrides only size and gravity, so the
        // dialog wraps its content and sits centred.
        params.copyFrom(dialogStatus.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialogStatus.getWindow().setAttributes(params);

        ImageView imgClose=dialogStatus.findViewById(R.id.img_close);
        RecyclerView rvCurrentBooking=dialogStatus.findViewById(R.id.rv_currentbooking);

        // Both the layout manager and the adapter are given the application context, not the
        // activity.
        rvCurrentBooking.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        System.out.println("Current Booking List= "+new Gson().toJson(currentBookingList));
        CurrentBookingAdapter currentBookingAdapter=new CurrentBookingAdapter(getApplicationContext(),currentBookingList);
        rvCurrentBooking.setItemAnimator(new DefaultItemAnimator());
        rvCurrentBooking.setAdapter(currentBookingAdapter);

        // The close icon dismisses the dialog; setCancelable(true) also lets the back key close
        // it.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogStatus.dismiss();
            }
        });
        dialogStatus.show();
    }

    /**
     * Shows a literal string as a short toast; used for the license processing and rejected
     * messages.
     */
    private void showToast(String message)
    {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops any request still pending, so its callbacks never reach the views or dialog of a
     * destroyed activity. The null checks cover requests that never started, such as with no
     * network or when Book Now was never tapped.
     */
    @Override
    protected void onDestroy() {
        if (carDetailSubs != null && !carDetailSubs.isUnsubscribed()) {
            carDetailSubs.unsubscribe();
        }

        if (licenseCheckSubs != null && !licenseCheckSubs.isUnsubscribed()) {
            licenseCheckSubs.unsubscribe();
        }
        super.onDestroy();
    }
}
