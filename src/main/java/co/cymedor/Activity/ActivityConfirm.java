/*
 * Shows a booking summary for one vehicle and time range, loads its price breakdown from the
 * server, can re-price it with a coupon code, and submits the booking. onCreate copies the
 * vehicle, place, delivery choice and pickup/return times from the intent extras into fields, then
 * starts getBookingPrice. A successful price reply is drawn by parseResponse, which then calls
 * getCardInfo to show the saved card. The coupon request is drawn by the same parseResponse, which
 * picks its second branch when the price result is null. All requests share one ProgressDialog
 * field that each request replaces and callbacks dismiss, and the three Rx requests share one
 * Subscription field that onDestroy releases.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import co.cymedor.retrofit.model.BookingPriceResponse;
import co.cymedor.retrofit.model.BookingResponse;
import co.cymedor.retrofit.model.CouponResponse;
import co.cymedor.retrofit.model.UserCardResponse;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles every click on this screen through one onClick, which switches on the view id: the back
 * arrow, confirm button, change-card link, coupon apply button and terms link.
 */
public class ActivityConfirm extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle, tvMeeting, tvCharge, tvChangeCard, tvMileage, tvPayment, tvPickupTime, tvReturnTime, tvDeliveryCalc,
            tvRentCalc, tvInsuranceCalc, tvBookTotal, tvDiscount, tvDiscountRent, tvMeetingLocation, tvRentFee, tvDeliveryFee,tvProcessingFee,tvInsuranceFee,tvTax;
    /**
     * The API client is built when the activity object is constructed, so it already exists before
     * onCreate issues the first request.
     */
    private RccApi rccApi = RccApiService.createService();
    /**
     * One dialog is shared by all requests. Each request dismisses the dialog already in this
     * field before it stores a new one, so only the latest dialog is held here.
     */
    private ProgressDialog progressDialog;
    private Activity mActivity;
    /**
     * Holds whichever of the price, card or booking subscriptions was made last. Each new
     * subscription overwrites this reference, and onDestroy unsubscribes only the one it holds at
     * that time.
     */
    private Subscription settingSubs,postCoupenSubs;
    private ImageLoader imageLoader;
    private ProgressBar progressBar;
    private ImageView ivVehicleImage;
    private TextView tvConfirm;
    private String vehicleId, placeId, meetingAddress, message;
    private SessionManager sessionManager;
    /**
     * This value is sent to the server as is. 0 hides the delivery rows and shows the pickup
     * label. confirmBooking adds the address and place only when the value is 1.
     */
    private int deliveryOption;
    /**
     * Both calendars start at the current time. onCreate overwrites them from the extras, but only
     * when extras are present.
     */
    private Calendar pickupCal = Calendar.getInstance();
    private Calendar returnCal = Calendar.getInstance();
    private LinearLayout llDelivery,llLang,ll_discount;
    private TextView tvTerms;
    private View viewDelivery,discountView;
    private EditText edtCoupon;
    private Button btnApply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        // This must be set before init, because init builds the ImageLoader and SessionManager
        // with it.
        mActivity = ActivityConfirm.this;

        // Views are looked up first, because the toolbar and the views used on the next lines are
        // still null until init assigns them.
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.confirm));
        ivBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvChangeCard.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        llLang.setVisibility(View.GONE);
        // The coupon code saved by the last getCoupenResponse call is read back from the session.
        // The lines after getBookingPrice use it to refill the coupon box.
        String coupen_no = sessionManager.getCoupenNumber();
        Bundle bundleExtras = getIntent().getExtras();
        if (bundleExtras != null) {
            vehicleId = bundleExtras.getString("vehicle_id");
            placeId = bundleExtras.getString("place_id");
            // A missing delivery_option falls back to 0, which is the pickup case.
            deliveryOption = bundleExtras.getInt("delivery_option", 0);
            meetingAddress = bundleExtras.getString("delivery_address");
            message = bundleExtras.getString("message", "");
            // Both dates arrive as epoch milliseconds. A missing extra gives 0, which the
            // calendars below take as the epoch itself.
            long fromDate = bundleExtras.getLong("from_date", 0);
            long returnDate = bundleExtras.getLong("to_date", 0);
            System.out.println("dates from Date>>"+fromDate+", returndate>>"+returnDate);

            // Only 0 takes the pickup path. Any other value keeps the delivery rows visible and
            // shows the delivery label.
            if (deliveryOption == 0) {
                llDelivery.setVisibility(View.GONE);
                viewDelivery.setVisibility(View.GONE);
                tvMeetingLocation.setText(getResources().getString(R.string.pickup_location));
            } else {
                tvMeetingLocation.setText(getResources().getString(R.string.delivery_location));
            }

            // The pattern gives an abbreviated month, a two-digit day and 12-hour time with AM/PM,
            // in US English whatever the device language is.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, h:mm a", Locale.US);
            pickupCal.setTimeInMillis(fromDate);
            tvPickupTime.setText(sdf.format(pickupCal.getTime()));
            returnCal.setTimeInMillis(returnDate);
            tvReturnTime.setText(sdf.format(returnCal.getTime()));
        }

        // The price request starts first. A coupon to re-apply is sent once the prices are drawn,
        // so its discounted figures are drawn over them; its dialog then replaces the price
        // dialog, and either callback may dismiss it.
        getBookingPrice();
      // The box is filled after the price request starts but before its reply arrives. The reply
      // is delivered on the main thread, which is still busy running onCreate, so onNext already
      // sees this text.
      if(Constants.ISMORE_SELECT &&!coupen_no.isEmpty() && !coupen_no.equalsIgnoreCase("")) {
          edtCoupon.setText(  sessionManager.getCoupenNumber());
      }
    }

    /**
     * Looks up the views and builds the helpers. The toolbar children are looked up inside the
     * toolbar view, and the ImageLoader and SessionManager take mActivity, so that field must
     * already be set.
     */
    private void init() {


        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progressBar);
        ivVehicleImage = findViewById(R.id.iv_vehicle_image);
        tvPickupTime = findViewById(R.id.tv_pickup_time);
        tvReturnTime = findViewById(R.id.tv_return_time);
        tvMeeting = findViewById(R.id.tv_meeting);
        tvMileage = findViewById(R.id.tv_mileage_limit);
        tvCharge = findViewById(R.id.tv_charge);
        tvChangeCard = findViewById(R.id.tv_change_credit_card);
        tvPayment = findViewById(R.id.tv_payment_method);
        tvRentFee = findViewById(R.id.tv_rent_fee);
        tvRentCalc = findViewById(R.id.tv_rent_calc);
        tvProcessingFee = findViewById(R.id.tv_processing_fee);
        tvInsuranceFee = findViewById(R.id.tv_insurance_fee);
        tvInsuranceCalc = findViewById(R.id.tv_insurance_calc);
        tvTax = findViewById(R.id.tv_tax);
        llDelivery = findViewById(R.id.ll_delivery);
        tvDeliveryCalc = findViewById(R.id.tv_delivery_calc);
        tvDeliveryFee = findViewById(R.id.tv_delivery_fee);
        viewDelivery = findViewById(R.id.view_delivery);
        tvBookTotal = findViewById(R.id.tv_book_total);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvDiscountRent = findViewById(R.id.tv_dicount_rent);
        tvDiscount = findViewById(R.id.tv_discount);
        tvMeetingLocation = findViewById(R.id.tv_meeting_location);
        tvTerms = findViewById(R.id.tv_terms);

        btnApply = findViewById(R.id.btn_apply);
        edtCoupon = findViewById(R.id.edt_coupen);
        imageLoader = new ImageLoader(mActivity);
        llLang = findViewById(R.id.ll_lang);
        ll_discount = findViewById(R.id.ll_discount);
        discountView = findViewById(R.id.dicount_view);
        sessionManager = new SessionManager(mActivity);
    }

    //get the booking price for the selected car and dates
    private void getBookingPrice() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            // The dialog is indeterminate and not cancelable, so the user cannot close it. It
            // stays until a callback or the offline branch dismisses it. Any exception thrown
            // while showing it is only printed, and the request still goes ahead.
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }
        // When offline, the dialog is closed and a no-connection dialog is shown. Nothing is
        // retried automatically.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            Map<String, String> fields = new HashMap<>();
            fields.put("car_id", vehicleId);
            fields.put("user_id", sessionManager.getUserDetail().get("user_id"));
            // The time is sent as whole epoch seconds cast to int. For example, 1,700,000,000,123
            // ms divided by 1000 gives 1,700,000,000. The same conversion is used in
            // getCoupenResponse and confirmBooking.
            fields.put("from_date", String.valueOf((int) (pickupCal.getTimeInMillis() / 1000)));
            fields.put("to_date", String.valueOf((int) (returnCal.getTimeInMillis() / 1000)));
            fields.put("delivery_option", String.valueOf(deliveryOption));
            fields.put("place_id", placeId);

            // The network call runs on a new thread, and the results are observed on the main
            // thread so the callbacks can update views directly.
            settingSubs = rccApi.bookingPrice(sessionManager.getUserDetail().get("user_token"), fields)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BookingPriceResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A timeout shows a time-out toast and an HTTP 500 shows a
                            // server-error toast. Any other failure only has its stack trace
                            // printed, with no message to the user.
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
                        public void onNext(BookingPriceResponse bookingPriceResponse) {

                            // On success the dialog is left open here. parseResponse starts
                            // getCardInfo, and that call's callbacks close the dialog.
                            if(bookingPriceResponse!=null && !bookingPriceResponse.isError())
                            {
                                // Passing null as the coupon data selects the price branch of
                                // parseResponse.
                                parseResponse(bookingPriceResponse.getResult(),null);
                                // The coupon filled in by onCreate is applied over these prices.
                                if (!edtCoupon.getText().toString().trim().isEmpty())
                                    getCoupenResponse();
                            }
                            else
                            {
                                progressDialog.dismiss();
                                Toast.makeText(mActivity, bookingPriceResponse.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(ActivityConfirm.this);
        }
    }

    /**
     * Fills the price views from one of two sources. A non-null price result takes the first
     * branch, which also starts the card request. Otherwise the coupon data is used; it must be
     * non-null, and this branch also shows the discount rows. The coupon data gives several
     * amounts as text, and Double.parseDouble throws NumberFormatException on text that is not a
     * number.
     */
    private void parseResponse(BookingPriceResponse.Result bookingPriceResponse, CouponResponse.Data data) {
        if(bookingPriceResponse!=null) {
            double extraMileCharge = bookingPriceResponse.getExtraCharge();
            // %.2f always prints two decimals in the device locale. For example, 2.5 prints as
            // 2.50 with a US locale and as 2,50 with a German one.
            tvCharge.setText(getString(R.string.currency).concat(String.format(Locale.getDefault(), "%.2f", extraMileCharge)));

            String vehicleImage = bookingPriceResponse.getCarImage();

            imageLoader.displayImage(vehicleImage, ivVehicleImage, progressBar, 512);
            // This plain value is replaced a few lines below by the currency-formatted total
            // delivery fee.
            tvDeliveryFee.setText(String.valueOf(bookingPriceResponse.getDeliveryFee()));
            tvMeeting.setText(meetingAddress);

            tvMileage.setText(bookingPriceResponse.getMileageLimit());

            // Gives the distance and the rate per 10 km. For example, a distance of 25 and a fee
            // of 5 give "(25 Km x " followed by the currency, then "5/10Km)".
            tvDeliveryCalc.setText("(" + bookingPriceResponse.getDeliveryDistance() + " Km" + " x " + getString(R.string.currency) + bookingPriceResponse.getDeliveryFee() +"/10Km)");
            double deliveryFee = bookingPriceResponse.getTotalDeliveryFee();
            tvDeliveryFee.setText(getString(R.string.currency).concat(String.format(Locale.getDefault(), "%.2f", deliveryFee)));

            final double rentPrice =bookingPriceResponse.getRentalPrice();
            final double rentalFee = bookingPriceResponse.getRentalFee();
            final double rentalTax = bookingPriceResponse.getBookingTax();
            final double bookingTotal = bookingPriceResponse.getBookingTotal();
            final double rentFeePerDay = bookingPriceResponse.getPricePerDay();
            final double insuranceFeePerDay = bookingPriceResponse.getRentalFeePerDay();
            final double processingFee = bookingPriceResponse.getProcessingFee();

            // This pattern drops trailing zeros and rounds to at most two decimals. For example,
            // 123.456 becomes 123.46, 12.5 stays 12.5, and 12.0 becomes 12. So these amounts can
            // look different from the %.2f charge above.
            NumberFormat formatter = new DecimalFormat("##.##");
            System.out.println(formatter.format(rentPrice));
            System.out.println(formatter.format(rentalFee));

            System.out.println("price>>"+rentPrice+", rentall fee>>"+rentalFee+", rentalTax>>"+rentalTax+", Booking total>>"+bookingTotal);
            tvRentFee.setText(getString(R.string.currency)+formatter.format(rentPrice));
            // Shows the per-day price times the day count the server returned. The product is not
            // recalculated here; the rent fee comes straight from the server.
            tvRentCalc.setText("(" + getString(R.string.currency)+formatter.format(rentFeePerDay)+" x "+ bookingPriceResponse.getNoOfDays()+" days)");
            tvProcessingFee.setText(getString(R.string.currency)+formatter.format(processingFee));
            tvInsuranceFee.setText(getString(R.string.currency)+formatter.format(rentalFee));
            tvInsuranceCalc.setText("(" + getString(R.string.currency)+formatter.format(insuranceFeePerDay)+"x"+ bookingPriceResponse.getTotalInsuranceDays()+" days)");
            tvTax.setText(getString(R.string.currency)+formatter.format(rentalTax));
            tvBookTotal.setText(getString(R.string.currency)+formatter.format(bookingTotal));

            //get user card details
            getCardInfo();

        }
        else

        {
            // The coupon branch shows the discount line and its divider, which the price branch
            // never touches. Once shown, these rows stay visible for later coupon replies too.
            discountView.setVisibility(View.VISIBLE);
            ll_discount.setVisibility(View.VISIBLE);
            tvDiscountRent.setVisibility(View.VISIBLE);
            // A discount percent of 0 means the discount is a fixed amount. For example, 10 is
            // shown with the currency and as minus that amount on the rent line. Any other percent
            // shows the same number followed by %, for example 10%.
            if(data.getDiscountPercent().intValue()==0) {
                tvDiscount.setText(  getString(R.string.currency)+data.getDiscount());
                tvDiscountRent.setText("-"+  getString(R.string.currency)+data.getDiscount());
            }else {
                tvDiscount.setText(  data.getDiscount()+"%");
                tvDiscountRent.setText(  data.getDiscount()+"%");}

            final double extraMileCharge = Double.parseDouble(data.getExtraChargePerMile());
            tvCharge.setText(getString(R.string.currency).concat(String.format(Locale.getDefault(), "%.2f", extraMileCharge)));

            // As in the price branch, this is replaced by the currency-prefixed delivery fee a few
            // lines below.
            tvDeliveryFee.setText(String.valueOf(data.getDeliveryFee()));
            tvMeeting.setText(meetingAddress);

            tvMileage.setText(String.valueOf(data.getMileageLimit()));

            tvDeliveryCalc.setText("(" + data.getDeliveryDistance() + " Km" + " x " + getString(R.string.currency) + data.getDeliveryFeePerTenKm()+"/10Km)");
            tvDeliveryFee.setText(getString(R.string.currency) +data.getDeliveryFee());


            final double rentPrice = data.getRentalPrice();
            final double rentalFee = Double.parseDouble(data.getRentalFee());
            final double rentalTax = data.getBookingTax();
            final double bookingTotal = data.getBookingTotal();
            final double rentFeePerDay = Double.parseDouble(data.getPricePerDay());
            final double insuranceFeePerDay = Double.parseDouble(data.getRentalFeePerDay());
            final double processingFee = Double.parseDouble(data.getProcessingFee());
            NumberFormat formatter = new DecimalFormat("##.##");
            System.out.println(formatter.format(rentPrice));
            System.out.println(formatter.format(rentalFee));

            System.out.println("price>>"+rentPrice+", rentall fee>>"+rentalFee+", rentalTax>>"+rentalTax+", Booking total>>"+bookingTotal);
            tvRentFee.setText(  getString(R.string.currency)+formatter.format(rentPrice));
            tvRentCalc.setText("(" +   getString(R.string.currency)+formatter.format(rentFeePerDay)+" x "+ data.getNoOfDays()+" days)");
            tvProcessingFee.setText(  getString(R.string.currency)+formatter.format(processingFee));
            tvInsuranceFee.setText(  getString(R.string.currency)+formatter.format(rentalFee));
            tvInsuranceCalc.setText("(" +   getString(R.string.currency)+formatter.format(insuranceFeePerDay)+"x"+ data.getTotalInsuDays()+" days)");
            tvTax.setText(  getString(R.string.currency)+formatter.format(rentalTax));
            tvBookTotal.setText(getString(R.string.currency)+formatter.format(bookingTotal));
        }

    }

    /**
     * Loads the user's saved card and shows its number text as the payment method. This runs only
     * after a successful price reply, and its callbacks close whatever dialog is in the shared
     * field at that moment.
     */
    private void getCardInfo() {
        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            // This reassigns the shared subscription, so onDestroy then releases this request
            // rather than the price request.
            settingSubs = rccApi.userCardInfo(sessionManager.getUserDetail().get("user_token"), sessionManager.getUserDetail().get("user_id")  )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserCardResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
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
                        public void onNext(UserCardResponse userCardResponse) {
                            // On success the full response is stored on the application object,
                            // and the card text is saved in the session as the last-four value. On
                            // an error response only the server message is shown, and the label
                            // keeps its previous text.
                            if(!userCardResponse.isError()) {
                                CymeDorApplication.getInstance().setUserCardResponse(userCardResponse);
                                String lastFourCard = userCardResponse.getResult().getCreditCardNumber();
                                tvPayment.setText(lastFourCard);
                                sessionManager.setLastFourCard(lastFourCard);
                            }
                            else {
                                Toast.makeText(mActivity, userCardResponse.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // The dialog is closed for both success and error replies, which ends
                            // the loading state that getBookingPrice started.
                            progressDialog.dismiss();

                        }
                    });
        }else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(ActivityConfirm.this);
        }
    }


    @Override
    public void onClick(View v) {
        // The ids in this switch are resource constants used as case labels.
        switch (v.getId()) {
            case R.id.tv_confirm:
                confirmBooking();
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_change_credit_card:
                // Opens the card screen. The payment label here is updated only by getCardInfo,
                // which runs again only after another price reply.
                startActivity(new Intent(ActivityConfirm.this, ActivityPaymentNew.class));
                break;
            case R.id.btn_apply:
                Utils.hideKeyboard(ActivityConfirm.this);

               // An empty or whitespace-only code is rejected with a toast before any request is
               // made.
               if(edtCoupon.getText().toString().trim().isEmpty())
               {
                   Toast.makeText(getApplicationContext(), "Please enter coupen" , Toast.LENGTH_LONG).show();
               }else {
                   getCoupenResponse();
               }
                break;

            case R.id.tv_terms:

                // Opens the terms address from Constants in whatever app handles ACTION_VIEW for
                // that URI.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TERMS_OF_USE));
                startActivity(i);


                break;
        }
    }

    /**
     * Re-prices the booking with the coupon code. The request sends the same fields as the price
     * request plus the trimmed code, and a valid reply is drawn over the current prices.
     */
    private void getCoupenResponse() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }
        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            Map<String, String> fields = new HashMap<>();
            fields.put("car_id", vehicleId);
            fields.put("user_id", sessionManager.getUserDetail().get("user_id"));
            fields.put("from_date", String.valueOf((int) (pickupCal.getTimeInMillis() / 1000)));
            fields.put("to_date", String.valueOf((int) (returnCal.getTimeInMillis() / 1000)));
            fields.put("delivery_option", String.valueOf(deliveryOption));
            fields.put("place_id", placeId);
            fields.put("code", edtCoupon.getText().toString().trim());
            // The code is saved before the request is sent, so it is kept even when the server
            // rejects it. onCreate refills it next time when Constants.ISMORE_SELECT is set.
            sessionManager.setCoupenNumber(edtCoupon.getText().toString().trim());

            // This uses a Retrofit Call with enqueue instead of an Rx subscription, so settingSubs
            // does not track it. Retrofit runs the callbacks on the main thread, so they can touch
            // views.
            rccApi.postCoupen(sessionManager.getUserDetail().get("user_token"), fields).enqueue(new Callback<CouponResponse>() {
                @Override
                public void onResponse(Call<CouponResponse> call, Response<CouponResponse> response) {

                    // A non-2xx reply has a null body, so it only closes the dialog with no toast.
                    // A body with error set shows the server message.
                    if(response!=null && response.body()!=null && response.body().getError()==false)
                    {
                        // Passing null as the price result selects the coupon branch. That branch
                        // does not call getCardInfo, so this callback must close the dialog
                        // itself.
                        parseResponse(null, response.body().getData());
                        progressDialog.dismiss();
                    }
                    else
                    {
                        progressDialog.dismiss();
                        if (response != null && response.body() != null)
                            Toast.makeText(mActivity, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<CouponResponse> call, Throwable t) {
                    t.printStackTrace();
                    progressDialog.dismiss();
                }
            });

        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(ActivityConfirm.this);
        }
    }

    /**
     * Submits the booking with the times, delivery choice, message and optional coupon. It then
     * leaves this screen on success, or reports the server error and stays.
     */
    private void confirmBooking() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.booking_car), true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }
        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            // An empty or missing message is replaced by placeholder text before it is sent.
            if(message==null || message.equalsIgnoreCase("") || message.isEmpty() )
                message = "Please write your message from here..";

            // Both times are saved in the session as epoch-second strings before the request is
            // sent, so they are stored whether or not the booking succeeds.
            sessionManager.setPickupTime(String.valueOf((int) (pickupCal.getTimeInMillis() / 1000)));
            sessionManager.setReturnTime(String.valueOf((int) (returnCal.getTimeInMillis() / 1000)));

            Map<String, String> fields = new HashMap<>();
            fields.put("car_id", vehicleId);
            fields.put("user_id", sessionManager.getUserDetail().get("user_id"));
            fields.put("from_date", String.valueOf((int) (pickupCal.getTimeInMillis() / 1000)));
            fields.put("to_date", String.valueOf((int) (returnCal.getTimeInMillis() / 1000)));
            fields.put("delivery_option", String.valueOf(deliveryOption));
            fields.put("message", message);
            // The address and place are sent only for delivery option 1. For the pickup case 0,
            // neither key is sent.
            if(deliveryOption==1) {
                fields.put("delivery_address", meetingAddress);
                fields.put("place_id", placeId);
            }
            // The code is sent only when the box has text. It may be a code the server rejected
            // earlier, because the box is not cleared when a coupon fails.
            if(!edtCoupon.getText().toString().trim().isEmpty()) {
                fields.put("code", edtCoupon.getText().toString().trim());
            }


            settingSubs = rccApi.booking(sessionManager.getUserDetail().get("user_token"), fields)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BookingResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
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
                        public void onNext(BookingResponse bookingResponse) {

                            // The dialog is closed before the result is checked, so both the
                            // success and error paths run with it already closed.
                            progressDialog.dismiss();

                            if(!bookingResponse.isError())
                            {
                                Bundle bundle = new Bundle();
                                bundle.putString("user_id", sessionManager.getUserDetail().get("user_id"));
                                // Logs an analytics event carrying the user id, then broadcasts
                                // "new_booking" locally so other screens listening for it can
                                // reload their data.
                                CymeDorApplication.getInstance().mFirebaseAnalytics.logEvent("new_booking_screen", bundle);
                                //send broadcast data refresh
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_booking").putExtra("message", "new_booking"));

                                // The static flag picks the destination. When it is false, the
                                // thank-you screen opens. When it is true, the flag is cleared and
                                // the rental detail screen opens with the new booking id.
                                if(Constants.ISINSTANT_BOOKING==false) {
                                    startActivity(new Intent(mActivity, ActivityThankYou.class));


                                }else {
                                    // Resetting the flag makes the next booking default to the
                                    // thank-you path unless another screen sets it again.
                                    Constants.ISINSTANT_BOOKING=false;
                                    finish();
                                    Intent intent = new Intent(mActivity, MyRentalActivity.class).putExtra("booking_id", bookingResponse.getBooking_id()).putExtra("from", "ActivityConfirm");
                                    // CLEAR_TOP with SINGLE_TOP reuses a rental screen that is
                                    // already in the task and removes the screens above it,
                                    // instead of stacking a second copy.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);

                                }
                                finish();
                            }
                            else
                            {
                                try {
                                    // Any exception from reading the payment flag is logged, and
                                    // the error handling below still runs. A payment error of 1
                                    // can therefore produce two toasts in a row.
                                    if(bookingResponse.getPayment_error()==1)
                                    {
                                        Toast.makeText(mActivity, bookingResponse.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }catch (Exception e)
                                {
                                    Log.e("ActivityConfirm", "onNext: "+e.toString() );
                                }

                                // With no error type, the server message is shown. With an error
                                // type, that text is shown and "date_booked" is broadcast locally
                                // with true.
                                if(bookingResponse.getErrorType()==null || bookingResponse.getErrorType().equals(""))
                                {
                                    Toast.makeText(mActivity, bookingResponse.getMessage(), Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(mActivity, bookingResponse.getErrorType(), Toast.LENGTH_LONG).show();

                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("date_booked").putExtra("message", true));
                                }
                            }
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late reply from reaching callbacks that would touch this destroyed
        // screen's views and dialog. This covers only the subscription currently held in
        // settingSubs.
        if (settingSubs != null && !settingSubs.isUnsubscribed())
            settingSubs.unsubscribe();
        super.onDestroy();
    }

}
