/*
 * Lets a car owner switch instant booking on or off for one vehicle and, when no card is on file,
 * collect card details, turn them into a payment token and register it. On start and on every
 * resume, getInstantInfo asks the server for the saved state and redraws the toggle and the card
 * form. Clicks in onClick then change the local instantBooking flag, and Save or Back sends it
 * through sendToServer when it differs from savedInstantBooking. Apply runs createClient, which
 * gets a token from the Omise client, checks it against the typed fields and hands it to
 * sendCardTokenToServer; on success that marks payment as updated and saves the toggle as on. The
 * from extra picks between the car-upload flow, which ends with a step 7 car update and a
 * congratulations screen, and the plain settings flow, which closes after saving; onDestroy
 * cancels outstanding requests.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.omise.android.Client;
import co.omise.android.TokenRequest;
import co.omise.android.TokenRequestListener;
import co.omise.android.models.Token;
import co.omise.android.ui.CreditCardEditText;
import co.cymedor.Adapter.NothingSelectedSpinnerAdapter;
import co.cymedor.R;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.InstantResponse;
import co.cymedor.retrofit.model.InstantUpdateResponse;
import co.cymedor.retrofit.model.SimpleResponse;
import co.cymedor.retrofit.model.UpdateCarWithInstantResponse;

import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityInstantBooking extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Card form inputs; etFullAddress is required by createClient and sent as user_address, but
     * unlike the others it gets no touch listener.
     */
    private EditText etName, etCity, etPostCode, etSecurityCode, etFullAddress;
    private CreditCardEditText etCreditCard;
    private Spinner monthSpinner, yearSpinner;
    /**
     * Chosen expiry month and year; 0 means not picked yet, and createClient reports that as a
     * missing field.
     */
    private int monthValue, yearValue;
    /**
     * True once the server reports a card on file or a card has just been registered; it decides
     * whether the toggle may be saved and whether the card form is shown.
     */
    private boolean isPaymentInfoUpdated = false;
    /**
     * Local toggle state, 1 for on and 0 for off; this is the value sent as
     * is_instant_booking_enabled.
     */
    private int instantBooking = 0;
    private Calendar calendar = Calendar.getInstance();
    private TextView tvTitle, tvSave, tvApply;
    private ImageView iv_instant;
    private ProgressDialog progressDialog;
    /**
     * Used only for the card registration call; getInstantInfo stores its own client in api and
     * sendToServer builds a fresh one for each call.
     */
    private RccApi rccApi = RccApiService.createService();
    private Activity mActivity = this;
    private SessionManager sessionManager;
    private RelativeLayout rlInstantBooking;
    private LinearLayout llCardInfo, ll_car_header;
    /**
     * Toggle state last read from the server, compared with instantBooking to tell whether there
     * is anything to save.
     */
    private int savedInstantBooking = 0;
    private String TAG;
    String carid;
    /**
     * Kept so onDestroy can cancel them; each getInstantInfo or sendToServer call overwrites
     * instantBookingSub, so only the latest of those requests is cancelled.
     */
    Subscription paymentSubs, instantBookingSub;
    private RccApi api;
    /**
     * Caller name from the intent; the value UploadImageActivity selects the car-upload flow in
     * onCreate, getInstantInfo, sendToServer and onClick.
     */
    private String from;
    /**
     * Set from the server answer; once true, every toggle click is refused with a message.
     */
    private boolean isBlackListed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = ActivityInstantBooking.class.getSimpleName();
        setContentView(R.layout.layout_instant_booking);
        // Supplies the user id, user token and language that every request below sends.
        sessionManager = new SessionManager(getApplicationContext());
        // Without vehicle_id the info request is skipped here, though onResume still calls
        // getInstantInfo.
        carid = getIntent().getStringExtra("vehicle_id");
        from = getIntent().getStringExtra("from");
        System.out.println("Car_ID>>" + carid);
        //rl_enable_instant_booking
        rlInstantBooking = findViewById(R.id.rl_enable_instant_booking);
        iv_instant = findViewById(R.id.iv_instant);
        tvTitle = findViewById(R.id.tv_title);
        tvSave = findViewById(R.id.tv_next);
        tvApply = findViewById(R.id.tv_apply);
        llCardInfo = findViewById(R.id.ll_cardInfo);
        ll_car_header = findViewById(R.id.ll_car_header);

        ImageView imageViewBack = findViewById(R.id.iv_back);
        tvSave.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.instant_booking));

        if (carid != null) {
            getInstantInfo();
        }

        tvSave.setText(getResources().getString(R.string.save));
        tvApply.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        rlInstantBooking.setOnClickListener(this);

        // Only the first frame: the answer from getInstantInfo arrives later on the main thread
        // and redraws the toggle and card form according to the server state.
        if (isPaymentInfoUpdated) {
            iv_instant.setImageResource(R.drawable.on);
            instantBooking = 1;
            llCardInfo.setVisibility(View.GONE);
        } else {
            if (from != null && from.equalsIgnoreCase("UploadImageActivity")) {
                iv_instant.setImageResource(R.drawable.on);
                instantBooking = 1;
                llCardInfo.setVisibility(View.VISIBLE);
            } else {
                iv_instant.setImageResource(R.drawable.off_btn);
                instantBooking = 0;
                llCardInfo.setVisibility(View.VISIBLE);
            }
        }

        // The car header row is shown only in the upload flow.
        if (from != null && from.equalsIgnoreCase("UploadImageActivity")) {
            ll_car_header.setVisibility(View.VISIBLE);
        } else {
            ll_car_header.setVisibility(View.GONE);
        }

        //Manage Visibility Here
        ImageView ivTickOne = findViewById(R.id.iv_tick_one);
        ImageView ivTickTwo = findViewById(R.id.iv_tick_two);
        ImageView ivTickThree = findViewById(R.id.iv_tick_three);
        ImageView ivTickFour = findViewById(R.id.iv_tick_four);
        ImageView ivTickFive = findViewById(R.id.iv_tick_five);
        ImageView ivTickSix = findViewById(R.id.iv_tick_six);

        ImageView tvOne = findViewById(R.id.tv_one);
        ImageView tvTwo = findViewById(R.id.tv_two);
        ImageView tvThree = findViewById(R.id.tv_three);
        ImageView tvFour = findViewById(R.id.tv_four);
        ImageView tvFive = findViewById(R.id.tv_five);
        ImageView tvSix = findViewById(R.id.tv_six);
        ImageView tvSeven = findViewById(R.id.tv_seven);

        // Ticks for the six earlier steps are shown and their number badges hidden, while step
        // seven keeps its number drawable, matching the step value 7 that sendToServer sends in
        // the upload flow.
        ivTickOne.setVisibility(View.VISIBLE);
        ivTickTwo.setVisibility(View.VISIBLE);
        ivTickThree.setVisibility(View.VISIBLE);
        ivTickFour.setVisibility(View.VISIBLE);
        ivTickFive.setVisibility(View.VISIBLE);
        ivTickSix.setVisibility(View.VISIBLE);
        tvOne.setVisibility(View.GONE);
        tvTwo.setVisibility(View.GONE);
        tvThree.setVisibility(View.GONE);
        tvFour.setVisibility(View.GONE);
        tvFive.setVisibility(View.GONE);
        tvSix.setVisibility(View.GONE);
        tvSeven.setBackgroundResource(R.drawable.seven);

        // Must run after setContentView, because init looks up the card form views in this layout.
        addCreditCard();
    }

    /**
     * Binds the card form, hooks touch and selection listeners, hides the text cursors until a
     * field is first touched, and fills the expiry spinners.
     */
    private void addCreditCard() {
        init();
        // Touching a spinner hides the soft keyboard in onTouch.
        monthSpinner.setOnTouchListener(this);
        yearSpinner.setOnTouchListener(this);

        monthSpinner.setOnItemSelectedListener(spinnerListener());
        yearSpinner.setOnItemSelectedListener(spinnerListener());
        etName.setOnTouchListener(this);
        etCreditCard.setOnTouchListener(this);
        etSecurityCode.setOnTouchListener(this);
        etPostCode.setOnTouchListener(this);
        etCity.setOnTouchListener(this);

        // Cursors start hidden; onTouch turns all five on at the first touch of any of these
        // fields.
        etName.setCursorVisible(false);
        etCreditCard.setCursorVisible(false);
        etSecurityCode.setCursorVisible(false);
        etPostCode.setCursorVisible(false);
        etCity.setCursorVisible(false);

        setSpinners();
    }

    /**
     * One listener type serves both spinners; adapterView.getId decides which expiry value is set.
     */
    private AdapterView.OnItemSelectedListener spinnerListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i(TAG, "onItemSelected: " + position);
                // Position 0 is ignored, so the value stays 0 until a later row is chosen; a
                // chosen row's text is drawn white.
                if (position > 0) {
                    ((TextView) view.findViewById(R.id.spinner_text)).setTextColor(getResources().getColor(android.R.color.white));
                    switch (adapterView.getId()) {
                        case R.id.spinner_month:
                            // The item is an Integer from the list built in setSpinners and is
                            // unboxed here; choosing the row holding 7 sets monthValue to 7.
                            monthValue = (int) adapterView.getItemAtPosition(position);
                            Log.i(TAG, "onItemSelected: " + monthValue);
                            monthSpinner.setSelection(position);
                            monthSpinner.setSelected(true);
                            break;
                        case R.id.spinner_year:
                            yearValue = (int) adapterView.getItemAtPosition(position);
                            Log.i(TAG, "onItemSelected: " + yearValue);
                            yearSpinner.setSelection(position);
                            yearSpinner.setSelected(true);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
    }

    /**
     * Looks up the card form views and creates a second SessionManager; it has to run before any
     * of these fields are used.
     */
    private void init() {
        etName = findViewById(R.id.et_name);
        etCreditCard = findViewById(R.id.et_credit_card_number);
        etSecurityCode = findViewById(R.id.et_security_code);
        etPostCode = findViewById(R.id.et_post_code);
        etCity = findViewById(R.id.et_city);
        etFullAddress = findViewById(R.id.et_fullAddress);
        monthSpinner = findViewById(R.id.spinner_month);
        yearSpinner = findViewById(R.id.spinner_year);

        sessionManager = new SessionManager(getApplicationContext());
    }

    /**
     * Fills the month and year spinners, each wrapped in NothingSelectedSpinnerAdapter with its
     * own placeholder row layout.
     */
    private void setSpinners() {
        /*Month Spinner*/
        final List<Integer> monthList = new ArrayList<>();
        // Months 1 to 12, since the bound of 13 is exclusive.
        for (int i = 1; i < 13; i++) {
            monthList.add(i);
        }

        ArrayAdapter<Integer> adapterMonth = new ArrayAdapter<>(mActivity, R.layout.custom_spinner, monthList);
        adapterMonth.setDropDownViewResource(R.layout.custom_spinner);
        /*Month spinner custom adapter*/
        monthSpinner.setAdapter(new NothingSelectedSpinnerAdapter(adapterMonth, R.layout.row_month_nothing_selected, this));

        /*Year Spinner*/
        final List<Integer> yearList = new ArrayList<>();
        // Twelve years starting at the current one: if the calendar year is Y, the list runs from
        // Y to Y+11, which is the latest expiry the spinner can offer.
        for (int i = 0; i < 12; i++) {
            yearList.add(calendar.get(Calendar.YEAR) + i);
        }
        ArrayAdapter<Integer> adapterYear = new ArrayAdapter<>(mActivity, R.layout.custom_spinner, yearList);
        adapterYear.setDropDownViewResource(R.layout.custom_spinner);
        /*Year spinner custom adapter*/
        yearSpinner.setAdapter(new NothingSelectedSpinnerAdapter(adapterYear, R.layout.row_year_nothing_selected, this));
    }

    /**
     * Checks the card form, then asks the Omise client for a token; the progress dialog opens
     * before any check, so each exit path has to dismiss it.
     */
    private void createClient() {
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.generate_token), true, false);
        final String name = etName.getText().toString().trim();
        String number = etCreditCard.getText().toString().trim();
        final String securityCode = etSecurityCode.getText().toString().trim();
        final String postalCode = etPostCode.getText().toString().trim();
        final String city = etCity.getText().toString().trim();

        // All six text inputs must be non-empty after trimming, and both expiry values must be
        // non-zero.
        if (!name.equals("") && !number.equals("") && monthValue != 0 && yearValue != 0 &&
                !securityCode.equals("") && !postalCode.equals("") && !city.equals("")
                && !etFullAddress.getText().toString().trim().equals("")) {
            // A name without a space is rejected as not a full name and gets the enter_full_name
            // error instead of a token request.
            if (name.contains(" ")) {
                try {
                    // The client is built from a public key; its constructor can throw
                    // GeneralSecurityException, which is caught below.
                    final Client client = new Client("pkey_placeholder");
                    TokenRequest request = new TokenRequest();
                    request.name = name;
                    request.number = number;
                    request.expirationMonth = monthValue;
                    request.expirationYear = yearValue;
                    request.securityCode = securityCode;
                    request.city = city;
                    request.postalCode = postalCode;
                    // The listener runs when the token request finishes; the typed values captured
                    // above are compared with what the token reports about the card.
                    client.send(request, new TokenRequestListener() {
                        @Override
                        public void onTokenRequestSucceed(TokenRequest request, Token token) {
                            progressDialog.dismiss();
                            // Only credit cards, or cards whose financing is reported as an empty
                            // string, are accepted; any other value, such as debit, gets the
                            // credit-only message.
                            if (token.card.financing.equalsIgnoreCase("credit") || token.card.financing.isEmpty()) {
                                // A difference in name, postal code, city, expiry month or expiry
                                // year stops registration; the text comparisons ignore case.
                                if (!name.equalsIgnoreCase(token.card.name) || !postalCode.equalsIgnoreCase(token.card.postalCode)
                                        || !city.equalsIgnoreCase(token.card.city)
                                        || monthValue != token.card.expirationMonth
                                        || yearValue != token.card.expirationYear) {
                                    progressDialog.dismiss();
                                    // Each mismatched text field gets its own error, so several
                                    // can show at once; the security-code check is reported only
                                    // inside this branch.
                                    if (!name.equalsIgnoreCase(token.card.name)) {
                                        etName.setError(getString(R.string.unmatched_full_name));
                                    }
                                    if (!token.card.securityCodeCheck) {
                                        etSecurityCode.setError(getString(R.string.invalid_security_code));
                                    }
                                    if (!postalCode.equalsIgnoreCase(token.card.postalCode)) {
                                        etPostCode.setError(getString(R.string.unmatched_postal_code));
                                    }
                                    if (!city.equalsIgnoreCase(token.card.city)) {
                                        etCity.setError(getString(R.string.unmatched_city));
                                    }
                                    if (monthValue != token.card.expirationMonth) {
                                        Toast.makeText(mActivity, R.string.unmatched_expiry_month, Toast.LENGTH_SHORT).show();
                                        // Returning here means a month mismatch hides any year
                                        // mismatch message.
                                        return;
                                    }
                                    if (yearValue != token.card.expirationYear) {
                                        Toast.makeText(mActivity, R.string.unmatched_expiry_year, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    // Every checked field agrees, so the token goes to the
                                    // backend.
                                    sendCardTokenToServer(token);
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(mActivity, R.string.sorry_you_can_only_add_credit_card, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onTokenRequestFailed(TokenRequest request, Throwable throwable) {
                            progressDialog.dismiss();
                            // Shows the library's failure message as it is.
                            Toast.makeText(mActivity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            } else {
                progressDialog.dismiss();
                etName.setError(getString(R.string.enter_full_name));
            }
        } else {
            // Marks each empty field so the user sees all missing inputs at once.
            progressDialog.dismiss();
            if (name.equals(""))
                etName.setError(getString(R.string.enter_full_name));
            if (etCreditCard.getText().toString().equals(""))
                etCreditCard.setError(getString(R.string.enter_card_number));
            if (etSecurityCode.getText().toString().equals(""))
                etSecurityCode.setError(getString(R.string.enter_security_code));
            if (postalCode.equals(""))
                etPostCode.setError(getString(R.string.enter_postal_code));
            if (etCity.getText().toString().equals(""))
                etCity.setError(getString(R.string.enter_city));
            if (etFullAddress.getText().toString().equals("")) {
                etFullAddress.setError(getString(R.string.enter_address));
            }
            // A missing month returns first, so only one expiry toast appears even when both
            // values are unset.
            if (monthValue == 0) {
                Toast.makeText(mActivity, R.string.set_expiry_month, Toast.LENGTH_SHORT).show();
                return;
            }
            if (yearValue == 0)
                Toast.makeText(mActivity, R.string.set_expiry_year, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers the card token with the backend for the signed-in user together with the typed
     * full address; on success it switches instant booking on and saves that through sendToServer.
     */
    private void sendCardTokenToServer(Token token) {
        // A failure to show the dialog is printed and the request still goes ahead.
        try {
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }

        // Both a token and a network are needed; otherwise the dialog closes and whichever is
        // missing is reported.
        if (token != null && NetworkUtils.isNetworkAvailable(mActivity)) {
            Map<String, String> fields = new HashMap<>();

            // User id and token come from the session; user_token goes separately as the first
            // argument of the call.
            fields.put("user_id", sessionManager.getUserDetail().get("user_id"));
            fields.put("token_id", token.id);
            fields.put("user_address", etFullAddress.getText().toString());

            System.out.println("Fields>>" + fields.keySet().toString());
            paymentSubs = rccApi.setUserCardInfo(sessionManager.getUserDetail().get
                    ("user_token"), fields)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResponse>() {
                        @Override public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable t) {
                            progressDialog.dismiss();
                            // Only a timeout or an HTTP 500 gets a message; any other error just
                            // closes the dialog. The other two requests handle errors the same
                            // way.
                            if (t instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (t instanceof HttpException) {
                                HttpException ex = (HttpException) t;
                                if (ex.code() == 500)
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(final SimpleResponse response) {
                            if (!response.isError()) {
                                // Records the card locally and in the session, hides the form,
                                // sets the toggle on and saves that state right away.
                                isPaymentInfoUpdated = true;
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                                sessionManager.setPayment(true);
                                llCardInfo.setVisibility(View.GONE);
                                instantBooking = 1;
                                sendToServer("card");
                                iv_instant.setImageDrawable(getResources().getDrawable(R.drawable.on));

                            } else {
                                // The server's message explains the refusal, and the form stays
                                // open for another try.
                                isPaymentInfoUpdated = false;
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            if (token == null)
                Toast.makeText(mActivity, R.string.token_null, Toast.LENGTH_SHORT).show();
            else
                NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Saves instantBooking to the server; the request made and what follows success depend on the
     * caller flow.
     */
    private void sendToServer(String card) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // A dialog local to this call, closed in every outcome of the request.
            final ProgressDialog dialog = ProgressDialog.show(ActivityInstantBooking.this, "", getResources().getString(R.string.loading), true, false);
            RccApi api = RccApiService.createService();
            Map<String, String> fields = new HashMap<>();
            String lang = sessionManager.getLanguage();
            String userId = sessionManager.getUserDetail().get("user_id");
            String userToken = sessionManager.getUserDetail().get("user_token");
            // Upload flow: updates the car as step 7 together with the toggle, and success ends
            // the car listing.
            if (from != null && from.equalsIgnoreCase("UploadImageActivity")) {
                fields.put("user_id", userId);
                fields.put("car_id", carid);
                fields.put("without_car_id", "0");
                fields.put("is_instant_booking_enabled", "" + instantBooking);
                fields.put("step", "7");
                System.out.println("instant update params>>" + fields.toString());
                instantBookingSub = api.updateCarWithInstant(userToken, lang, fields)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UpdateCarWithInstantResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                dialog.dismiss();
                                if (e instanceof SocketTimeoutException) {
                                    Toast.makeText(ActivityInstantBooking.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                                } else if (e instanceof HttpException) {
                                    HttpException ex = (HttpException) e;
                                    if (ex.code() == 500)
                                        Toast.makeText(ActivityInstantBooking.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNext(UpdateCarWithInstantResponse updateInstantResponse) {
                                if (!updateInstantResponse.getError()) {

                                    // Tells local listeners that this car is now pending with step
                                    // 7 completed, then opens the congratulations screen and
                                    // closes this one.
                                    LocalBroadcastManager.getInstance(ActivityInstantBooking.this)
                                            .sendBroadcast(new Intent("new_car_added")
                                                    .putExtra("vehicle_id", carid)
                                                    .putExtra("new_status", getString(R.string.pending))
                                                    .putExtra("step_completed", 7)
                                                    .putExtra("message", "update_car"));
                                    startActivity(new Intent(ActivityInstantBooking.this, ActivityCongrats.class));
                                    finish();
                                } else {
                                    Toast.makeText(ActivityInstantBooking.this, getResources().getString(R.string.error_api), Toast.LENGTH_SHORT).show();

                                }
                                dialog.dismiss();
                            }
                        });
            } else {
                // Settings flow: only the instant booking flag of this car is updated.
                fields.put("user_id", userId);
                fields.put("car_id", carid);
                fields.put("without_car_id", "0");
                fields.put("is_instant_booking_enabled", "" + instantBooking);
                System.out.println("instant update params>>" + fields.toString());
                instantBookingSub = api.updateInstantBookingStatus(userToken, lang, fields)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<InstantUpdateResponse>() {
                            @Override public void onCompleted() {
                            }

                            @Override public void onError(Throwable e) {
                                dialog.dismiss();
                                if (e instanceof SocketTimeoutException) {
                                    Toast.makeText(ActivityInstantBooking.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                                } else if (e instanceof HttpException) {
                                    HttpException ex = (HttpException) e;
                                    if (ex.code() == 500)
                                        Toast.makeText(ActivityInstantBooking.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNext(InstantUpdateResponse instantUpdateResponse) {
                                if (!instantUpdateResponse.isError()) {
                                    // Success closes the screen and shows the server's result
                                    // text.
                                    onBackPressed();
                                    Toast.makeText(ActivityInstantBooking.this, instantUpdateResponse.getResult().toString(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ActivityInstantBooking.this, instantUpdateResponse.getResult().toString(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });
            }
        } else {
            // Without a network only the no-connection dialog is shown and nothing is saved.
            NetworkUtils.showNoConnectionDialog(getApplicationContext());
        }
    }

    /**
     * Reads the saved instant booking, card and blacklist state for this car and redraws the
     * toggle and card form; it runs from onCreate and again from each onResume.
     */
    private void getInstantInfo() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Map<String, String> fields = new HashMap<>();
            String userToken = sessionManager.getUserDetail().get("user_token");
            String lang = sessionManager.getLanguage();
            fields.put("user_id", sessionManager.getUserDetail().get("user_id"));
            fields.put("car_id", carid);
            fields.put("without_car_id", "0");
            final ProgressDialog dialog = ProgressDialog.show(ActivityInstantBooking.this, "", getResources().getString(R.string.loading), true, false);
            api = RccApiService.createService();
            instantBookingSub = api.getInstantBookingInfo(userToken, lang, fields)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<InstantResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            dialog.dismiss();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(ActivityInstantBooking.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                HttpException ex = (HttpException) e;
                                if (ex.code() == 500) {
                                    Toast.makeText(ActivityInstantBooking.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // A failed read leaves the toggle off locally; the icon is not redrawn
                            // here.
                            instantBooking = 0;
                        }

                        @Override
                        public void onNext(InstantResponse instantResponse) {
                            System.out.println("Instant info result>>" + instantResponse.toString());
                            if (!instantResponse.getError()) {
                                // Any non-zero paymentInfoUpdated counts as a card on file.
                                if (instantResponse.getResult().getPaymentInfoUpdated() == 0) {
                                    isPaymentInfoUpdated = false;
                                } else {
                                    isPaymentInfoUpdated = true;
                                }
                                // savedInstantBooking keeps the server's saved state. The click handlers
                                // compare it with instantBooking to tell whether the user changed
                                // anything.
                                savedInstantBooking = instantResponse.getResult().getIsInstantBookingEnabled();
                                // A blacklisted user gets the toggle off, drawn and sent, and the
                                // card form hidden. The toggle click handler then refuses to
                                // change it.
                                if (instantResponse.getResult().getIsBlackListed() == 1) {
                                    isBlackListed = true;
                                    instantBooking = 0;
                                    iv_instant.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.off_btn));
                                    llCardInfo.setVisibility(View.GONE);
                                    Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
                                }
                                else {

                                    // No card on file: the upload flow offers instant booking on
                                    // with the card form open, and other callers show the toggle
                                    // off.
                                    if (instantResponse.getResult().getPaymentInfoUpdated() == 0) {
                                        if (from != null && from.equalsIgnoreCase("UploadImageActivity")) {
                                            rlInstantBooking.setVisibility(View.VISIBLE);
                                            llCardInfo.setVisibility(View.VISIBLE);
                                            iv_instant.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.on));
                                            instantBooking = 1;
                                        } else {
                                            instantBooking = 0;
                                            iv_instant.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.off_btn));
                                        }
                                    } else if (instantResponse.getResult().getPaymentInfoUpdated() == 1) {
                                        rlInstantBooking.setVisibility(View.VISIBLE);
                                        llCardInfo.setVisibility(View.GONE);
                                        instantBooking = 1;
                                        iv_instant.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.on));
                                    }
                                }

                            }
                            // The dialog closes after any answer, including one flagged as an
                            // error, which leaves the view as it was.
                            dialog.dismiss();
                        }
                    });

        } else {
            NetworkUtils.showNoConnectionDialog(getApplicationContext());
        }
    }

    /**
     * Cancels pending requests so their callbacks no longer touch this activity's views once it is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if (instantBookingSub != null && !instantBookingSub.isUnsubscribed()) {
            instantBookingSub.unsubscribe();
        }
        if (paymentSubs != null && !paymentSubs.isUnsubscribed()) {
            paymentSubs.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Refreshes the state each time the screen comes back to the front; on first start this
     * follows the call in onCreate, so the read is made twice when vehicle_id is present.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getInstantInfo();
    }

    /**
     * Stretches the window to full size and shows a non-cancellable dialog whose OK button closes
     * this screen.
     */
    private void showCongratulationDialog() {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.congratulation)

                .setCancelable(false)
                .setMessage(R.string.successfully_submitted_car)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back leaves without saving in the upload flow or when the toggle matches the
                // saved state.
                if ((from != null && from.equalsIgnoreCase("UploadImageActivity")) || savedInstantBooking == instantBooking) {
                    onBackPressed();
                } else {
                    // A changed toggle is saved first; the screen closes once the server has
                    // answered, as with Save.
                    if (isPaymentInfoUpdated) {
                        sendToServer(null);
                    } else {
                        // Without a card on file, a changed toggle is dropped when leaving by
                        // Back.
                        onBackPressed();
                    }
                }
                break;
            case R.id.tv_next:
                if (from != null && from.equalsIgnoreCase("UploadImageActivity")) {
                    // Upload flow: switching instant booking on needs a card on file; off, or on
                    // with a card, is saved.
                    if (isPaymentInfoUpdated == false && instantBooking == 1) {
                        Toast.makeText(mActivity, getResources().getString(R.string.please_add_credit_card_to_enable_instant), Toast.LENGTH_SHORT).show();
                    } else {
                        sendToServer(null);
                    }
                } else {
                    // Settings flow: an unchanged toggle needs no request, and any change without
                    // a card on file is refused, including switching it off.
                    if (savedInstantBooking == instantBooking) {
                        onBackPressed();
                    } else {
                        if (isPaymentInfoUpdated) {
                            sendToServer(null);
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.please_add_credit_card_to_enable_instant), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.rl_enable_instant_booking:
                // Blacklisted users cannot toggle, so the state stays as getInstantInfo set it.
                if (!isBlackListed) {
                    if (isPaymentInfoUpdated) {
                        // With a card on file the form stays hidden and only the flag and its icon
                        // flip.
                        llCardInfo.setVisibility(View.GONE);
                        if (instantBooking == 0) {
                            instantBooking = 1;
                            iv_instant.setImageResource(R.drawable.on);
                        } else {
                            iv_instant.setImageResource(R.drawable.off_btn);
                            instantBooking = 0;
                        }
                    } else {
                        // Without a card, switching on opens the card form so a card can be added,
                        // and switching off hides it again.
                        if (instantBooking == 0) {
                            iv_instant.setImageResource(R.drawable.on);
                            llCardInfo.setVisibility(View.VISIBLE);
                            instantBooking = 1;
                        } else {
                            instantBooking = 0;
                            llCardInfo.setVisibility(View.GONE);
                            iv_instant.setImageResource(R.drawable.off_btn);
                        }
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.sorry_you_are_in_black_listed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_apply:
                // Apply starts form checks and card tokenization.
                createClient();
                break;
        }
    }

    /**
     * Touching any of the five text fields turns all five cursors on and moves the caret to the
     * end of the touched field; touching a spinner hides the keyboard. Returning false lets normal
     * touch handling go on, so fields still take focus and spinners still open.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.et_name:
                etCreditCard.setCursorVisible(true);
                etSecurityCode.setCursorVisible(true);
                etPostCode.setCursorVisible(true);
                etCity.setCursorVisible(true);
                etName.setCursorVisible(true);
                etName.setSelection(etName.getText().length());
                break;
            case R.id.et_credit_card_number:
                etSecurityCode.setCursorVisible(true);
                etPostCode.setCursorVisible(true);
                etCity.setCursorVisible(true);
                etName.setCursorVisible(true);
                etCreditCard.setCursorVisible(true);
                etCreditCard.setSelection(etCreditCard.getText().length());
                break;
            case R.id.et_security_code:
                etPostCode.setCursorVisible(true);
                etCity.setCursorVisible(true);
                etName.setCursorVisible(true);
                etCreditCard.setCursorVisible(true);
                etSecurityCode.setCursorVisible(true);
                etSecurityCode.setSelection(etSecurityCode.getText().length());
                break;
            case R.id.et_post_code:
                etCity.setCursorVisible(true);
                etName.setCursorVisible(true);
                etCreditCard.setCursorVisible(true);
                etSecurityCode.setCursorVisible(true);
                etPostCode.setCursorVisible(true);
                etPostCode.setSelection(etPostCode.getText().length());
                break;
            case R.id.et_city:
                etName.setCursorVisible(true);
                etCreditCard.setCursorVisible(true);
                etSecurityCode.setCursorVisible(true);
                etPostCode.setCursorVisible(true);
                etCity.setCursorVisible(true);
                etCity.setSelection(etCity.getText().length());
                break;
            case R.id.spinner_month:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.spinner_year:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }
        return false;
    }

    /**
     * Closes the activity after the default back handling; onClick and a successful settings save
     * call this to leave the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
