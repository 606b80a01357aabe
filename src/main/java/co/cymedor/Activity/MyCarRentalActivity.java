/*
 * Shows one rental booking of the owner's car and lets the owner approve, reject or cancel it,
 * call or message the renter, and open the pickup or delivery spot in a maps app. Booking data
 * comes either as JSON in the launching intent under "result" or from a request by booking id in
 * myCarRentalDetail, and both routes end in parseData, which fills the views and calls setStatus
 * to style the status badge and action buttons. The fields status, bookingId, lat, lon,
 * mobileNumber and the renter's id, name and picture are shared state written by parseData, the
 * network callbacks and the receiver, and read later by the click handlers. A local broadcast
 * receiver keeps the unread badge and status current while the screen is open, and approval or
 * rejection sends "new_car_booking" broadcasts of its own. Subscriptions and the receiver are
 * released in onDestroy.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.Utils.Utils;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.PlacesResponse;
import co.cymedor.retrofit.model.RentalDetailResponse;
import co.cymedor.retrofit.model.SimpleResponse;
import co.cymedor.views.CircularTextView.CircularTextView;
import co.cymedor.views.customrating.CustomRatingBar;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyCarRentalActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Context for dialogs, toasts, broadcasts and intents; onCreate sets it before init, because
     * init builds the SessionManager from it.
     */
    private Activity mActivity;
    private Toolbar toolbar;
    private TextView tvDeliveryAddress, tvDeliveryDistance, tvRentalCommission, tvDeliveryCalc;
    /**
     * Filled by parseData. bookingId can also come from the intent. status holds the lowercase
     * state string that setStatus switches on and that approval, rejection and the receiver
     * rewrite.
     */
    private String bookingId, bookingType, status, userId, imageUrl, userName, mobileNumber;
    private ImageLoader imageLoader;
    private ImageView ivBack, ivLang, ivVehicleImage;
    private ImageView ivMessage;
    private TextView tvTitle, tvReview, tvApprove, tvReject, tvTotal, tvStatus, tvRentFee, tvAppFee, tvDiscount;
    private TextView tvDeliveryFee, tvAddress, tvPickup, tvReturn, tvPickupDeliver;
    private RccApi rccApi = RccApiService.createService();
    /**
     * rentalSubs is reassigned by the detail, approve and reject requests, so it holds only the
     * latest of them when onDestroy unsubscribes.
     */
    private Subscription rentalSubs, placesSub;
    private SessionManager sessionManager;
    /**
     * One dialog field shared by the detail, approve and reject requests; each request replaces it
     * before it starts.
     */
    private ProgressDialog progressDialog;
    private LinearLayout llLang, llTvCall, llAddress, llDelivery, llReview, llDeliverySection, llDiscount;
    /**
     * Taken from the result. In setStatus, a value of 1 on a "Normal" booking keeps the pending
     * buttons in their coloured state.
     */
    private int isCancellable = 0;
    /**
     * Passed unchanged to the chat screen as the "canmessage" extra.
     */
    private boolean isSendMessage = false;
    /**
     * Coordinates for the maps intent. They are set directly from the result or later by the
     * getLatLng callback, and until then they keep their earlier values, which start at 0.0.
     */
    private double lat, lon;
    AutofitTextView tvVehicleName;
    AutofitTextView tvUserName;
    private CustomRatingBar rbRating;
    private CircularTextView tvMessageCount;
    private View viewDelivery, view1;
    /**
     * One instance is registered for two actions in onCreate and removed in onDestroy.
     */
    private BroadcastReceiver messageReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_rental);
        // Must be set before init(), which uses mActivity to create the SessionManager.
        mActivity=this;
        init();
        // Runs after init(), because init() is where the toolbar view is found.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.my_car_rental));
        // The toolbar's right-hand icon acts as the chat button, and onClick handles it under the
        // id iv_right.
        ivMessage.setVisibility(View.VISIBLE);
        ivMessage.setImageResource(R.drawable.chat_icon);
        llAddress.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        tvReject.setOnClickListener(this);
        tvApprove.setOnClickListener(this);
        ivLang.setVisibility(View.GONE);
        llLang.setVisibility(View.VISIBLE);

        // A single receiver serves both actions. It tells them apart by the "message" extra, not
        // by the action.
        messageReceiver = messageReceiver();

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(messageReceiver, new IntentFilter("message_read"));

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(messageReceiver, new IntentFilter("new_car_booking"));

        // A booking id means the details are fetched from the server. Without one, the caller must
        // pass the full Result JSON under "result".
        bookingId = getIntent().getStringExtra("booking_id");

        if (bookingId == null){

            String data = getIntent().getStringExtra("result");

            // Gson maps the intent JSON straight onto RentalDetailResponse.Result, the same type
            // the detail request returns, so both routes share parseData.
            RentalDetailResponse.Result result = new Gson().fromJson(data, RentalDetailResponse.Result.class);

            parseData(result);

        }else {

            myCarRentalDetail();
        }



    }

    /**
     * Looks up each view once. The toolbar's children are found through the toolbar view rather
     * than the whole layout.
     */
    private void init() {
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        ivLang = toolbar.findViewById(R.id.iv_lang);
        ivMessage = toolbar.findViewById(R.id.iv_right);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvMessageCount = toolbar.findViewById(R.id.tv_message_count);
        ivVehicleImage = findViewById(R.id.iv_vehicle_image);
        tvUserName = findViewById(R.id.tv_title_name);
        tvStatus = findViewById(R.id.tv_status);
        tvVehicleName = findViewById(R.id.tv_sub_title);
        tvReject = findViewById(R.id.tv_reject);
        tvApprove = findViewById(R.id.tv_approve);
        tvPickup = findViewById(R.id.tv_pickup);
        tvReturn = findViewById(R.id.tv_return);
        tvPickupDeliver = findViewById(R.id.tvPickupDelivery);
        llTvCall = findViewById(R.id.ll_tvCall);
        llLang = findViewById(R.id.ll_lang);
        llAddress = findViewById(R.id.ll_address);
        tvAddress = findViewById(R.id.tv_address);
        tvRentFee = findViewById(R.id.tv_rent_fee);
        tvAppFee = findViewById(R.id.tv_app_fee);
        tvDeliveryCalc = findViewById(R.id.tv_delivery_calc);
        tvDeliveryFee = findViewById(R.id.tv_delivery_fee);
        llDelivery = findViewById(R.id.ll_delivery);
        llReview = findViewById(R.id.ll_reviews);
        llDeliverySection = findViewById(R.id.llDeliverySection);
        viewDelivery = findViewById(R.id.view_delivery);
        tvTotal = findViewById(R.id.tv_total);
        tvDeliveryAddress = findViewById(R.id.tv_deliveryAddress);
        tvDeliveryDistance = findViewById(R.id.tv_deliveryDistance);
        tvRentalCommission = findViewById(R.id.tv_rentalCommission);
        tvReview = findViewById(R.id.tv_review);
        rbRating = findViewById(R.id.rb_rating);
        llDiscount = findViewById(R.id.ll_discount);
        tvDiscount = findViewById(R.id.tv_discount);
        view1 = findViewById(R.id.view1);
        // rating bar is display-only
        rbRating.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rbRating.setFocusable(false);
    }

    /**
     * Copies one booking into the views and fields. Later clicks, setStatus and the receiver
     * depend on the bookingId, status, mobileNumber, renter and coordinate fields set here. Called
     * from onCreate, onResume and the detail request's onNext.
     */
    private void parseData(RentalDetailResponse.Result result){
        // The source pattern uses month/day/year with a 24-hour time. The display pattern uses an
        // abbreviated month name and a 12-hour clock, so 14:30:00 is shown as 2:30 PM.
        SimpleDateFormat fromDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SimpleDateFormat toDateformat = new SimpleDateFormat("MMM, dd yyyy h:mm a");
        Calendar calendar = Calendar.getInstance();

        // Overwrites the intent value, so the JSON route also gets the id that messages, approval
        // and broadcasts need.
        bookingId = result.getId();
        String fromDate = result.getFromDate();
        String toDate = result.getToDate();
        String pickUpLoc = result.getProposedPickup();
        status = result.getStatus();
        // status, bookingType and isCancellable are all read by setStatus, so they must be set
        // before it runs further down.
        isSendMessage = result.isCanmessage();
        isCancellable = result.getCancellable();

        double price = result.getRentalPrice();

        double deliveryFee = result.getTotalDeliveryFee();

        // This one commission value fills both the app-fee row and the rental-commission row
        // below.
        double commissionFee = result.getRentalCommission();
        result.getTaxAmount();
        String year = result.getYearMade();
        String makeTitle = result.getMakeTitle();
        String modelTitle = result.getModelTitle();
        // Joined as make, space, model, then the year in parentheses with no space before it:
        // "Make Model(Year)".
        tvVehicleName.setText(makeTitle+" "+modelTitle+"("+year+")");
        bookingType = result.getBookingType();

        mobileNumber = result.getMobileNumber();
        String countryCode = result.getMobileCountryCode();
        // The country code and number are concatenated with nothing between them. The result is
        // what both the dial and the call intents use.
        mobileNumber = countryCode + mobileNumber;

        // This picture URL is shown in the vehicle image view and also sent to the chat screen as
        // "pic".
        imageUrl = result.getProfilePic();
        userId = result.getUserId();
        userName = result.getFirstName();

        tvUserName.setText(userName);
        int unreadMsgCount = result.getUnreadMessage();

        // The badge is raised only for a positive count. Zero leaves it in whatever state the
        // layout or an earlier call left it.
        if (unreadMsgCount > 0){
            tvMessageCount.setSolidColor("#FF003C");
            tvMessageCount.setVisibility(View.VISIBLE);
            tvMessageCount.setText(String.valueOf(unreadMsgCount));
        }

        // Runs only after status, bookingType and isCancellable above have been assigned from this
        // result.
        setStatus();
        // A null or empty review hides the whole review block. Otherwise the stars and the text
        // are filled in.
        if(result.getReview()== null ||result.getReview().isEmpty()) {
            llReview.setVisibility(View.GONE);
        }else {
            llReview.setVisibility(View.VISIBLE);
            // A null or empty rating shows as zero stars, as below.
            rbRating.setScore(result.getRatingGiven()==null || result.getRatingGiven().equalsIgnoreCase("") ? 0f : Float.parseFloat(result.getRatingGiven()));
            tvReview.setText(result.getReview());
        }


        // A new loader is created on each parseData call, which happens again whenever onResume
        // reloads the booking.
        imageLoader = new ImageLoader(mActivity);
        imageLoader.displayImage(imageUrl, ivVehicleImage, null, 256);
        // Both dates use the source pattern. If the pickup date fails to parse, the return date is
        // skipped as well, and both views keep their previous text.
        try {
            calendar.setTime(fromDateFormat.parse(fromDate));
            tvPickup.setText(toDateformat.format(calendar.getTime()));
            calendar.setTime(fromDateFormat.parse(toDate));
            tvReturn.setText(toDateformat.format(calendar.getTime()));
        }catch (ParseException e) {
            e.printStackTrace();
        }

        // If the proposed pickup is neither "pickup" nor "Delivery", address stays null and the
        // address view shows empty text.
        String address = null;

        // The match ignores case. A pickup booking uses the car's own address and coordinates.
        if (pickUpLoc.equalsIgnoreCase("pickup")){
            address = result.getAddress();
            lat = result.getLatitude();
            lon = result.getLongitude();
        }else if (pickUpLoc.equalsIgnoreCase("Delivery")){
            address = result.getDeliveryAddress();


            // With a place id, the coordinates are resolved asynchronously by getLatLng and reach
            // lat and lon only when it responds. A null or empty id falls back to the stored
            // latitude and longitude.
            String placeId = result.getBookingPlaceId();
            if (placeId == null || placeId.equalsIgnoreCase("")){
                lat = result.getLatitude();
                lon = result.getLongitude();
            }else {
                getLatLng(placeId);
            }
        }

        // The delivery block shows only when there is a non-empty delivery address and a nonzero
        // distance. This check is separate from the pickup/delivery choice above.
        if (result.getDeliveryAddress() == null || result.getDeliveryAddress().equalsIgnoreCase("") || result.getDeliveryDistance() == 0){
           llDeliverySection.setVisibility(View.GONE);
        }else {
            llDeliverySection.setVisibility(View.VISIBLE);
        }

        // Gives at most two decimals and drops trailing zeros: 12.0 becomes "12", 12.50 becomes
        // "12.5" and 7.456 becomes "7.46". Each amount is prefixed with the currency string.
        NumberFormat format =new DecimalFormat("##.##");

        // The discount string is shown as received, without number formatting. Its divider view1
        // is hidden or shown together with it.
        if(result.getDiscount()==null || result.getDiscount().equalsIgnoreCase("") ){
            llDiscount.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }else{
            llDiscount.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            tvDiscount.setText(result.getDiscount());
        }

        tvAddress.setText(address);
        tvRentFee.setText(getString(R.string.currency)+format.format(price));
        tvDeliveryFee.setText(getString(R.string.currency)+format.format(deliveryFee));
        // The distance is printed as the raw number with a " Km" suffix.
        tvDeliveryDistance.setText(result.getDeliveryDistance()+" Km");
        tvDeliveryAddress.setText(result.getDeliveryAddress());
        tvReview.setText(result.getReview());
        tvRentalCommission.setText(getString(R.string.currency)+format.format(result.getRentalCommission()));
        tvAppFee.setText(getString(R.string.currency)+format.format(commissionFee));
        tvTotal.setText(getString(R.string.currency)+format.format(result.getTotalReceiving()));
        // Sets the score again no matter which review branch ran above. A null or empty rating
        // gives 0.
        if(result.getRatingGiven()==null || result.getRatingGiven().equalsIgnoreCase("")){
            rbRating.setScore(0f);
        }else{
            rbRating.setScore(Float.parseFloat(result.getRatingGiven()));
        }

        // Any value other than "pickup", in any case, gets the delivery-location label.
        if (result.getProposedPickup().equalsIgnoreCase("pickup")){
            tvPickupDeliver.setText(R.string.pickup_location);
        }else{
            tvPickupDeliver.setText(R.string.delivery_location);
        }
    }

    /**
     * Asks for a place's coordinates using a URL built by Utils. The call runs on a new thread and
     * its results come back on the main thread, where they update lat and lon for the maps click.
     */
    private void getLatLng(String placeId){
        String url = Utils.getPlaceLatlngUrl(placeId);
        placesSub = rccApi.getLatlng(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PlacesResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only timeouts and HTTP 500 show a toast. Any other failure is silent,
                        // and lat and lon are left unchanged.
                        if(e instanceof SocketTimeoutException) {
                            Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                        }else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onNext(PlacesResponse response) {
                        // Only "OK" updates the coordinates, and "ZERO_RESULTS" shows a toast. Any
                        // other status is ignored.
                        if (response.getStatus().equalsIgnoreCase("OK")){
                            lat = response.getResult().getGeometry().getLocation().getLat();
                            lon = response.getResult().getGeometry().getLocation().getLng();
                            System.out.println("Places Response=="+response.getResult().getGeometry().getLocation().toString());
                        }else if (response.getStatus().equalsIgnoreCase("ZERO_RESULTS")){
                            Toast.makeText(mActivity, R.string.no_place_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Does nothing but show the no-connection dialog when the network is unavailable. Otherwise it
     * shows a spinner and loads the booking by bookingId with the session's token and user id.
     */
    private void myCarRentalDetail(){
        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            // The show call is wrapped in try/catch, so an exception while showing the dialog is
            // printed and the request still goes ahead.
            try {
                progressDialog = ProgressDialog.show(mActivity, "", "Loading in...", true, false);
            } catch (Exception e) {
                System.out.println("Dialog error>>" + e.toString());
            }

            rentalSubs = rccApi.myCarRentalDetail(sessionManager.getUserDetail().get("user_token"), sessionManager.getUserDetail().get("user_id"), bookingId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RentalDetailResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the spinner is closed and the views keep their layout
                            // defaults. A toast appears only for a timeout or an HTTP 500.
                            progressDialog.dismiss();
                            if(e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            }else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(RentalDetailResponse response) {

                            // If the body carries an error flag, the server's message is shown and
                            // parseData is not called.
                            if (!response.isError()){

                                RentalDetailResponse.Result result = response.getData();

                                parseData(result);
                            }else {
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            // The spinner is dismissed after parseData, so it stays up while the
                            // views are filled.
                            progressDialog.dismiss();
                        }
                    });

        }else {
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Styles the badge and both buttons from status. The switch on the string is case-sensitive,
     * unlike the equalsIgnoreCase checks elsewhere, so a value outside these six leaves the views
     * as they are.
     */
    private void setStatus() {

        switch (status) {
            case "completed":
                status = "completed";
                tvStatus.setText(R.string.completed);
                tvStatus.setTextColor(getResources().getColor(R.color.color2DCC70));
                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_green));

                // A completed booking relabels the approve button as call but disables it, and
                // hides the call row.
                tvApprove.setText(R.string.call);
                llTvCall.setVisibility(View.GONE);
                tvApprove.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvApprove.setEnabled(false);

                tvReject.setText(R.string.cancel_booking);
                tvReject.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvReject.setEnabled(false);
                break;

            // For an approved booking the call row shows. Reject becomes invisible but keeps its
            // space in the layout.
            case "approved":
                status = "approved";
                tvStatus.setText(R.string.approved);
                tvStatus.setTextColor(getResources().getColor(R.color.color2DCC70));
                tvStatus.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.drawable_green));
                llTvCall.setVisibility(View.VISIBLE);
                tvReject.setVisibility(View.INVISIBLE);
                tvReject.setEnabled(false);
                break;

            case "pending":
                status = "pending";


                // Only a "Normal" booking with isCancellable equal to 1 gets green and red
                // buttons, and their enabled state is left as it was. Every other pending booking
                // gets grey buttons that are neither enabled nor clickable.
                if (bookingType.equalsIgnoreCase("Normal") && isCancellable == 1){

                    tvStatus.setText(R.string.pending);
                    llTvCall.setVisibility(View.GONE);
                    tvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_contact));

                    tvApprove.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_green));
                    tvReject.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_red));

                }else{
                    tvStatus.setText(R.string.pending);
                    llTvCall.setVisibility(View.GONE);
                    tvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvApprove.setEnabled(false);
                    tvReject.setEnabled(false);
                    tvApprove.setClickable(false);
                    tvReject.setClickable(false);
                    tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_contact));
                    tvApprove.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                    tvReject.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                }

                break;

            // Rejected, cancelled and expired bookings all grey and disable both buttons and hide
            // the unread badge.
            case "rejected":
                status = "rejected";
                tvStatus.setText(R.string.rejected);
                tvStatus.setTextColor(getResources().getColor(R.color.colorFF003C));
                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_red));

                tvApprove.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvApprove.setEnabled(false);

                llTvCall.setVisibility(View.GONE);
                tvReject.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvReject.setEnabled(false);

                tvMessageCount.setVisibility(View.GONE);
                break;

            case "cancelled":
                status = "cancelled";
                tvStatus.setText(R.string.cancelled);
                llTvCall.setVisibility(View.GONE);
                tvStatus.setTextColor(getResources().getColor(R.color.colorFF003C));
                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_red));

                tvApprove.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvApprove.setEnabled(false);

                tvReject.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvReject.setEnabled(false);

                tvMessageCount.setVisibility(View.GONE);
                break;

             case "expired":
                status = "expired";
                tvStatus.setText(R.string.expired);
                tvStatus.setTextColor(getResources().getColor(R.color.colorFF003C));
                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_red));

                tvApprove.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvApprove.setEnabled(false);
                llTvCall.setVisibility(View.GONE);

                tvReject.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                tvReject.setEnabled(false);

                tvMessageCount.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each tap by view id. The approve button doubles as a dial button once the booking
        // is approved.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                // The chat screen gets the renter id, picture, name, booking id, origin "mycar",
                // the message flag and the current status.
                Intent messageIntent = new Intent(mActivity, MessageActivity.class).putExtra("id", userId)
                        .putExtra("pic", imageUrl).putExtra("name", userName).putExtra("booking_id", bookingId)
                        .putExtra("from","mycar").putExtra("canmessage", isSendMessage).putExtra("status", status);
                startActivity(messageIntent);
                break;
            case R.id.ll_address:

                // With lat 1.5 and lon 2.5 the URI is "geo:1.5,2.5?q=1.5,2.5". The intent is tied
                // to one maps package, and if that package isn't installed resolveActivity returns
                // null and the tap does nothing.
                String uriStart = "geo:"+lat+","+lon;
                String uriEnd = "q="+lat+","+lon;
                Uri uri = Uri.parse(uriStart + "?" + uriEnd);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.setPackage("com.google.android.apps.maps");

                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }
                break;
            case R.id.ll_tvCall:
                // ACTION_CALL dials straight away and needs CALL_PHONE. If the permission is
                // missing, the code shows a toast and returns without asking for it.
                Intent in = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mobileNumber, null));
                if (ActivityCompat.checkSelfPermission(MyCarRentalActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mActivity, "Call Permission Denied", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    startActivity(in);
                }
                break;
            case R.id.tv_reject:
                showRejectMessageDialog();
                break;
            case R.id.tv_approve:

                // For an approved booking the button dials the renter; otherwise it sends an
                // approval request.
                if (status.equalsIgnoreCase("approved")){
                    // ACTION_DIAL only opens the dialer with the number filled in, so it needs no
                    // call permission.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",mobileNumber, null));
                    startActivity(intent);
                }else {
                    approveBooking();
                }

                break;
        }
    }

    /**
     * Asks for a reason before rejecting or cancelling. The same dialog, titled as a rejection,
     * serves both pending and approved bookings.
     */
    private void showRejectMessageDialog(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_reason, null);
        final EditText etReason = dialogView.findViewById(R.id.et_reason);
        TextView tvOk = dialogView.findViewById(R.id.tv_ok);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.reject_booking));
        final Dialog dialogBox = new Dialog(mActivity);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(dialogView);
        dialogBox.show();
        // The width is set after show(), so the dialog spans the screen width and is as tall as
        // its content.
        dialogBox.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a reason made only of spaces is refused. The field
                // shows an error and the dialog stays open.
                String message = etReason.getText().toString().trim();
                if (!message.equals("")) {
                    dialogBox.dismiss();
                    rejectBooking(message);
                } else {
                    etReason.setError(getString(R.string.enter_reason_to_cancel_booking));
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });
    }

    /**
     * Sends the approval, and on success moves the screen to the approved state in place. The
     * spinner is shown before the network check, which is why the offline branch has to dismiss
     * it.
     */
    private void approveBooking(){
        try {
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.approving), true, false);
        }catch (Exception e){
            System.out.println("Dialog error>>"+e.toString());
        }
        if (NetworkUtils.isNetworkAvailable(mActivity)){

            HashMap<String, String> params = new HashMap<>();

            // The user id and booking id go in the parameter map, and the session token is passed
            // separately.
            params.put("user_id", sessionManager.getUserDetail().get("user_id"));
            params.put("booking_id", bookingId);

            rentalSubs = rccApi.approveBooking(sessionManager.getUserDetail().get("user_token"), params)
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
                                Toast.makeText(mActivity, R.string.time_out , Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException && ((HttpException) e).code() == 500){
                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(SimpleResponse response) {
                            System.out.println("Approved Property>>"+response.getMessage());
                            if (!response.isError()){

                                Bundle bundle = new Bundle();
                                bundle.putString("booking_id", bookingId);
                                bundle.putString("user_id", sessionManager.getUserDetail().get("user_id"));
                                // Logs an analytics event with the booking and user ids, but only
                                // when the approval succeeds.
                                CymeDorApplication.getInstance().mFirebaseAnalytics.logEvent("confirm_booking_screen", bundle);

                                // status changes first, so the next tap on the approve button
                                // dials the renter instead of approving again.
                                status = "approved";
                                // Listeners on "new_car_booking" receive the "set_status" message.
                                // This activity's own receiver also gets it, but it has no
                                // "set_status" case, so the broadcast does nothing here.
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_car_booking").putExtra("booking_id",bookingId).putExtra("message", "set_status").putExtra("status", "approved"));
                                // The views are updated directly here rather than through
                                // setStatus.
                                tvStatus.setText(getString(R.string.approved));
                                tvStatus.setTextColor(getResources().getColor(R.color.color2DCC70));
                                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_green));
                                tvApprove.setText(R.string.call);
                                tvReject.setText(R.string.cancel_booking);
                                tvReject.setVisibility(View.INVISIBLE);
                                tvReject.setEnabled(false);
                            }else {
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });

        }else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Sends the reason the owner typed. The booking is cancelled if it was approved and rejected
     * if it was pending.
     */
    private void rejectBooking(String message){
        String msg = null;

        // The spinner text follows the current status. For any other status msg stays null and the
        // spinner shows without text.
        if (status.equalsIgnoreCase("approved"))
            msg = getString(R.string.cancelling);
        else if (status.equalsIgnoreCase("pending"))
            msg = getString(R.string.rejecting);

        try {
            progressDialog = ProgressDialog.show(mActivity, "", msg, true, false);
        }catch (Exception e){
            System.out.println("Dialog MycarRental="+e.toString());
        }

        if (NetworkUtils.isNetworkAvailable(mActivity)){

            // The reason the owner typed is sent as "message" along with the user id and booking
            // id.
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", sessionManager.getUserDetail().get("user_id"));
            params.put("booking_id", bookingId);
            params.put("message", message);

            rentalSubs = rccApi.rejectBookingWithMessage(sessionManager.getUserDetail().get("user_token"), params)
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
                                Toast.makeText(mActivity, R.string.time_out , Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException && ((HttpException) e).code() == 500){
                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(SimpleResponse response) {

                            if (!response.isError()){

                                // This reads status as it is when the response arrives, so an
                                // approved booking becomes cancelled and a pending one becomes
                                // rejected. Each change is broadcast as "set_status".
                                if (status.equalsIgnoreCase("approved")) {
                                    tvStatus.setText(getString(R.string.cancelled));
                                    status = "cancelled";
                                    // The booking travels under "booking_id", as approval
                                    // sends it and MyCarRentalFragment reads it.
                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_car_booking").putExtra("booking_id", bookingId).putExtra("message", "set_status").putExtra("status", "cancelled"));
                                } else if (status.equalsIgnoreCase("pending")) {
                                    tvStatus.setText(getString(R.string.rejected));
                                    status = "rejected";
                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_car_booking").putExtra("booking_id", bookingId).putExtra("status", "rejected").putExtra("message", "set_status"));
                                }

                                ivMessage.setVisibility(View.VISIBLE);

                                // Both outcomes disable and grey the buttons and give the badge
                                // red styling. The server's message is shown as a toast on success
                                // too.
                                tvApprove.setEnabled(false);
                                tvReject.setEnabled(false);
                                tvStatus.setTextColor(getResources().getColor(R.color.colorFF003C));
                                tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_red));
                                tvApprove.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                                tvReject.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_grey));
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            progressDialog.dismiss();
                        }
                    });


        }else {
            // The spinner was shown before the network check, so it must be closed here too.
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * When the application reports that the app is closed, this screen finishes and opens the main
     * screen on the bookings tab, sub-page 1, as a new task. Otherwise back works as usual.
     */
    @Override
    public void onBackPressed() {
        if (CymeDorApplication.getInstance().isAppClosed()){
            finish();
            Intent intent = new Intent(mActivity, MainActivity.class).putExtra("fragment_position",R.id.rl_tab_booking)
                    .putExtra("sub_viewpager_position", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * One receiver handles both registered actions and dispatches on the "message" extra. Messages
     * it does not know, such as "set_status", fall through without any effect.
     */
    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                switch (message) {
                    case "all_message_read":
                        String id = intent.getStringExtra("id");


                        // The badge is cleared only when the id matches this booking. The text is
                        // also reset to "0".
                        if (bookingId.equalsIgnoreCase(id)){
                            tvMessageCount.setVisibility(View.GONE);
                            tvMessageCount.setText(String.valueOf(0));
                        }

                        break;
                    case "notification_of_my_car_booking":

                        String myCarData = intent.getStringExtra("my_car_rental_data");
                        if (myCarData != null){
                            try {
                                // The payload must have "id", "total_unread_messages" and
                                // "status". If any of them is missing, a JSONException is thrown
                                // and caught, and the rest of the update is skipped.
                                JSONObject jBooking = new JSONObject(myCarData);

                                String notifiedBookingId = jBooking.getString("id");
                                int unread = jBooking.getInt("total_unread_messages");
                                // Only a notice about this booking changes its status.
                                if (bookingId.equalsIgnoreCase(notifiedBookingId)){
                                    // The server's status replaces the local one, and setStatus
                                    // restyles the screen using its case-sensitive match.
                                    status = jBooking.getString("status");
                                    if (status!=null){
                                        setStatus();
                                    }
                                }

                                // The badge is only raised or refreshed here, never hidden, and
                                // only for this booking.
                                if (unread > 0 && bookingId.equalsIgnoreCase(notifiedBookingId)){
                                    tvMessageCount.setSolidColor("#FF003C");
                                    tvMessageCount.setVisibility(View.VISIBLE);
                                    tvMessageCount.setText(String.valueOf(unread));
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

    /**
     * Cancels any pending request so its callbacks don't touch views after the screen is gone. A
     * single unregisterReceiver call removes the receiver from both of its actions.
     */
    @Override
    protected void onDestroy() {
        if (rentalSubs != null && !rentalSubs.isUnsubscribed())
            rentalSubs.unsubscribe();
        if (placesSub != null && !placesSub.isUnsubscribed())
            placesSub.unsubscribe();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ISCHANGED is a global flag. Clearing it before the reload means each time it is set
        // triggers exactly one reload, which repeats the onCreate choice between the "result" JSON
        // and a fetch by id.
        if(Constants.ISCHANGED){
            Constants.ISCHANGED =false;
            bookingId = getIntent().getStringExtra("booking_id");

            if (bookingId == null){

                String data = getIntent().getStringExtra("result");

                RentalDetailResponse.Result result = new Gson().fromJson(data, RentalDetailResponse.Result.class);

                parseData(result);

            }else {

                myCarRentalDetail();
            }
        }
    }
}
