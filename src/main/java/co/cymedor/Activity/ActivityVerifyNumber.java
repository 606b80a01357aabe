/*
 * Collects the user's mobile number and country code, then hands off to
 * ActivityMobileVerification. onCreate prefills the form from the number and code stored in
 * SessionManager. When either is empty and phone-state permission is already granted, it uses the
 * SIM line number and the network country instead. Next or the keyboard Done action skips the
 * backend when the form still matches the loaded values; otherwise the number is posted through
 * RccApi.verifyMobile. A successful reply stores the pair in the session and opens verification,
 * carrying booking extras when the screen was opened for a booking.
 */
package co.cymedor.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.cymedor.Adapter.CountryCodeAdapter;
import co.cymedor.R;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.SimpleResponse;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityVerifyNumber extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ActivityVerifyNumber.class.getSimpleName();
    private EditText etMobileNumber;
    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvNext;
    private ImageView ivBack;
    private TextView tvCountryCode;
    private Activity mActivity;
    private Toolbar toolbar;
    /**
     * Number loaded in onCreate; compared with the field to decide whether the backend request can
     * be skipped.
     */
    private String mPhoneNumber;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private CountryCodeAdapter adapter;
    /**
     * Loaded code used in the same comparison; sendToBackEnd declares a local of the same name, so
     * this field is not changed there.
     */
    private String countryCode;
    /**
     * Set only once READ_PHONE_STATE is granted; while it is null the SIM-based prefill is
     * skipped.
     */
    TelephonyManager tMgr ;
    /**
     * Extras from the launching intent; a purpose of "book" makes the success path forward
     * vehicleId and the booking date.
     */
    private String purpose,vehicleId;
    private RccApi rccApi = RccApiService.createService();
    /**
     * Pending verify request, cancelled in onDestroy so its callbacks stop.
     */
    private Subscription verifySubs;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_READ_PHONE_STATE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_number);

        mActivity = this;
        // Must run before anything below, because it creates the adapter and session manager and
        // binds the views the rest of onCreate uses.
        init();

        //Runtime permission for reading phone number...
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: the answer arrives in onRequestPermissionsResult after
            // onCreate returns, so tMgr is still null for the prefill further down.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},REQUEST_READ_PHONE_STATE);
        } else {   //permission is already granted.
            tMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            Log.d(TAG, "onCreate: " + tMgr.getNetworkCountryIso().toUpperCase());
        }

        setSupportActionBar(toolbar);
        // The title is shown in the toolbar's own tv_title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tvTitle.setText(getResources().getString(R.string.verify_number));
        ivBack.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.VISIBLE);

        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);
        etMobileNumber.setOnEditorActionListener(onEditorActionListener());
        // Either extra may be absent; purpose is null-checked before it is used.
        vehicleId = getIntent().getStringExtra("vehicle_id");
        purpose = getIntent().getStringExtra("type");

        //Populating previously verified number.
        mPhoneNumber = sessionManager.getMobileNumber();
        countryCode = sessionManager.getCountryCode();

        // A stored pair is shown exactly as saved; only when either part is empty does the code
        // fall back to the SIM.
        if (mPhoneNumber.equals("") || countryCode.equals("")) {

            // The telephony manager is only set once the permission has been granted
            if (tMgr != null) {
                // A null line number becomes "", so the check below skips the prefill rather than
                // failing.
                mPhoneNumber = tMgr.getLine1Number()==null ? "" : tMgr.getLine1Number();
                etMobileNumber.setSelection(etMobileNumber.getText().length());
                // Maps the upper-cased network ISO country, such as "IN", to a dialing code
                // through the adapter.
                countryCode = adapter.getCountryCodeFromIso(tMgr.getNetworkCountryIso().toUpperCase());

                Log.i(TAG, "askPermission: " + mPhoneNumber);
                Log.i(TAG, "askPermission: " + tMgr.getNetworkCountryIso());
                Log.i(TAG, "askPermission: " + countryCode);

                if(!mPhoneNumber.equals("") && !countryCode.equals("")){
                    // Keeps only the last 10 characters to match the 10-digit rule in
                    // sendToBackEnd, e.g. "+919876543210" (13 chars) becomes "9876543210"; a
                    // shorter number is shown whole.
                    etMobileNumber.setText(mPhoneNumber.substring(Math.max(0, mPhoneNumber.length() - 10)));
                    tvCountryCode.setText("+".concat(countryCode));
                    // With a number already filled in, the keyboard stays hidden on entry.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        }else{
            etMobileNumber.setText(mPhoneNumber);
            tvCountryCode.setText(countryCode);
        }
        // Places the cursor after any prefilled text.
        etMobileNumber.setSelection(etMobileNumber.getText().length());
    }

    //Initializing
    private void init() {
        adapter = new CountryCodeAdapter(mActivity);
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvCancel = toolbar.findViewById(R.id.tv_cancel);
        tvNext = toolbar.findViewById(R.id.tv_next);
        ivBack = toolbar.findViewById(R.id.iv_back);
        etMobileNumber = findViewById(R.id.et_mobile_number);
        tvCountryCode = findViewById(R.id.tv_country_code);
    }

    /**
     * The Done key follows the same rule as Next, but on a match it does not finish this screen.
     * Returning true consumes the action; if an exception is thrown, it is printed and false is
     * returned.
     */
    private TextView.OnEditorActionListener onEditorActionListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // A number and code matching the values loaded in onCreate skip the
                        // request and go straight to verification, with the booking extras this
                        // screen was given.
                        if (mPhoneNumber.equalsIgnoreCase(etMobileNumber.getText().toString().trim()) && countryCode.equalsIgnoreCase(tvCountryCode.getText().toString().trim())) {
                            startActivity(new Intent(mActivity, ActivityMobileVerification.class).putExtras(getIntent()));
                        } else {
                            sendToBackEnd();
                        }
                        return true;
                    } catch (Exception e) {
                        System.out.println("Exception>>" + e.toString());
                    }
                }
                return false;
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                try {
                    // On a match, no request is made and putExtras(getIntent()) copies every extra
                    // this screen received, including vehicle_id, type and booking_date.
                    if (mPhoneNumber.equalsIgnoreCase(etMobileNumber.getText().toString().trim()) && countryCode.equalsIgnoreCase(tvCountryCode.getText().toString().trim())) {
                        startActivity(new Intent(mActivity, ActivityMobileVerification.class).putExtras(getIntent()));
                        // Unlike the Done path, leaving through Next closes this screen.
                        finish();
                    } else {
                        sendToBackEnd();
                    }
                } catch (Exception e) {
                    System.out.println("Excepiton>>" + e.toString());
                }
                break;

            case R.id.tv_cancel:
                finish();
                break;

            case R.id.tv_country_code:
                showCountryCodeDialog();
                break;
        }
    }

    //Country code chooser
    private void showCountryCodeDialog() {
        // Builds a title-less dialog listing the adapter's codes. Picking a row copies that row's
        // tv_code text into tvCountryCode and closes the dialog.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.dialog_country_code_chooser, null);

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialoglayout);
        dialog.show();
        // Applied after show() to widen the dialog window to the full screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView title = dialoglayout.findViewById(R.id.tv_title);
        title.setText(R.string.select_country);
        ListView lvCountryCode = dialoglayout.findViewById(R.id.lv_code);
        lvCountryCode.setAdapter(adapter);
        lvCountryCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView mTextView = view.findViewById(R.id.tv_code);
                Log.i(TAG, "onItemSelected: " + mTextView.getText());
                tvCountryCode.setText(mTextView.getText());
                dialog.dismiss();
            }
        });
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    // sending mobile number to back end
    private void sendToBackEnd() {

        // Shown before validation, so every branch below is responsible for dismissing it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.sending_mobile_number), true, false);

        String mobile = etMobileNumber.getText().toString().trim();
        // The code that is sent and later saved is the displayed text, whatever form the chooser
        // or prefill gave it.
        String countryCode = tvCountryCode.getText().toString();
        int mobileLength = etMobileNumber.getText().length();

        // The request is sent only for a non-empty number of exactly 10 characters while a network
        // is available; otherwise the else branch reports why.
        if (!mobile.equals("") && mobileLength == 10 && NetworkUtils.isNetworkAvailable(mActivity)) {

            HashMap<String , Object> dataMap = new HashMap<>();
            dataMap.put("user_id", sessionManager.getUserDetail().get("user_id"));
            dataMap.put("mobile_number", mobile);
            dataMap.put("mobile_country_code", countryCode);

            String key = sessionManager.getUserDetail().get("user_token");
            // The request runs on a new thread, and callbacks return to the main thread so they
            // can touch views and toasts.
            verifySubs = rccApi.verifyMobile(key, dataMap).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SimpleResponse>() {
                @Override
                public void onCompleted() { }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();
                    // Only timeouts and HTTP 500 produce a message; any other error just closes
                    // the dialog.
                    if (e instanceof SocketTimeoutException) {
                        Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                    } else if (e instanceof HttpException) {
                        if (((HttpException) e).code() == 500)
                            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNext(SimpleResponse response) {
                    if (!response.isError()) {
                        // Saving here lets the next visit load this pair and skip the request if
                        // the user leaves it unchanged.
                        sessionManager.setCountryCode(countryCode);
                        sessionManager.setMobileNumber(mobile);

                        Intent intent =  new Intent(mActivity,ActivityMobileVerification.class);
                        // Other launches open verification with no extras.
                        if (purpose !=null && purpose.equalsIgnoreCase("book"))
                        {
                            intent.putExtra("vehicle_id",vehicleId)
                                    .putExtra("type","book")
                                    .putExtra("booking_date", getIntent().getSerializableExtra("booking_date"));
                        }
                        startActivity(intent);
                        finish();
                    } else
                        Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                    // Dismissed for both outcomes; an error response keeps the user on this screen
                    // with the server's message.
                    progressDialog.dismiss();
                }
            });
        } else {
            progressDialog.dismiss();
            // Checks run in order (empty field, wrong length, then missing network), so only one
            // problem is reported at a time.
            if (etMobileNumber.getText().toString().trim().equals("")) {
                etMobileNumber.setError(getString(R.string.enter_mobile_number));
            } else if (etMobileNumber.getText().length() < 10 || etMobileNumber.getText().length() > 10) {
                etMobileNumber.setError(getString(R.string.enter_ten_digit_mobile_number));
            } else {
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing prevents onNext or onError from running against a destroyed activity.
        if (verifySubs != null && !verifySubs.isUnsubscribed())
            verifySubs.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:

                // An empty result array means the request was interrupted, so tMgr is set only on
                // an explicit grant.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission Granted
                   tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                }
                break;
        }
    }

}
