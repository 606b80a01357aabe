/*
 * Screen where the user enters a four-character code sent to the mobile number stored in the
 * session, checks it with the server, and can ask for a new one. onCreate binds the views, shows
 * the stored country code and number, and reads the vehicle id and purpose extras. Verify, the
 * keyboard Done action and Resend each start a Volley POST behind a blocking progress dialog,
 * which the response, the error callback or a failed precondition dismisses. On a successful check
 * the session is marked verified, a booking flow moves on to the licence or calendar screen, a
 * local broadcast announces the change and the screen closes.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMobileVerification extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ActivityMobileVerification.class.getSimpleName();

    /**
     * Held as the Context for dialogs, toasts, intents and the session, since the anonymous
     * listeners below cannot use a bare this for the activity.
     */
    private Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvNumber;
    /**
     * Replaced on every sendCode or resendCode call; each callback dismisses whatever dialog this
     * field holds when it runs.
     */
    private ProgressDialog progressDialog;

    private EditText etVerificationCode;
    private TextView tvVerify, tvResendCode;
    private SessionManager sessionManager;
    /**
     * Both copied from the launching intent in onCreate; they are null when the extras are absent.
     */
    private String vehicleId;
    /**
     * A value of "book", ignoring case, turns on the booking navigation after success and on Back;
     * null or anything else skips it.
     */
    private String purpose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        mActivity = this;

        // Must run before setSupportActionBar, because toolbar stays null until init looks it up.
        init();
        setSupportActionBar(toolbar);
        // The default title is hidden because the toolbar's own tvTitle view shows the heading
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //set title
        tvTitle.setText(getResources().getString(R.string.verify_number));

        // Country code and number joined by a space, for example "+1" and "5551234" display as "+1
        // 5551234".
        String num = sessionManager.getCountryCode() + " " + sessionManager.getMobileNumber();
        tvNumber.setText(num);
        ivBack.setOnClickListener(this);
        tvVerify.setOnClickListener(this);
        tvResendCode.setOnClickListener(this);

        etVerificationCode.setOnEditorActionListener(onEditorActionListener());

        vehicleId = getIntent().getStringExtra("vehicle_id");
        purpose = getIntent().getStringExtra("type");
    }

    private void init() {
        // SessionManager needs mActivity, which is why onCreate assigns it before calling init;
        // the back icon and title are looked up inside the toolbar rather than the whole layout.
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvNumber = findViewById(R.id.tv_number);
        tvVerify = findViewById(R.id.tv_verify);
        tvResendCode = findViewById(R.id.tv_resend_code);
        etVerificationCode = findViewById(R.id.et_verification_code);
    }

    private TextView.OnEditorActionListener onEditorActionListener() {

        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action submits and is consumed by returning true; other
                // actions return false so the editor handles them normally.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i(TAG, "onEditorAction: " + etVerificationCode.getText().length());
                    sendCode();
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Views other than these three ids are ignored.
        switch (view.getId()) {
            case R.id.tv_verify:
                sendCode();
                break;

            case R.id.tv_resend_code:
                resendCode();
                break;

            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void sendCode() {
        // Shown before validation and not cancelable (last argument false), so every branch below
        // has to dismiss it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.verifying_code), true, false);

        // Requires non-blank trimmed text and a raw length of exactly 4; " 12 " passes, because it
        // is non-blank after trimming and four characters long, and is sent untrimmed by
        // getParams.
        if (!etVerificationCode.getText().toString().trim().equals("") && etVerificationCode.getText().length() == 4) {
            if (NetworkUtils.isNetworkAvailable(mActivity)) {
                StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.USER_VERIFY_MOBILE_CODE,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    Log.i(TAG, "onResponse: " + jsonObject.toString(2));
                                    // A missing or non-boolean "error" key throws JSONException,
                                    // which lands in the catch, leaving the user on this screen.
                                    boolean isError = jsonObject.getBoolean("error");
                                    if (!isError) {
                                        // Set before navigating so the next screens read the
                                        // verified state from the session.
                                        sessionManager.setMobileVerified(true);

                                        int licenseVerified = sessionManager.getLicenseVerified();
                                        if (purpose != null && purpose.equalsIgnoreCase("book")) {
                                            // A license flag of 0 leads to ActivityVerifyLicense
                                            // and 1 to ActivityCalendar, each carrying the vehicle
                                            // id, type "book" and this intent's booking_date; any
                                            // other value starts nothing, yet the broadcast and
                                            // finish still run.
                                            if (licenseVerified == 0)
                                                startActivity(new Intent(mActivity, ActivityVerifyLicense.class)
                                                        .putExtra("vehicle_id", vehicleId)
                                                        .putExtra("type", "book")
                                                        .putExtra("booking_date", getIntent().getSerializableExtra("booking_date")));
                                            else if (licenseVerified == 1)
                                                startActivity(new Intent(mActivity, ActivityCalendar.class)
                                                        .putExtra("vehicle_id", vehicleId)
                                                        .putExtra("type", "book")
                                                        .putExtra("booking_date", getIntent().getSerializableExtra("booking_date")));
                                        }

                                        // Reaches only receivers registered with
                                        // LocalBroadcastManager in this process under the
                                        // "profile_pic" action.
                                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("profile_pic")
                                                .putExtra("message", "mobile_verified"));

                                        // Closes this screen whether or not a booking screen was
                                        // started, so it is not left in the back stack.
                                        finish();
                                    } else {
                                        // Server-reported failure: its message is shown and the
                                        // entered code stays in the field for another try.
                                        Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                  e.printStackTrace();
                                }
                                // Placed after the try/catch so the dialog closes on success, on a
                                // server error flag and on unparsable JSON alike.
                                progressDialog.dismiss();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reached on Volley failures such as timeouts, no response or
                                // non-2xx status; the user only sees a generic toast.
                                VolleyLog.d("Error", "Error: " + error.getMessage());
                                Log.d("Error", "JSONErrorMSG: " + error.getMessage());
                                Log.d("Error", "JSONErrorStack: " + error.getStackTrace());
                                Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The access-token header is added only while logged in; lang is always
                        // sent.
                        Map<String, String> headers = new HashMap<>();
                        if (sessionManager.isLoggedIn())
                            headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                        headers.put("lang", sessionManager.getLanguage());
                        Log.i(TAG, "getHeaders: " + headers.keySet());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Sent as the form-encoded POST body: the user id from the session and the
                        // code exactly as typed.
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                        params.put("mobile_verification_code", etVerificationCode.getText().toString());
                        Log.i(TAG, "getParams: " + params.keySet());
                        return params;
                    }

                };
                // The request runs asynchronously on the application-wide queue; sendCode returns
                // at once and the listeners above finish the flow.
                CymeDorApplication.getInstance().addToRequestQueue(postRequest);
                postRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, 1));

            } else {
                // No network: nothing is sent and a no-connection dialog replaces the progress
                // dialog.
                progressDialog.dismiss();
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        } else {
            progressDialog.dismiss();
            // Blank input gets the "enter code" error; otherwise the length is not 4, for example
            // "123" or "12345", and gets the four-digit error.
            if (etVerificationCode.getText().toString().trim().equals(""))
                etVerificationCode.setError(getString(R.string.enter_verification_code));
            else if (etVerificationCode.getText().length() < 4 || etVerificationCode.getText().length() > 4) {
                Log.i(TAG, "sendCode: ");
                etVerificationCode.setError(getString(R.string.enter_four_digit_code));
            }
        }
    }

    /**
     * Asks the server to send a new code to the number saved in the session; there is no input to
     * validate, and on success the user stays on this screen.
     */
    private void resendCode() {
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.requesting_new_code), true, false);

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.USER_VERIFY_MOBILE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.i(TAG, "onResponse: " + jsonObject.toString(2));
                                // Same error-flag handling as sendCode, but success only shows a
                                // toast and changes no session state.
                                boolean isError = jsonObject.getBoolean("error");
                                if (!isError)
                                    Toast.makeText(mActivity, "Request Send", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            } catch (JSONException e) {
                              e.printStackTrace();
                            }
                            // Runs after the try/catch, so malformed JSON still closes the dialog.
                            progressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("Error", "Error: " + error.getMessage());
                            Log.d("Error", "JSONErrorMSG: " + error.getMessage());
                            Log.d("Error", "JSONErrorStack: " + error.getStackTrace());
                            // Transport failures surface as the same generic toast used by
                            // sendCode.
                            Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    if (sessionManager.isLoggedIn())
                        headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    headers.put("lang", sessionManager.getLanguage());
                    Log.i(TAG, "getHeaders: " + headers.keySet());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                    // Number and country code come from the session, the same values shown in
                    // tvNumber, not from any field the user can edit here.
                    params.put("mobile_number", sessionManager.getMobileNumber());
                    params.put("mobile_country_code", sessionManager.getCountryCode());
                    Log.i(TAG, "getParams: " + params);
                    return params;
                }

            };
            // Queued like the verify request; the callbacks above dismiss the dialog.
            CymeDorApplication.getInstance().addToRequestQueue(postRequest);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, 1));
        } else {
            // Offline: the dialog closes and the standard no-connection dialog is shown instead.
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the number entry screen rather than returning to whatever is under
        // this one in the stack.
        Intent intent = new Intent(mActivity, ActivityVerifyNumber.class);
        if (purpose != null && purpose.equalsIgnoreCase("book")) {
            // Booking extras are forwarded so the flow can restart from number entry without
            // losing the vehicle and booking date.
            intent.putExtra("vehicle_id", vehicleId).putExtra("type", "book")
                    .putExtra("booking_date", getIntent().getSerializableExtra("booking_date"));
        }
        startActivity(intent);
        // Removes this screen so returning from number entry does not land back on a stale
        // verification screen.
        finish();
    }
}
