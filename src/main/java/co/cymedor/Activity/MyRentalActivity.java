/*
 * Shows one rental booking to the renter: the vehicle, owner, pickup and return times, location, a
 * price breakdown, and actions that depend on the booking's status. onCreate either decodes a
 * booking passed as JSON in the intent or fetches it by id through the RccApi service. Both paths
 * end in parseData, which fills the views and stores booking fields, then calls setStatus to
 * enable or grey out the call, cancel and review controls. The click handlers for cancel, review,
 * chat, dial and map read those stored fields. A local broadcast receiver, registered in onCreate
 * and removed in onDestroy, keeps the unread-message badge in step with this booking.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.RentalDetailResponse;
import co.cymedor.retrofit.model.SimpleResponse;
import co.cymedor.views.CircularTextView.CircularTextView;
import co.cymedor.views.customrating.CustomRatingBar;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One onClick method serves every clickable view by switching on the view id. The fields below are
 * filled by init and parseData before any click can reach them.
 */
public class MyRentalActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack, ivVehicleImage, ivMessage, ivLang;
    private TextView tvStatus, tvCancel, tvCall, tvPickup, tvReturn, tvAddress, tvRentFee, tvSendReview, tvTax, tvReview, tvDeliveryFee, tvDeliveryCalc, tvInsuranceFee,
            tvInsuranceCalc, tvTotal, tvPickupDeliver, tvReject, tvApprove, tvTitle, tvDeliveriCalc, tvRentCalc, tvDiscount,tvProcessingFee;
    private EditText etReview;
    private ImageLoader imageLoader;
    private Activity mActivity;
    private RccApi rccApi;
    private SessionManager sessionManager;
    /**
     * Holds only the most recent request's subscription. Each of the three requests overwrites it,
     * so onDestroy can only unsubscribe the last one started.
     */
    private Subscription rentalSubs;
    /**
     * Shared by all three requests. Each request's callbacks dismiss whatever dialog is stored
     * here when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by parseData from the booking. The click handlers later use them to build the chat, dial
     * and cancel requests.
     */
    private String bookingId, ownerName, mobileNumber, target, ownerId, ownerPic, review, ratingGiven, bookingType, status;
    /**
     * Both are assigned from the same getCancellable value. setStatus reads isCancelable only in
     * the pending case, combined with bookingType, and reads cancellable to grey out the cancel
     * button.
     */
    private int isCancelable = 0, cancellable;
    /**
     * Passed unchanged to the chat screen as its "canmessage" extra.
     */
    private boolean canMessage = false;
    private LinearLayout llAddress, llDelivery, llLang, llReviews, llDiscount;
    /**
     * Booking coordinates used to build the map intent when the address row is tapped.
     */
    private double lat, lon;
    private CustomRatingBar ratingBar;
    private Toolbar toolbar;
    private AutofitTextView tvVehicleName, tvOwnerName;
    private CircularTextView tvMessageCount;
    private ScrollView scrollview;
    private View view1, viewDelivery;
    /**
     * Intent extra naming the calling screen. The value "ActivityConfirm" makes back navigation
     * reopen the main screen instead of returning normally.
     */
    private String from = null;
    /**
     * isReviewed marks a completed booking that already has a review. isDialogShown makes the
     * review reminder appear on only the first back press.
     */
    private boolean isReviewed = false, isDialogShown = false;
    private BroadcastReceiver unreadReceiver;

    /**
     * The API service is created when the activity object is constructed, so rccApi is ready
     * before onCreate can start a fetch.
     */
    public MyRentalActivity() {
        rccApi = RccApiService.createService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rental);
        mActivity = MyRentalActivity.this;
        // init must run before setSupportActionBar, because the toolbar field is only assigned
        // inside init.
        init();
        //Customizing  toolbar
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so getSupportActionBar returns the toolbar's action
        // bar. The custom tvTitle view shows the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.my_rental));
        ivMessage.setVisibility(View.VISIBLE);
        ivMessage.setImageResource(R.drawable.chat_icon);
        ivLang.setVisibility(View.GONE);
        llAddress.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        llLang.setVisibility(View.VISIBLE);
        tvCancel.setOnClickListener(this);
        tvCall.setOnClickListener(this);
        tvSendReview.setOnClickListener(this);
        // Clamps any score the custom bar reports into the range 0 to 5. For example, a reported 6
        // is reset to 5.
        ratingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
            @Override
            public void scoreChanged(float score) {
                if (score > 5)
                    ratingBar.setScore(5);
                else if (score < 0) {
                    ratingBar.setScore(0);
                }
            }
        });
        /*register receiver to update unread message count*/
        unreadReceiver = messageReceiver();
        // One receiver is registered under both actions. It dispatches on the "message" extra
        // rather than the action, and the single unregisterReceiver call in onDestroy removes it
        // from both filters.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(unreadReceiver, new IntentFilter("message_read"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(unreadReceiver, new IntentFilter("new_booking"));
        bookingId = getIntent().getStringExtra("booking_id");
        from = getIntent().getStringExtra("from");
        // There are two entry modes. Without a booking id, the "result" extra holds the booking as
        // JSON and is decoded straight into parseData with no separate pricing object. With an id,
        // the booking is fetched from the server.
        if (bookingId == null) {
            String result = getIntent().getStringExtra("result");
            RentalDetailResponse.Result booking = new Gson().fromJson(result, RentalDetailResponse.Result.class);
            parseData(booking, null);
        } else {
            System.out.println("Booking id >>" + bookingId);
            getMyRentalDetail();
        }
    }

    private void init() {
        imageLoader = new ImageLoader(mActivity);
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        ivMessage = toolbar.findViewById(R.id.iv_right);
        ivLang = findViewById(R.id.iv_lang);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvMessageCount = toolbar.findViewById(R.id.tv_message_count);
        tvOwnerName = findViewById(R.id.tv_sub_title);
        ivVehicleImage = findViewById(R.id.iv_vehicle_image);
        tvVehicleName = findViewById(R.id.tv_title_name);
        tvStatus = findViewById(R.id.tv_status);
        tvCancel = findViewById(R.id.tv_cancel_booking);
        tvCall = findViewById(R.id.tv_call);
        tvPickup = findViewById(R.id.tv_pickup);
        tvReturn = findViewById(R.id.tv_return);
        llAddress = findViewById(R.id.ll_address);
        tvAddress = findViewById(R.id.tv_address);
        tvRentFee = findViewById(R.id.tv_rent_fee);
        tvTax = findViewById(R.id.tv_tax);
        tvDeliveryCalc = findViewById(R.id.tv_delivery_calc);
        tvDeliveryFee = findViewById(R.id.tv_delivery_fee);
        tvInsuranceCalc = findViewById(R.id.tv_insurance_calc);
        tvInsuranceFee = findViewById(R.id.tv_insurance_fee);
        llDelivery = findViewById(R.id.ll_delivery);
        llLang = findViewById(R.id.ll_lang);
        viewDelivery = findViewById(R.id.view_delivery);
        tvTotal = findViewById(R.id.tv_total);
        tvPickupDeliver = findViewById(R.id.txtPickupDelivery);
        llReviews = findViewById(R.id.ll_reviews);
        tvReview = findViewById(R.id.tv_review);
        tvRentCalc = findViewById(R.id.tv_rent_calc);
        tvSendReview = findViewById(R.id.tv_send_review);
        tvProcessingFee = findViewById(R.id.tv_processing_fee);
        etReview = findViewById(R.id.et_review);
        ratingBar = findViewById(R.id.rb_rating);
        scrollview = findViewById(R.id.scrollview);
        tvDiscount = findViewById(R.id.tv_discount);
        llDiscount = findViewById(R.id.ll_discount);
        view1 = findViewById(R.id.view1);
    }

    /**
     * Fetches the booking for the stored bookingId, authenticated with the session's user token
     * and user id. Work is subscribed on a new thread and observed on the main thread, so all
     * callbacks may touch views. When offline, only the no-connection dialog is shown and no
     * request is made.
     */
    private void getMyRentalDetail() {
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            try {
                // The dialog is indeterminate and not cancelable by the user. If showing it
                // throws, the exception is only printed and the request still goes ahead.
                progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
            } catch (Exception e) {
                System.out.println("MyRental Dialog=" + e.toString());
            }
            System.out.println("user_id>> " + sessionManager.getUserDetail().get("user_id"));
            rentalSubs = rccApi.myRentalDetail(sessionManager.getUserDetail().get("user_token"), sessionManager.getUserDetail().get("user_id"), bookingId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RentalDetailResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every error dismisses the progress dialog. Only timeouts and HTTP
                            // 500 responses show a toast; any other failure leaves the screen
                            // silently unfilled.
                            progressDialog.dismiss();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(RentalDetailResponse response) {
                            // The server reports failure in the body through isError. In that case
                            // its message is toasted and no views are filled. The dialog is
                            // dismissed on both paths.
                            if (!response.isError()) {
                                parseData(response.getData(), response.getBookingPricingDetails());
                            } else {
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }

                    });

        } else {
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Copies the booking into the activity's fields and views, and formats the price breakdown.
     * Amounts use the "##.##" pattern, which drops trailing zeros and keeps at most two decimals.
     * For example, a price per day of 30.0 for 3 days renders the rent line as "(<currency>30x3)".
     * With discount text "10%", the same line becomes "(<currency>30x3) -10%".
     */
    private void parseData(RentalDetailResponse.Result response, RentalDetailResponse.BookingPricingDetails bookingPricingDetails) {
        double pricePerDay, rentFee, insuranceFee, insuranceTotal, gst, totalAmount, processingFee;
        int noOfdays, totalInsuDays;
        bookingType = response.getBookingType();
        // When the server supplies pricing details, every amount, including day counts and totals,
        // comes from that object.
        if (bookingPricingDetails != null) {
            pricePerDay = bookingPricingDetails.getPricePerDay();
            noOfdays = bookingPricingDetails.getNoOfDays();
            rentFee = bookingPricingDetails.getRentalPrice();
            // The per-day insurance fee and the booking total arrive as strings and are parsed
            // here. A non-numeric value throws NumberFormatException and stops parseData before
            // any view is filled.
            insuranceFee = Double.parseDouble(bookingPricingDetails.getRentalFeePerDay());
            totalInsuDays = bookingPricingDetails.getTotalInsuDays();
            insuranceTotal = bookingPricingDetails.getRentalFee();
            processingFee = bookingPricingDetails.getProcessingFee();
            gst = bookingPricingDetails.getBookingTax();
            totalAmount = Double.parseDouble(bookingPricingDetails.getBookingTotal());
        } else {
            // Without a pricing object, the per-day price and rent fee come from the booking
            // itself, and the day count is fixed at one.
            pricePerDay = response.getRentalPrice();
            noOfdays = 1;
            rentFee = response.getRentalFee();
            insuranceFee = Double.parseDouble(bookingPricingDetails.getRentalFeePerDay());
            totalInsuDays = bookingPricingDetails.getTotalInsuDays();
            insuranceTotal = bookingPricingDetails.getRentalFee();
            processingFee = bookingPricingDetails.getProcessingFee();
            gst = bookingPricingDetails.getBookingTax();
            totalAmount = Double.parseDouble(bookingPricingDetails.getBookingTotal());
        }
        // The server sends times as month/day/year with 24-hour clock. The display format uses an
        // abbreviated month name and a 12-hour clock with AM/PM marker, both following the default
        // locale.
        SimpleDateFormat serverFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM, dd yyyy h:mm a");
        Calendar c;
        // A single Calendar is reused for both conversions. Each setTime call replaces the
        // previous value, so the reuse is harmless.
        c = Calendar.getInstance();
        String pickupDate = null, returnDate = null, address = null;
        // bookingId is overwritten with the server's id. This gives the JSON entry path an id for
        // the later cancel, review and chat requests.
        bookingId = response.getId();
        pickupDate = response.getFromDate();
        returnDate = response.getToDate();
        status = response.getStatus();
        canMessage = response.isCanmessage();
        isCancelable = response.getCancellable();
        target = response.getProposedPickup();
        lat = response.getLatitude();
        lon = response.getLongitude();
        tvVehicleName.setText(response.getMakeTitle() + " " + response.getModelTitle() + "(" + response.getYearMade() + ")");
        tvOwnerName.setText(response.getFirstName());
        String photo = response.getPhoto();
        ownerId = response.getUserId();
        ownerName = response.getFirstName() + " " + response.getLastName();
        ownerPic = response.getProfilePic();
        mobileNumber = response.getMobileNumber();
        // The country code is prefixed to the number with no separator, and the combined string
        // becomes the dial target.
        mobileNumber = response.getMobileCountryCode() + mobileNumber;
        review = response.getReview();
        ratingGiven = response.getRatingGiven();
        // The badge is shown only for a positive count. Zero leaves it as the layout or an earlier
        // call left it.
        int messageCount = response.getUnreadMessage();
        if (messageCount > 0) {
            tvMessageCount.setSolidColor("#FF003C");
            tvMessageCount.setVisibility(View.VISIBLE);
            tvMessageCount.setText(String.valueOf(messageCount));
        }
        cancellable = response.getCancellable();
        // setStatus reads status, bookingType, review, ratingGiven, isCancelable and cancellable,
        // so it must run after all of them are assigned above.
        setStatus();
        imageLoader.displayImage(photo, ivVehicleImage, null, 256);
        // If the pickup time fails to parse, the return time is skipped as well. The exception is
        // only printed, and both text views keep their previous text.
        try {
            c.setTime(serverFormat.parse(pickupDate));
            pickupDate = displayFormat.format(c.getTime());
            tvPickup.setText(pickupDate);
            c.setTime(serverFormat.parse(returnDate));
            returnDate = displayFormat.format(c.getTime());
            tvReturn.setText(returnDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The proposed-pickup value chooses between the vehicle's address and the delivery
        // address, ignoring case. Any other value leaves address null, so the address view is
        // cleared.
        if (target.equalsIgnoreCase("pickup")) {
            address = response.getAddress();
            llDelivery.setVisibility(View.GONE);
            viewDelivery.setVisibility(View.GONE);
        } else if (target.equalsIgnoreCase("Delivery")) {
            address = response.getDeliveryAddress();
            double deliveryFee = response.getDeliveryFee();
            double deliverDistance = response.getDeliveryDistance();
            double totalDeliverFee = response.getTotalDeliveryFee();
            tvDeliveryCalc.setText("(" + deliverDistance + " Km x " + getString(R.string.currency) + deliveryFee + ")");
            tvDeliveryFee.setText("(" + getString(R.string.currency) + String.format(Locale.getDefault(), "%.2f", totalDeliverFee) + ")");
        }
        DecimalFormat formater = new DecimalFormat("##.##");
        tvAddress.setText(address);
        if (bookingPricingDetails != null) {
            // The discount row and its divider appear only for non-empty discount text. The same
            // text is appended to the rent line after " -".
            if (bookingPricingDetails.getDiscount() != null && !bookingPricingDetails.getDiscount().equalsIgnoreCase("")) {
                llDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(bookingPricingDetails.getDiscount());
                view1.setVisibility(View.VISIBLE);
                tvRentCalc.setText("(" + getString(R.string.currency) + formater.format(pricePerDay) + "x" + noOfdays +")" + " -" + bookingPricingDetails.getDiscount());
            } else {
                llDiscount.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                tvRentCalc.setText("(" + getString(R.string.currency) + formater.format(pricePerDay) + "x" + noOfdays + ")");
            }
        } else {
            llDiscount.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            tvRentCalc.setText("(" + getString(R.string.currency) + formater.format(pricePerDay) + "x" + noOfdays + ")");
        }

        tvRentFee.setText(getString(R.string.currency) + formater.format(rentFee));
        tvProcessingFee.setText(getString(R.string.currency) + formater.format(processingFee));
        // The insurance line shows the per-day fee times the insured day count. For example, 5 and
        // 3 give "(<currency>5x3)".
        tvInsuranceCalc.setText(
                "(" + getString(R.string.currency) + formater.format(insuranceFee) +
                        "x" + totalInsuDays + ")");
        tvInsuranceFee.setText(getString(R.string.currency) + formater.format(insuranceTotal));
        tvTax.setText(getString(R.string.currency) + formater.format(gst));
        tvTotal.setText(getString(R.string.currency) + formater.format(totalAmount));
        // Chooses the heading above the address from the same proposed-pickup value that chose the
        // address. Any value other than "pickup" gets the delivery heading.
        if (response.getProposedPickup().equalsIgnoreCase("pickup"))
            tvPickupDeliver.setText(R.string.pickup_location);
        else
            tvPickupDeliver.setText(R.string.delivery_location);
    }

    /**
     * Styles the status badge and the call, cancel and review controls for the current status.
     * Matching is exact and case-sensitive, so an unlisted status changes nothing and the layout
     * defaults remain.
     */
    private void setStatus() {
        switch (status) {
            case "completed":
                llReviews.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.completed);
                tvStatus.setTextColor(getResources().getColor(R.color.color2DCC70));
                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_green));
                tvCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvCall.setEnabled(false);
                tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvCancel.setEnabled(false);
                // A missing review text or a missing rating counts as not yet reviewed. In that
                // case the input stays visible and the scroll is posted, so it runs after layout
                // and lands on the review section.
                if (review.equals("") || ratingGiven.equals("")) {
                    scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    isReviewed = false;
                    tvReview.setVisibility(View.GONE);
                } else {
                    tvReview.setText(review);
                    // The stored rating is parsed as a whole number and shown on the bar.
                    ratingBar.setScore(Integer.parseInt(ratingGiven));
                    etReview.setVisibility(View.GONE);
                    tvSendReview.setVisibility(View.GONE);
                    isReviewed = true;
                    // Consuming every touch event makes the rating bar read-only once a review
                    // exists.
                    ratingBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                    ratingBar.setFocusable(false);
                }
                break;
            case "approved":
                llReviews.setVisibility(View.GONE);
                tvStatus.setText(R.string.approved);
                tvStatus.setTextColor(getResources().getColor(R.color.color2DCC70));
                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_green));
                tvCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_green));
                tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_red));
                // Approved bookings get an enabled-looking red cancel button unless the server
                // marks them non-cancellable. In that case it is greyed out and disabled.
                if (cancellable == 0) {
                    tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                    tvCancel.setEnabled(false);
                }
                break;
            case "rejected":
                llReviews.setVisibility(View.GONE);
                tvStatus.setText(R.string.rejected);
                tvStatus.setTextColor(getResources().getColor(R.color.colorFF003C));
                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_red));
                tvCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvCall.setEnabled(false);
                tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvCancel.setEnabled(false);
                tvMessageCount.setVisibility(View.GONE);
                break;
            case "cancelled":
                llReviews.setVisibility(View.GONE);
                tvStatus.setText(R.string.cancelled);
                tvStatus.setTextColor(getResources().getColor(R.color.colorFF003C));
                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_red));
                tvCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvCall.setEnabled(false);
                tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvCancel.setEnabled(false);
                tvMessageCount.setVisibility(View.GONE);
                break;
            case "expired":
                llReviews.setVisibility(View.GONE);
                tvStatus.setText(R.string.expired);
                tvStatus.setTextColor(getResources().getColor(R.color.colorFF003C));
                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_red));
                tvCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvCall.setEnabled(false);
                tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvCancel.setEnabled(false);
                tvMessageCount.setVisibility(View.GONE);
                break;
            case "pending":
                llReviews.setVisibility(View.GONE);
                tvStatus.setText(R.string.pending);
                // Only a "Normal" pending booking that is cancellable keeps the cancel button
                // active. Every other pending booking has both call and cancel disabled.
                if (bookingType.equalsIgnoreCase("Normal") && isCancelable == 1) {
                    tvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_contact));
                    tvCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                    tvCall.setEnabled(false);
                    tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_red));
                    if (cancellable == 0) {
                        tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                        tvCancel.setEnabled(false);
                    }
                } else {
                    tvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_contact));
                    tvCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                    tvCall.setEnabled(false);
                    tvCancel.setEnabled(false);
                    tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                    if (cancellable == 0) {
                        tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                        tvCancel.setEnabled(false);
                    }

                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_address:
                // The coordinates are passed both as the map centre and as the query, so the maps
                // app drops a pin there. Restricting the intent to one package means the tap does
                // nothing when that app is not installed.
                Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
                break;
            case R.id.tv_cancel_booking:
                showReasonDialog();
                break;
            case R.id.tv_call:
                // ACTION_DIAL only opens the dialer with the number filled in. It needs no call
                // permission and places no call by itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobileNumber, null));
                startActivity(intent);
                break;
            case R.id.iv_right:
                // Opens the chat for this booking with the owner's id, picture and name. It also
                // passes the messaging flag and status captured by parseData.
                startActivity(new Intent(mActivity, MessageActivity.class)
                        .putExtra("id", ownerId)
                        .putExtra("pic", ownerPic)
                        .putExtra("name", ownerName)
                        .putExtra("booking_id", bookingId)
                        .putExtra("from", "rental")
                        .putExtra("canmessage", canMessage)
                        .putExtra("status", status)
                );
                break;
            case R.id.tv_send_review:
                sendReviewToBackEnd();
                break;
        }
    }

    /**
     * Asks for a cancellation reason in a custom dialog. A blank or whitespace-only reason shows
     * an error and keeps the dialog open. Only a non-empty trimmed reason closes it and starts the
     * cancel request.
     */
    private void showReasonDialog() {

        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_reason, null);
        final EditText etReason = view.findViewById(R.id.et_reason);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        final Dialog dialogBox = new Dialog(mActivity);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(view);
        dialogBox.show();
        // The window size is set after show(), so the dialog takes the full screen width and only
        // the height of its content.
        dialogBox.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reason = etReason.getText().toString().trim();
                if (!reason.equals("")) {
                    dialogBox.dismiss();
                    cancelBooking(reason);
                } else {
                    etReason.setError(getString(R.string.enter_reason_to_cancel_booking));
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBox.dismiss();
            }
        });
    }

    /**
     * Sends the cancellation with the user id, booking id and reason. The progress dialog is shown
     * before the network check, so the offline branch also has to dismiss it.
     */
    private void cancelBooking(String reason) {
        try {
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.cancelling), true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            HashMap map = new HashMap<>();
            map.put("user_id", sessionManager.getUserDetail().get("user_id"));
            map.put("booking_id", bookingId);
            map.put("cancellation_reason", reason);
            rentalSubs = rccApi.cancelBooking(sessionManager.getUserDetail().get("user_token"), map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(SimpleResponse simpleResponse) {
                            // On success, an analytics event is logged and a "new_booking"
                            // broadcast is sent with message "cancelled". This activity's own
                            // receiver has no case for that message and ignores it. The views are
                            // then restyled directly rather than through setStatus. The status
                            // field keeps its earlier value, and the chat icon is hidden.
                            if (!simpleResponse.isError()) {
                                Bundle params = new Bundle();
                                params.putString("booking_id", bookingId);
                                params.putString("user_id", sessionManager.getUserDetail().get("user_id"));
                                CymeDorApplication.getInstance().mFirebaseAnalytics.logEvent("cancel_booking_screen", params);
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_booking").putExtra("id", bookingId).putExtra("message", "cancelled"));
                                tvStatus.setText(getString(R.string.cancelled));
                                tvStatus.setTextColor(getResources().getColor(R.color.colorFF003C));
                                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_red));
                                tvCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                                tvCancel.setEnabled(false);
                                tvCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                                tvCall.setEnabled(false);
                                ivMessage.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(mActivity, simpleResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Submits the typed review and the current rating. The request is sent only when the network
     * is up, the rating is non-zero and the trimmed text is non-empty.
     */
    private void sendReviewToBackEnd() {
        try {
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.sending_review), true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }
        // This local copy shadows the review field. The field keeps the value loaded by parseData.
        final String review = etReview.getText().toString().trim();
        float rating = ratingBar.getScore();
        boolean isNetwork = NetworkUtils.isNetworkAvailable(mActivity);
        if (isNetwork && rating != 0 && !review.equals("")) {
            HashMap map = new HashMap<>();
            map.put("user_id", sessionManager.getUserDetail().get("user_id"));
            map.put("booking_id", bookingId);
            map.put("review", review);
            // The float score is sent in its string form. For example, a score of 4 is sent as
            // "4.0".
            map.put("rating_given", String.valueOf(rating));
            rentalSubs = rccApi.sendReview(sessionManager.getUserDetail().get("user_token"), map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(SimpleResponse simpleResponse) {
                            // On success, the input and send button are swapped for the read-only
                            // review text. Setting isReviewed stops the back-press reminder.
                            if (!simpleResponse.isError()) {
                                etReview.setVisibility(View.GONE);
                                tvSendReview.setVisibility(View.GONE);
                                tvReview.setText(review);
                                isReviewed = true;
                                tvReview.setVisibility(View.VISIBLE);
                                Toast.makeText(mActivity, R.string.review_sent, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, simpleResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            // When offline, only the connection dialog appears. Otherwise each missing input is
            // reported separately, so an empty text and a zero rating both show feedback at once.
            progressDialog.dismiss();
            if (!isNetwork) {
                NetworkUtils.showNoConnectionDialog(mActivity);
            } else {
                if (review.equals("")) {
                    etReview.setError(getString(R.string.enter_review));
                }
                if (rating == 0) {
                    Toast.makeText(mActivity, R.string.rate_car, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press on a completed booking without a review shows a reminder instead of
        // leaving. isDialogShown makes the next press leave normally.
        if (status != null && !isReviewed && status.equalsIgnoreCase("completed") && !isDialogShown) {
            showReviewInfoDialog();
            isDialogShown = true;
        } else {
            // Coming from the confirmation screen, the activity finishes and reopens the main
            // screen on the bookings tab, first sub-page, in a new task.
            if (from != null && from.equalsIgnoreCase("ActivityConfirm")) {
                finish();
                startActivity(new Intent(mActivity, MainActivity.class)
                        .putExtra("fragment_position", R.id.rl_tab_booking)
                        .putExtra("sub_viewpager_position", 0)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (CymeDorApplication.getInstance().isAppClosed()) {
                finish();
                startActivity(new Intent(mActivity, MainActivity.class)
                        .putExtra("fragment_position", R.id.rl_tab_booking)
                        .putExtra("sub_viewpager_position", 0)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                );
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Shows the review reminder. Tapping OK closes it and scrolls the page to the bottom.
     */
    private void showReviewInfoDialog() {

        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_message, null);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        final Dialog dialogBox = new Dialog(mActivity);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(view);
        dialogBox.show();
        dialogBox.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBox.dismiss();
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Keeps the unread badge in sync for this booking only. Any "message" value other than the two
     * handled cases is ignored.
     */
    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getStringExtra("message")) {
                    case "all_message_read":
                        String id = intent.getStringExtra("id");
                        // The badge is reset only when the broadcast's id matches this booking,
                        // ignoring case.
                        if (bookingId.equalsIgnoreCase(id)) {
                            tvMessageCount.setVisibility(View.GONE);
                            tvMessageCount.setText(String.valueOf(0));
                        }
                        break;
                    case "notification_of_my_booking":
                        String data = intent.getStringExtra("my_rental_data");
                        if (data != null) {
                            try {
                                JSONObject json = new JSONObject(data);
                                // This local variable shadows the field, which is why the
                                // comparison below qualifies the field with the outer class.
                                String bookingId = json.getString("id");
                                int messageCount = json.getInt("total_unread_messages");
                                // A positive count for this booking shows the badge with the new
                                // count. A missing JSON key throws JSONException, which is caught
                                // and printed, leaving the badge unchanged.
                                if (messageCount > 0 && MyRentalActivity.this.bookingId.equalsIgnoreCase(bookingId)) {
                                    tvMessageCount.setSolidColor("#FF003C");
                                    tvMessageCount.setVisibility(View.VISIBLE);
                                    tvMessageCount.setText(String.valueOf(messageCount));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops callbacks from reaching the views after destruction, but only for
        // the request stored last.
        if (rentalSubs != null && !rentalSubs.isUnsubscribed()) {
            rentalSubs.unsubscribe();
        }
        // Removes the receiver registered in onCreate so broadcasts stop reaching this destroyed
        // activity.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(unreadReceiver);
        super.onDestroy();
    }
}
