/*
 * Lets a user set pickup and return times for one vehicle, choose pickup or delivery with a
 * searched delivery address, and write a message before moving on to a confirmation or payment
 * screen. onCreate takes the dates from the session when Constants.ISMORE_SELECT is set and from
 * the intent otherwise, seeds both calendars, then shows the booking terms and loads the vehicle
 * details, reusing responses cached on the application object when they are usable and fetching
 * them otherwise. Typing in the delivery field drives a debounced place search whose predictions
 * fill the autocomplete, and choosing one records its place id and marks the address valid. Next
 * sends the chosen times to a server check whose answer decides in checkBookingValues whether a
 * toast appears or the next screen starts with the booking extras.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.Adapter.PlaceArrayAdapter;
import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.Utils.Utils;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.AutoCompleteResponse;
import co.cymedor.retrofit.model.BookingInfoResponse;
import co.cymedor.retrofit.model.BookingMessageResponse;
import co.cymedor.retrofit.model.CarDetailResponse;

import com.google.gson.Gson;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registered as the click listener for the toolbar and option rows and as the touch listener for
 * the two text fields, so onClick and onTouch dispatch on the id of the view that fired.
 */
public class ActivityBookingDetail extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Created when the activity instance is constructed, so every request made by this screen goes
     * through this one client.
     */
    private RccApi rccApi = RccApiService.createService();

    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle, tvNext;
    private ProgressBar progressBar;
    private ImageView ivVehicleImage;
    private TextView tvVehicleName, tvVehicleOwner, tvPickupTime, tvReturnTime, tvInstruction,
            tvPickupAddress;
    private LinearLayout llPickup, llReturn, llLang, llDeliveryAndView;
    private TextView tv_terms, tvDelivery;
    private RelativeLayout rlPickup, rlDelivery;
    private ImageView ivTickPickup, ivTickDelivery;
    /**
     * Copied from the "from" intent extra; the value "more_bookings" suppresses the terms dialog
     * in onCreate.
     */
    private String from;
    private AutoCompleteTextView etDeliveryAddress;
    private String vehicleId;
    /**
     * This field is reassigned by the place-search and car-detail requests, so it holds whichever
     * of them started last. The terms request, which starts together with the car detail, has
     * its own.
     */
    private Subscription carDetailSubs, termsSubs;
    private SessionManager sessionManager;
    private int distance;
    private ImageLoader imageLoader;
    private EditText etMessage;

    /**
     * Holds the trimmed and then filtered message from the last validation, overwritten by both
     * validateBookingDate and checkBookingValues.
     */
    private String message;

    private Activity mActivity;

    /**
     * Loading dialog for the car-detail request, assigned in getCarDetail and dismissed by that
     * request's callbacks or by its no-network branch.
     */
    ProgressDialog progressDialog;

    /**
     * Subscription to the delivery field's debounced text stream, created once in initListener and
     * released in onDestroy.
     */
    private Subscription searchSubs;
    /**
     * Formats the pickup and return labels as month, day and 24-hour time, such as "Mar 05, 16:31"
     * in an English locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault());
    /**
     * Record which row opened the time picker so the shared listener knows which calendar to
     * update.
     */
    private boolean pickingPickupTime, pickingReturnTime;
    /*location*/
    private String placeId = "", lat, lng;
    private InputMethodManager imm;
    /**
     * Set true when the delivery field is touched and false when a prediction is chosen, so the
     * filter passes only text the user typed and not the text written by a selection.
     */
    private boolean search;
    /**
     * 0 means pickup at the owner's address and 1 means delivery; it starts at 0, matching the
     * pickup tick set in onCreate.
     */
    private int deliveryOption;
    private double droptimemill, picktimemili;
    /**
     * Both calendars hold the chosen times; onCreate sets their date part and the time picker
     * later changes only hour, minute and second.
     */
    private Calendar pickupCal = Calendar.getInstance(), returnCal = Calendar.getInstance();
    /**
     * True only after a prediction has been chosen and no typing has followed; Next requires it
     * when delivery is selected.
     */
    private boolean isValidDeliveryAddress = false;
    /**
     * One-shot flag set by a prediction click so the next filtered text event, caused by that
     * click's setText, does not clear isValidDeliveryAddress.
     */
    private boolean isCalledListener = false;
    /**
     * Result passed to checkBookingValues: the server's message, or null when the dates need no
     * message.
     */
    String msg="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail);
        // Assigned before init because init builds SessionManager and ImageLoader from mActivity.
        mActivity = this;
        init();
        initListener();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.booking_detail));
        tvNext.setVisibility(View.VISIBLE);
        // The vehicle id selects the car to load and is compared against the cached car detail
        // below.
        vehicleId = getIntent().getStringExtra("vehicle_id");
        from = getIntent().getStringExtra("from");
        long fromDateLong, toDateLong;

        // The session stores the times in seconds, so they are multiplied by 1000 for Calendar; a
        // stored "90" becomes 90000 ms. The saved message is restored on this path only.
        if (Constants.ISMORE_SELECT) {
            fromDateLong = Long.parseLong(sessionManager.getPickupTime()) * 1000;
            toDateLong = Long.parseLong(sessionManager.getReturnTime()) * 1000;
            etMessage.setText(sessionManager.getMessage());
        } else {
            // Absent extras default to 0, which Calendar reads as the epoch.
            fromDateLong = getIntent().getLongExtra("from_date", 0);
            toDateLong = getIntent().getLongExtra("to_date", 0);
        }

        tvNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llPickup.setOnClickListener(this);
        llReturn.setOnClickListener(this);
        rlPickup.setOnClickListener(this);
        rlDelivery.setOnClickListener(this);
        llLang.setVisibility(View.GONE);

        etDeliveryAddress.setOnTouchListener(this);
        etMessage.setOnTouchListener(this);
        pickupCal.setTimeInMillis(fromDateLong);
        System.out.println("year>>" + pickupCal.get(Calendar.YEAR));
        System.out.println("Month>>" + pickupCal.get(Calendar.WEEK_OF_YEAR));
        System.out.println("Day>>" + pickupCal.get(Calendar.DAY_OF_MONTH));

        // When both timestamps are equal, pickup gets 09:00 and return 16:29 on that day;
        // otherwise pickup gets 16:31 and return 16:29 on their own dates. Only hour and minute
        // are set here, so seconds and milliseconds of the incoming timestamps are kept until the
        // picker zeroes the seconds.
        if (fromDateLong == toDateLong) {
            pickupCal.set(Calendar.HOUR_OF_DAY, 9);
            pickupCal.set(Calendar.MINUTE, 0);
            tvPickupTime.setText(dateFormat.format(pickupCal.getTime()));
            returnCal.setTimeInMillis(toDateLong);
            returnCal.set(Calendar.HOUR_OF_DAY, 16);
            returnCal.set(Calendar.MINUTE, 29);
            tvReturnTime.setText(dateFormat.format(returnCal.getTime()));

        } else {
            pickupCal.set(Calendar.HOUR_OF_DAY, 16);
            pickupCal.set(Calendar.MINUTE, 31);
            tvPickupTime.setText(dateFormat.format(pickupCal.getTime()));
            returnCal.setTimeInMillis(toDateLong);
            returnCal.set(Calendar.HOUR_OF_DAY, 16);
            returnCal.set(Calendar.MINUTE, 29);
            tvReturnTime.setText(dateFormat.format(returnCal.getTime()));
        }

        // Pickup is the default delivery option, matching deliveryOption starting at 0.
        ivTickPickup.setImageResource(R.drawable.tick_on);
        boolean isChanged = CymeDorApplication.getInstance().isLanguageChanged();
        BookingInfoResponse bookingInfoResponse = CymeDorApplication.getInstance().getBookingInfoResponse();
        // Cached terms are reused unless they are missing, hold an error or the language has
        // changed; either way the dialog is skipped when opened from "more_bookings".
        if (bookingInfoResponse == null || bookingInfoResponse.isError() || isChanged) {
            if (from == null || !from.equalsIgnoreCase("more_bookings")) {
                getAlertData();
            }
        } else {
            if (from == null || !from.equalsIgnoreCase("more_bookings")) {
                showAlert(bookingInfoResponse.getResult().getAContent());
            }
        }
        CarDetailResponse response = CymeDorApplication.getInstance().getCarDetailResponse();
        // The cached car detail is reused only when it has no error, the language is unchanged and
        // its first car has this vehicle id (compared ignoring case); any other case fetches it
        // again.
        if (response != null && !response.isError() && !isChanged
                && response.getResult().getCar().get(0).getId().equalsIgnoreCase(vehicleId)) {
            parseResponse(response);
        } else {
            getCarDetail();
        }

    }

    /**
     * Binds every view used later and creates the session and image helpers, so it must run before
     * initListener and before onCreate reads the session.
     */
    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvNext = toolbar.findViewById(R.id.tv_next);
        progressBar = findViewById(R.id.progressBar);
        ivVehicleImage = findViewById(R.id.iv_vehicle_image);
        tvVehicleName = findViewById(R.id.tv_vehicle_name);
        tvVehicleOwner = findViewById(R.id.tv_vehicle_owner);
        llPickup = findViewById(R.id.ll_pickup);
        llReturn = findViewById(R.id.ll_return);
        llLang = findViewById(R.id.ll_lang);
        tvPickupTime = findViewById(R.id.tv_pickup_time);
        tvReturnTime = findViewById(R.id.tv_return_time);
        tvInstruction = findViewById(R.id.tv_instruction);
        llDeliveryAndView = findViewById(R.id.ll_delivery_and_view);
        rlPickup = findViewById(R.id.rl_pickup);
        tvPickupAddress = findViewById(R.id.tv_address);
        ivTickPickup = findViewById(R.id.iv_tick_pickup);
        rlDelivery = findViewById(R.id.rl_delivery);
        ivTickDelivery = findViewById(R.id.iv_tick_delivery);
        tvDelivery = findViewById(R.id.tv_delivery_value);
        etDeliveryAddress = findViewById(R.id.et_delivery_address);
        etMessage = findViewById(R.id.et_message);

        sessionManager = new SessionManager(mActivity);
        imageLoader = new ImageLoader(mActivity);

    }

    private void initListener() {
        // The stream waits for a one-second pause in typing, drops an event equal to the one
        // before, then filters; debounce emits on the computation scheduler, so observeOn moves
        // delivery to the main thread before the observer touches views.
        searchSubs = RxTextView.textChangeEvents(etDeliveryAddress)
                .debounce(1000, TimeUnit.MILLISECONDS) // default Scheduler is Computation
                .distinctUntilChanged()
                .filter(new Func1<TextViewTextChangeEvent, Boolean>() {
                    @Override
                    public Boolean call(TextViewTextChangeEvent event) {
                        // Any text change not caused by a prediction click clears the address
                        // validity. A click's own setText reaches this filter one second later
                        // through the debounce and only consumes the flag.
                        if (!isCalledListener) {
                            isValidDeliveryAddress = false;
                            System.out.println("Enter listener");
                        } else {
                            isCalledListener = false;
                        }
                        String searchText = String.valueOf(event.text());
                        // Passes when search is true and the text is empty or at least two
                        // characters long; "a" is dropped, "ab" passes, and "" passes here but is
                        // ignored by the observer.
                        return !((searchText.length() < 2) && !(searchText.length() == 0)) && search;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchTextChangeObserver());

        /*implement on item click listener to get place id*/
        etDeliveryAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Disarms searching before setText so writing the chosen description does not
                // start another place search.
                search = false;
                AutoCompleteResponse.Prediction prediction = (AutoCompleteResponse.Prediction) parent.getItemAtPosition(pos);
                placeId = prediction.getPlaceId();
                etDeliveryAddress.setText(prediction.getDescription());
                // Set after setText; because of the debounce the filter sees it when that setText
                // event arrives, so validity survives the click.
                isCalledListener = true;
                isValidDeliveryAddress = true;
                etDeliveryAddress.setCursorVisible(false);
                // The keyboard is closed once an address is chosen.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                System.out.println("Enter onclick");

            }
        });

    }

    /**
     * Only onNext acts; completion and errors of the text stream are ignored.
     */
    private Observer<TextViewTextChangeEvent> searchTextChangeObserver() {
        return new Observer<TextViewTextChangeEvent>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(TextViewTextChangeEvent event) {
                String searchQuery = event.text().toString();
                if (searchQuery.equals("")) {
                    return;
                }
                // Spaces become '+' before the query is put into the request URL, so "main street"
                // is sent as "main+street".
                searchQuery = searchQuery.replace(" ", "+");
                performPlaceSearch(searchQuery);

            }
        };
    }

    /**
     * Fetches the booking terms in the session language and shows them in a dialog; a
     * non-cancelable loading dialog is shown first and dismissed on success, on error and when no
     * network is available.
     */
    private void getAlertData() {

        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // termsSubs keeps this request apart from carDetailSubs, which onCreate may overwrite
            // right after by calling getCarDetail.
            termsSubs = rccApi.getContent(sessionManager.getLanguage(), "booking-terms-and-condition")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BookingInfoResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // Only timeouts and HTTP 500 get a toast; other failures just close
                            // the loading dialog.
                            if (e instanceof SocketTimeoutException)
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            else if (e instanceof HttpException) {
                                HttpException error = (HttpException) e;
                                if (error.code() == 500)
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(BookingInfoResponse response) {
                            if (!response.isError()) {
                                // A successful response is cached on the application object so
                                // later openings of this screen skip the request.
                                CymeDorApplication.getInstance().setBookingInfoResponse(response);
                                showAlert(response.getResult().getAContent());
                            } else {
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_LONG).show();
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
     * Shows the given HTML as formatted text in a title-less dialog made from a custom layout,
     * closed by its OK view.
     */
    private void showAlert(String aContent) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View convertView = inflater.inflate(R.layout.alert_dialog, null);
        final TextView tvOk = convertView.findViewById(R.id.tv_ok);
        final TextView tvContent = convertView.findViewById(R.id.tv_content);
        tvContent.setText(Html.fromHtml(aContent));
        final Dialog dialogBox = new Dialog(mActivity);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(convertView);
        dialogBox.show();
        // The window size is set after show(), widening the dialog to full width and fitting its
        // height to the content.
        dialogBox.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });
    }

    /**
     * Looks up places for the query and fills the delivery field's dropdown with the predictions.
     */
    private void performPlaceSearch(String query) {

        // A new request starts for each query that passes the filter; only the most recent one is
        // kept in carDetailSubs.
        if (!query.equals("") && NetworkUtils.isNetworkAvailable(mActivity)) {
            carDetailSubs = rccApi.getPlace(Utils.getAutoCompleteUrl(query))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AutoCompleteResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof SocketTimeoutException)
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            else if (e instanceof HttpException) {
                                HttpException error = (HttpException) e;
                                if (error.code() == 500)
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(AutoCompleteResponse response) {
                            // Status "OK" builds a fresh adapter and opens the dropdown,
                            // "ZERO_RESULTS" shows a toast, and any other status changes nothing.
                            if (response.getStatus().equalsIgnoreCase("OK")) {
                                PlaceArrayAdapter adapter = new PlaceArrayAdapter(mActivity,
                                        R.layout.row_country, response.getPredictions());
                                etDeliveryAddress.setAdapter(adapter);
                                etDeliveryAddress.showDropDown();
                                imm.hideSoftInputFromWindow(etDeliveryAddress.getWindowToken(), 0);

                            } else if (response.getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                                Toast.makeText(mActivity, R.string.no_place_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // An empty query marks the field with an error; otherwise the lack of network is
            // reported in a dialog.
            if (query.equals("")) {
                etDeliveryAddress.setError(getString(R.string.please_search_for_some_place));
            } else {
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        }
    }

    /**
     * Loads the car detail for vehicleId with a loading dialog; the response is cached and shown
     * by parseResponse.
     */
    private void getCarDetail() {
        // A failure to show the dialog is only printed, so the request still goes ahead.
        try {
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            carDetailSubs = rccApi.carDetail(sessionManager.getLanguage(), vehicleId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CarDetailResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            if (e instanceof SocketTimeoutException)
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            else if (e instanceof HttpException) {
                                HttpException error = (HttpException) e;
                                if (error.code() == 500)
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(CarDetailResponse response) {
                            // The response is cached even when it holds an error; onCreate's reuse
                            // check rejects such a cached error, so the next opening fetches
                            // again.
                            CymeDorApplication.getInstance().setCarDetailResponse(response);
                            parseResponse(response);
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }

    }


    /**
     * Fills the screen from the first car and the first photo of the result; an error response
     * only shows its message.
     */
    private void parseResponse(CarDetailResponse response) {
        if (!response.isError()) {
            List<CarDetailResponse.Car> carList = response.getResult().getCar();
            lat = String.valueOf(carList.get(0).getLocLat());
            lng = String.valueOf(carList.get(0).getLocLon());
            // A car offering delivery shows its fee per 10 km when the fee is positive, e.g. fee
            // 25 gives "(" plus the currency string plus "25/10Km)"; a car without delivery hides
            // the whole delivery section, leaving pickup the only option.
            if (carList.get(0).getOffersDelivery() == 1) {
                int fee = carList.get(0).getDeliveryFee();
                if (fee > 0) {
                    tvDelivery.setText("(" + getString(R.string.currency) + fee + "/10Km)");
                }
            } else {
                llDeliveryAndView.setVisibility(View.GONE);
            }
            tvVehicleOwner.setText(carList.get(0).getUserFirstName() + " " + carList.get(0).getUserLastName());
            tvVehicleName.setText(carList.get(0).getMakeTitle() + " " +
                    carList.get(0).getModelTitle() + " (" + carList.get(0).getYearMade() + ")");
            // The progress bar is handed to the loader along with the image view.
            imageLoader.displayImage(response.getResult().getCarPhotos().get(0).getPhoto(),
                    ivVehicleImage, progressBar, 512);
            tvPickupAddress.setText(carList.get(0).getAddress());
            tvInstruction.setText(carList.get(0).getPickUpInstruction());

        } else {
            Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.et_delivery_address) {
            etDeliveryAddress.setCursorVisible(true);
            etDeliveryAddress.setSelection(etDeliveryAddress.length());
            search = true;
            etDeliveryAddress.requestFocus();
        }


        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_next:
                // With delivery chosen, Next proceeds only after a prediction was picked; pickup
                // goes straight to validation.
                if (deliveryOption == 1) {
                    if (isValidDeliveryAddress) {
                        validateBookingDate();
                    } else {
                        Toast.makeText(this, R.string.invalid_delivery_address, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    validateBookingDate();
                }
                break;

            case R.id.ll_pickup:
                int hour = pickupCal.get(Calendar.HOUR_OF_DAY);
                int minute = pickupCal.get(Calendar.MINUTE);

                // The picker opens at the calendar's current hour and minute in 12-hour mode; the
                // flags are set right after show() and read only when a time is confirmed.
                TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity, timePickerListener(),
                        hour, minute, false);
                timePickerDialog.show();
                pickingPickupTime = true;
                pickingReturnTime = false;
                break;

            case R.id.ll_return:
                hour = returnCal.get(Calendar.HOUR_OF_DAY);
                minute = returnCal.get(Calendar.MINUTE);

                timePickerDialog = new TimePickerDialog(mActivity, timePickerListener(),
                        hour, minute, false);
                timePickerDialog.show();
                pickingReturnTime = true;
                pickingPickupTime = false;
                break;

            case R.id.rl_pickup:
                deliveryOption = 0;
                ivTickPickup.setImageResource(R.drawable.tick_on);
                ivTickDelivery.setImageResource(R.drawable.tick_off);
                // Hiding the address field keeps its text and validity, so switching back to
                // delivery keeps an earlier choice.
                etDeliveryAddress.setVisibility(View.GONE);
                break;

            case R.id.rl_delivery:
                deliveryOption = 1;
                ivTickPickup.setImageResource(R.drawable.tick_off);
                ivTickDelivery.setImageResource(R.drawable.tick_on);
                etDeliveryAddress.setVisibility(View.VISIBLE);

                break;


        }
    }


    private TimePickerDialog.OnTimeSetListener timePickerListener() {
        return new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view,
                                  int selectedHour, int selectedMinute) {
                // The two picking flags record which row opened the picker, and each is
                // cleared once used. Only the hour and minute change, and seconds are zeroed. The
                // date part of the calendar stays as set in onCreate.
                if (pickingPickupTime) {
                    pickingPickupTime = false;
                    pickupCal.set(Calendar.HOUR_OF_DAY, selectedHour);
                    pickupCal.set(Calendar.MINUTE, selectedMinute);
                    pickupCal.set(Calendar.SECOND, 0);
                    tvPickupTime.setText(dateFormat.format(pickupCal.getTime()));
                }
                if (pickingReturnTime) {
                    pickingReturnTime = false;
                    returnCal.set(Calendar.HOUR_OF_DAY, selectedHour);
                    returnCal.set(Calendar.MINUTE, selectedMinute);
                    returnCal.set(Calendar.SECOND, 0);
                    tvReturnTime.setText(dateFormat.format(returnCal.getTime()));
                }

            }
        };
    }

    /**
     * Given a server message, only shows it; given null, checks the times and the message and
     * starts the next screen.
     */
    private void checkBookingValues(String msg) {
        if (msg != null) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent;
            Bundle bundle = new Bundle();
            // diff is the rental length in milliseconds; the booking proceeds only when it is
            // above 1 ms.
            long diff = returnCal.getTimeInMillis() - pickupCal.getTimeInMillis();
            int status_code = 0;
            // status_code is -1 when pickup is now or earlier, 1 when it is at least 30 minutes
            // (1,800,000 ms) ahead, and 0 in between; pickup 10 minutes ahead gives 0 and is
            // refused.
            if (pickupCal.getTimeInMillis() <= System.currentTimeMillis()
                    || pickupCal.getTimeInMillis() >= System.currentTimeMillis() + 1800000) {
                if (pickupCal.getTimeInMillis() <= System.currentTimeMillis()) {
                    status_code = -1;
                } else {
                    status_code = 1;
                }
            }
            // The owner's pickup address is the default delivery address and is replaced below by
            // the typed place when delivery is chosen.
            bundle.putString("delivery_address", tvPickupAddress.getText().toString().trim());

            message = etMessage.getText().toString().trim();
            if (message.equalsIgnoreCase("") || message.equalsIgnoreCase(" ")) {
                Toast.makeText(mActivity, getResources().getString(R.string.message_required), Toast.LENGTH_SHORT).show();
                return;
            }
            // The message is checked twice: empty after trimming, then empty after
            // Utils.getFilterBioText, which clears the field and shows the phone-or-email toast.
            message = Utils.getFilterBioText(message);
            if (message.equalsIgnoreCase("") || message.isEmpty() || message.equalsIgnoreCase(" ")) {

                etMessage.setText("");
                Toast.makeText(mActivity, getResources().getString(R.string.phone_no_email_not_allowed), Toast.LENGTH_SHORT).show();
                return;
            }
            if (status_code == 1 && diff > 1) {
                // SUCCESS
                bundle.putString("message", message);
                if (deliveryOption == 1) {
                    String place = etDeliveryAddress.getText().toString().trim();
                    if (!place.equals("")) {
                        bundle.putString("delivery_address", place);
                    } else if (place.equals("")) {
                        etDeliveryAddress.setError(getString(R.string.enter_delivery_address));
                        etDeliveryAddress.requestFocus();
                        return;
                    }
                }
                // When payment is already set, the screen goes to confirmation and the message is
                // saved in the session; otherwise it goes to the payment screen.
                if (sessionManager.isPaymentSet()) {
                    intent = new Intent(mActivity, ActivityConfirm.class);
                    sessionManager.setMessage(etMessage.getText().toString().trim());
                } else {
                    intent = new Intent(mActivity, ActivityPaymentNew.class);
                }
                bundle.putString("vehicle_id", vehicleId);
                // The dates are passed in milliseconds, while the server check in
                // validateBookingDate sent them in seconds.
                bundle.putLong("from_date", pickupCal.getTimeInMillis());
                bundle.putLong("to_date", returnCal.getTimeInMillis());
                bundle.putInt("delivery_option", deliveryOption);
                bundle.putString("place_id", placeId);
                bundle.putBoolean("booking", true);
                intent.putExtras(bundle);
                // Validity is cleared before leaving, so coming back with delivery chosen needs a
                // new prediction choice.
                isValidDeliveryAddress = false;
                startActivity(intent);
            } else {
                // Every failing case shows the same invalid-time toast.
                if (diff == 0) {
                    Toast.makeText(this, R.string.invalid_booking_time, Toast.LENGTH_SHORT).show();
                } else if (diff < 0) {
                    Toast.makeText(this, R.string.invalid_booking_time, Toast.LENGTH_SHORT).show();
                } else if (status_code == -1) {
                    Toast.makeText(this, R.string.invalid_booking_time, Toast.LENGTH_SHORT).show();
                } else if (status_code == 0) {
                    Toast.makeText(this, R.string.invalid_booking_time, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }




    /**
     * Checks the message locally, then asks the server whether the chosen times can be booked; the
     * reply goes to checkBookingValues.
     */
    private void validateBookingDate() {

        message = etMessage.getText().toString().trim();
        if (message.isEmpty() || message.equalsIgnoreCase(" ")) {
            Toast.makeText(mActivity, getResources().getString(R.string.message_required), Toast.LENGTH_SHORT).show();
            return;
        }
        message = Utils.getFilterBioText(message);
        if (message.equalsIgnoreCase(" ")) {
            etMessage.setText("");
            Toast.makeText(mActivity, getResources().getString(R.string.phone_no_email_not_allowed), Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                final ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(getString(R.string.loading));
                dialog.show();
                HashMap<String, String> map = new HashMap<>();
                map.put("car_id", vehicleId);
                // The times are sent as whole seconds cast to int; 90000 ms becomes "90".
                map.put("from_date", String.valueOf((int) (pickupCal.getTimeInMillis() / 1000)));
                map.put("to_date", String.valueOf((int) (returnCal.getTimeInMillis() / 1000)));
                System.out.println("Dates Map Data>>" + new Gson().toJson(map));
                // The request carries the user token from the session and the language alongside
                // the car id and both times.
                validitySubs = rccApi.getBookingStatus(sessionManager.getUserDetail().get("user_token"), sessionManager.getLanguage(), map)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BookingMessageResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof SocketTimeoutException)
                                    Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                                else if (e instanceof HttpException) {
                                    HttpException error = (HttpException) e;
                                    if (error.code() == 500)
                                        Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onNext(BookingMessageResponse response) {
                                Log.d("Response>>", response.toString());
                                // An error response shows nothing and only closes the dialog; a
                                // response with has_message passes the server's message on, and
                                // one without passes null so booking continues.
                                if (!response.isError()) {
                                    if(response.isHas_message()){
                                        msg = response.getMessage();
                                        checkBookingValues(msg);
                                    }
                                    else{
                                        msg=null;
                                        checkBookingValues(msg);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
            } else {
                // Without a network only a toast is shown and no request is made.
                Toast.makeText(mActivity, R.string.internet_connection, Toast.LENGTH_SHORT).show();
                msg=null;
            }

        }
    }

    /**
     * Subscription of the booking-status request, released in onDestroy.
     */
    Subscription validitySubs;

    @Override
    protected void onDestroy() {
        // Pending content, search, car-detail, date-check and text-change subscriptions are
        // released so their callbacks do not reach a destroyed activity.
        if (carDetailSubs != null && !carDetailSubs.isUnsubscribed()) {
            carDetailSubs.unsubscribe();
        }
        if (termsSubs != null && !termsSubs.isUnsubscribed()) {
            termsSubs.unsubscribe();
        }
        if (searchSubs != null && !searchSubs.isUnsubscribed()) {
            searchSubs.unsubscribe();
        }
        if (validitySubs != null && !validitySubs.isUnsubscribed()) {
            validitySubs.unsubscribe();
        }

        super.onDestroy();
    }

}
