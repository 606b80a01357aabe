/*
 * Screen for entering or replacing a payment card and its billing details. onCreate binds the
 * views, fills the expiry spinners and prefills the form, either from the card response cached on
 * the application object or, when the session says a card is saved, from a getCardInfo fetch.
 * Tapping save runs createClient, which validates the form, asks the Omise client for a card
 * token, checks the token's card data against the typed values and passes a matching token to
 * sendToServer. sendToServer posts the token id and address to the backend, records the card in
 * SessionManager and routes onward from the booking and from extras; paymentSubs keeps the latest
 * request so onDestroy can cancel it.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.omise.android.Client;
import co.omise.android.TokenRequest;
import co.omise.android.TokenRequestListener;
import co.omise.android.models.Token;
import co.omise.android.ui.CreditCardEditText;
import co.cymedor.Adapter.NothingSelectedSpinnerAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.SimpleResponse;
import co.cymedor.retrofit.model.UserCardResponse;

import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is its own click and touch listener, so onClick and onTouch both branch on the id
 * of the view that fired.
 */
public class ActivityPaymentNew extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = ActivityPaymentNew.class.getSimpleName();
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private EditText etName, etSecurityCode, etPostCode, etCity,etFullAddress;
    private CreditCardEditText etCreditCard;
    private TextView tvTitle, tvSave;
    private ImageView ivBack;
    private Spinner monthSpinner, yearSpinner;
    /**
     * Only spinnerListener assigns these. They stay 0 until a real row is picked, and createClient
     * reads 0 as not chosen.
     */
    private int monthValue, yearValue;
    private SessionManager sessionManager;
    /**
     * Captured once per instance. Its year is the base both for the year list in setSpinners and
     * for mapping a stored expiry year back to a spinner position in parseResponse, so the two
     * always agree.
     */
    private Calendar calendar = Calendar.getInstance();
    private RccApi rccApi = RccApiService.createService();
    /**
     * Holds only the most recent request. A later request replaces the reference, and onDestroy
     * can cancel only that one.
     */
    private Subscription paymentSubs;
    /**
     * booking and from come from the launching intent. They decide where the screen navigates
     * after a save and on back.
     */
    private boolean booking;
    private String from;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_new);
        mActivity = this;
        // Without extras, booking stays false and from stays null, so no onward screen is opened
        // after a save.
        if (getIntent().getExtras() != null) {
            booking = getIntent().getExtras().getBoolean("booking", false);
            from = getIntent().getStringExtra("from");

        }

        // Must run before any of the calls below, because they use the view fields and
        // sessionManager that init assigns.
        init();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(R.string.payment);
        tvSave.setText(R.string.save);
        tvSave.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        monthSpinner.setOnTouchListener(this);
        yearSpinner.setOnTouchListener(this);
        monthSpinner.setOnItemSelectedListener(spinnerListener());
        yearSpinner.setOnItemSelectedListener(spinnerListener());
        etName.setOnTouchListener(this);
        etCreditCard.setOnTouchListener(this);
        etSecurityCode.setOnTouchListener(this);
        etPostCode.setOnTouchListener(this);
        etCity.setOnTouchListener(this);
        // Cursors start hidden. The first touch on any of these fields turns them back on in
        // onTouch.
        etName.setCursorVisible(false);
        etCreditCard.setCursorVisible(false);
        etSecurityCode.setCursorVisible(false);
        etPostCode.setCursorVisible(false);
        etCity.setCursorVisible(false);
        // Must come before parseResponse, which selects positions in the adapters built here.
        setSpinners();

        // The cached response is reused only when it exists, is not flagged as an error and the
        // language flag is off. Otherwise a fetch happens only if SessionManager reports a saved
        // card, so a user without one gets an empty form.
        UserCardResponse response = CymeDorApplication.getInstance().getUserCardResponse();
        boolean languageChanged = CymeDorApplication.getInstance().isLanguageChanged();
        if (response != null && !response.isError() && !languageChanged) {
            parseResponse(response);
        } else {
            if (sessionManager.isPaymentSet())
                getCardInfo();
        }
    }

    /**
     * One listener serves both spinners and tells them apart by the parent's id. Position 0 is
     * ignored, so picking the prompt row keeps the previous value. Higher positions yield the
     * Integer items built in setSpinners.
     */
    private AdapterView.OnItemSelectedListener spinnerListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemSelected: " + position);
                if (position > 0) {
                    ((TextView) view.findViewById(R.id.spinner_text)).setTextColor(getResources().getColor(android.R.color.white));
                    switch (parent.getId()) {
                        case R.id.spinner_month:
                            monthValue = (int) parent.getItemAtPosition(position);
                            Log.i(TAG, "onItemSelected: " + monthValue);
                            monthSpinner.setSelection(position);
                            monthSpinner.setSelected(true);
                            break;
                        case R.id.spinner_year:
                            yearValue = (int) parent.getItemAtPosition(position);
                            Log.i(TAG, "onItemSelected: " + yearValue);
                            yearSpinner.setSelection(position);
                            yearSpinner.setSelected(true);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * The title, back and save views are looked up inside the toolbar, not the whole layout.
     * SessionManager is created here for later reads of user_token and user_id.
     */
    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);
        etName = findViewById(R.id.et_name);
        etCreditCard = findViewById(R.id.et_credit_card_number);
        etSecurityCode = findViewById(R.id.et_security_code);
        etPostCode = findViewById(R.id.et_post_code);
        etCity = findViewById(R.id.et_city);
        etFullAddress = findViewById(R.id.et_fullAddress);
        monthSpinner = findViewById(R.id.spinner_month);
        yearSpinner = findViewById(R.id.spinner_year);
        sessionManager = new SessionManager(mActivity);
    }

    /**
     * The month list holds 1 to 12. Each adapter is wrapped in NothingSelectedSpinnerAdapter with
     * its own prompt row layout.
     */
    private void setSpinners() {
        List<Integer> monthList = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            monthList.add(i);
        }
        ArrayAdapter<Integer> monthAdapter = new ArrayAdapter<Integer>(mActivity, R.layout.custom_spinner, monthList);
        monthAdapter.setDropDownViewResource(R.layout.custom_spinner);
        monthSpinner.setAdapter(new NothingSelectedSpinnerAdapter(monthAdapter, R.layout.row_month_nothing_selected, this));

        List<Integer> yearList = new ArrayList<>();
        // Twelve years starting at the current one. For current year Y the list holds Y through
        // Y+11.
        for (int i = 0; i < 12; i++) {
            yearList.add(calendar.get(Calendar.YEAR) + i);
        }
        ArrayAdapter<Integer> yearAdapter = new ArrayAdapter<Integer>(mActivity, R.layout.custom_spinner, yearList);
        yearAdapter.setDropDownViewResource(R.layout.custom_spinner);
        yearSpinner.setAdapter(new NothingSelectedSpinnerAdapter(yearAdapter, R.layout.row_year_nothing_selected, this));
    }

    /**
     * The card number is set only as a hint ("**** " plus the stored value), so the field's text
     * stays empty and createClient still needs the number typed in. The stored CVV, postcode, city
     * and address are set as real text.
     */
    private void parseResponse(UserCardResponse response) {
        etName.setText(response.getResult().getName());
        etCreditCard.setHint("**** " + response.getResult().getCreditCardNumber());
        etSecurityCode.setText(response.getResult().getCvv());
        etPostCode.setText(response.getResult().getPostCode());
        etCity.setText(response.getResult().getCity());
        etFullAddress.setText(response.getResult().getUserAddress());
        // The stored month is used directly as the position. Because position 0 is the prompt row,
        // month m lands on the row showing m; for example, month 4 gives position 4, which is list
        // item 4.
        monthSpinner.setSelection(response.getResult().getExpMonth());
        // +1 skips the "nothing selected" row at position 0
        yearSpinner.setSelection(response.getResult().getExpYear() + 1 - calendar.get(Calendar.YEAR));
        monthSpinner.setSelected(true);
        yearSpinner.setSelected(true);
        // Moves each field's cursor to the end of its prefilled text.
        etName.setSelection(etName.getText().length());
        etCreditCard.setSelection(etCreditCard.getText().length());
        etSecurityCode.setSelection(etSecurityCode.getText().length());
        etPostCode.setSelection(etPostCode.getText().length());
        etCity.setSelection(etCity.getText().length());
        etFullAddress.setSelection(etFullAddress.getText().length());
    }

    /**
     * Shows a non-cancelable loading dialog, then requests the saved card with the session's
     * user_token and user_id. The work runs on a new thread and results come back on the main
     * thread. Every path dismisses the dialog.
     */
    private void getCardInfo() {
        progressDialog = ProgressDialog.show(mActivity, "",
                getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            paymentSubs = rccApi.userCardInfo(sessionManager.getUserDetail().get("user_token"),
                    sessionManager.getUserDetail().get("user_id"))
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
                            // Only a timeout or an HTTP 500 gets a toast. Any other failure just
                            // closes the dialog and prints the trace.
                            if (e instanceof SocketTimeoutException)
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            else {
                                if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(UserCardResponse response) {
                            // A good response is cached on the application object, so the next
                            // launch of this screen can prefill from it without a fetch.
                            if (!response.isError()) {
                                CymeDorApplication.getInstance().setUserCardResponse(response);
                                parseResponse(response);
                            } else {
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            // Offline, no request is made; the dialog is closed before the no-connection dialog
            // appears.
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Touching any of the five text fields turns the cursor back on in all five (etFullAddress is
     * not among them) and moves the touched field's cursor to its end. Touching a spinner hides
     * the keyboard. Returning false lets the normal focus and dropdown handling still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
     * iv_back just finishes. tv_next is the toolbar's save label and starts the token flow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                createClient();
                break;
        }
    }

    /**
     * The dialog opens first, so every exit below dismisses it. All fields are trimmed except the
     * address, which is tested on its raw text.
     */
    private void createClient() {
        progressDialog = ProgressDialog.show(mActivity, "",
                getString(R.string.generate_token), true, false);
        final String
                name = etName.getText().toString().trim(),
                cardNumber = etCreditCard.getText().toString().trim(),
                securityCode = etSecurityCode.getText().toString().trim(),
                postalCode = etPostCode.getText().toString().trim(),
                city = etCity.getText().toString().trim();

        // If anything is missing, each empty field gets its own error marker. The expiry toasts
        // return early in turn, so at most one shows, and the month takes precedence when both are
        // unset.
        if (name.equals("") || cardNumber.equals("") || monthValue == 0 || yearValue == 0 ||
                securityCode.equals("") || postalCode.equals("") || city.equals("") || etFullAddress.getText().toString().equals("")) {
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
            if(etFullAddress.getText()==null|| etFullAddress.getText().toString().isEmpty()){
                Toast.makeText(mActivity, R.string.enter_address, Toast.LENGTH_SHORT).show();
                etFullAddress.setError("Enert Address");
            }
            if (monthValue == 0) {
                Toast.makeText(mActivity, R.string.set_expiry_month, Toast.LENGTH_SHORT).show();
                return;
            }
            if (yearValue == 0) {
                Toast.makeText(mActivity, R.string.set_expiry_year, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The name needs at least one inner space. "Ann" is rejected here, while "Ann Lee" passes
        // on.
        if (!name.contains(" ")) {
            progressDialog.dismiss();
            etName.setError(getString(R.string.enter_full_name));
            return;
        }

        try {
            // The request carries the typed name, number, expiry, CVV, city and postcode. The
            // result arrives later in one of the two listener callbacks below.
            Client client = new Client("pkey_YOUR_OMISE_PUBLIC_KEY");
            TokenRequest request = new TokenRequest();
            request.name = name;
            request.number = cardNumber;
            request.expirationMonth = monthValue;
            request.expirationYear = yearValue;
            request.securityCode = securityCode;
            request.city = city;
            request.postalCode = postalCode;
            client.send(request,
                    new TokenRequestListener() {
                        @Override
                        public void onTokenRequestSucceed(TokenRequest request, Token token) {
                            // Only cards whose financing is "credit", in any case, or blank go on.
                            // Any other type gets a toast and stops.
                            if (token.card.financing.equalsIgnoreCase("credit") || token.card.financing.isEmpty()) {

                                // The token's card must echo the typed name, postcode and city
                                // (compared ignoring case) and the exact expiry month and year.
                                // The dialog is dismissed before sendToServer because that method
                                // opens its own.
                                if (name.equalsIgnoreCase(token.card.name) &&
                                        postalCode.equalsIgnoreCase(token.card.postalCode) &&
                                        city.equalsIgnoreCase(token.card.city) &&
                                        monthValue == token.card.expirationMonth &&
                                        yearValue == token.card.expirationYear) {
                                    progressDialog.dismiss();
                                    sendToServer(token);
                                } else {
                                    progressDialog.dismiss();
                                    // Each differing field gets an error marker. The CVV is
                                    // flagged from the token's securityCodeCheck even though it is
                                    // not part of the match test above. The month toast returns
                                    // before the year check, so only one expiry toast shows.
                                    if (!name.equalsIgnoreCase(token.card.name))
                                        etName.setError(getString(R.string.unmatched_full_name));
                                    if (!token.card.securityCodeCheck)
                                        etSecurityCode.setError(getString(R.string.invalid_security_code));
                                    if (!postalCode.equalsIgnoreCase(token.card.postalCode))
                                        etPostCode.setError(getString(R.string.unmatched_postal_code));
                                    if (!city.equalsIgnoreCase(token.card.city))
                                        etCity.setError(getString(R.string.unmatched_city));
                                    if (monthValue != token.card.expirationMonth) {
                                        Toast.makeText(mActivity, R.string.unmatched_expiry_month, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (yearValue != token.card.expirationYear) {
                                        Toast.makeText(mActivity, R.string.unmatched_expiry_year, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(mActivity, R.string.sorry_you_can_only_add_credit_card, Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }

                        @Override
                        public void onTokenRequestFailed(TokenRequest request, Throwable throwable) {
                            // On failure, the tokenizer's exception message is shown as a toast.
                            progressDialog.dismiss();
                            Toast.makeText(mActivity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception while showing the dialog is printed and the method carries on. If showing
     * fails, progressDialog still points at the earlier, already dismissed dialog, and the later
     * dismiss calls act on that one.
     */
    private void sendToServer(Token token) {
        try {
            progressDialog = ProgressDialog.show(mActivity, "",
                    getString(R.string.loading), true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }
        // Needs both a token and a network. The else branch tells the two cases apart for its
        // message.
        if (token != null && NetworkUtils.isNetworkAvailable(mActivity)) {

            // The address is checked again here because it is sent with the token.
            if(etFullAddress.getText()==null|| etFullAddress.getText().toString().isEmpty()){
                progressDialog.dismiss();
                Toast.makeText(mActivity, R.string.enter_address, Toast.LENGTH_SHORT).show();

                return;
            }


            // The body carries user_id, token_id and user_address, and the user_token goes as a
            // separate argument. For example, token id t and user id u produce a map with those
            // two values plus the typed address.
            HashMap<String, String> details = new HashMap<>();
            details.put("user_id", sessionManager.getUserDetail().get("user_id"));
            details.put("token_id", token.id);
            details.put("user_address",etFullAddress.getText().toString());

            paymentSubs = rccApi.setUserCardInfo(
                    sessionManager.getUserDetail().get("user_token"), details)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            if (e instanceof SocketTimeoutException)
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            else {
                                if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(SimpleResponse response) {
                            // On success, a booking launch opens ActivityConfirm with all the
                            // original extras. A from of instantActivity or about also opens that
                            // screen with the car_id extra, so a booking launch with a from value
                            // opens two screens. The session then records the saved card and its
                            // last digits, and "last_four_card" is broadcast with message true.
                            if (!response.isError()) {
                                if (booking) {
                                    startActivity(new Intent(mActivity, ActivityConfirm.class).putExtras(getIntent().getExtras()));
                                }
                                if (from != null && from.equalsIgnoreCase("instantActivity")) {

                                    startActivity(new Intent(mActivity, ActivityInstantBooking.class).putExtra("vehicle_id",getIntent().getStringExtra("car_id")));
                                    finish();
                                } else if (from != null && from.equalsIgnoreCase("about")) {

                                    startActivity(new Intent(mActivity, ActivityAbout.class).putExtra("car_id",getIntent().getStringExtra("car_id")));
                                    finish();
                                }
                                sessionManager.setPayment(true);
                                sessionManager.setLastFourCard(token.card.lastDigits);
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("last_four_card").putExtra("message", true));
                                finish();
                            } else {
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Runs for both the success and the error-flag branch.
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
     * Uses the same from routing as after a save, then falls through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (from != null && from.equalsIgnoreCase("instantActivity")) {
            startActivity(new Intent(mActivity, ActivityInstantBooking.class).putExtra("vehicle_id",getIntent().getStringExtra("car_id")));
            finish();
        } else if (from != null && from.equalsIgnoreCase("about")) {
            startActivity(new Intent(mActivity, ActivityAbout.class).putExtra("car_id",getIntent().getStringExtra("car_id")));
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Cancels the latest request so its callbacks do not touch this activity's dialog and views
     * after it is gone.
     */
    @Override
    protected void onDestroy() {
        if (paymentSubs != null && !paymentSubs.isUnsubscribed()) {
            paymentSubs.unsubscribe();
        }
        super.onDestroy();
    }

}
