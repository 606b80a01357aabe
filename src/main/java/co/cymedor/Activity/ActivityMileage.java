/*
 * Shows a vehicle's mileage limits and the app-wide mileage policy, lets the owner switch custom
 * mileage on or off and edit the per-day, per-week and per-month limits, then posts them back.
 * onCreate builds the views through init, reads the vehicle id from the launching intent and calls
 * getCarMileage, which queues two POST requests at once: one fills the toggle image and the three
 * edit fields, the other fills the two policy text views. The customMileage field is shared state:
 * it is loaded from the server, flipped by taps on the toggle row, and used to lock the edit
 * fields in onTouch. sendToBackEnd also uses it to decide what to validate and send; a successful
 * save closes the screen.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and touch listener; onCreate registers it on the back icon, the
 * save text, the toggle row and the three edit fields.
 */
public class ActivityMileage extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = ActivityMileage.class.getSimpleName();

    Toolbar toolbar;
    private TextView tvTitle, tvSave;
    private ImageView ivBack;

    private RelativeLayout rlEnableMileage;
    private ImageView ivTick;
    private EditText etMileDay, etMileWeek, etMileMonth;
    /**
     * Holds 0 (off) or 1 (on), copied from the server's enable_custom_mileage; it stays 0 until
     * the detail response arrives, so the edit fields reject touches before loading finishes.
     */
    private int customMileage;
    private TextView tvMileage, tvCharge;

    SessionManager sessionManager;
    Activity mActivity;
    ProgressDialog progressDialog;
    /**
     * Taken from the intent extra "vehicle_id"; sent as "id" when loading and as "car_id" when
     * saving, and null if the extra is absent.
     */
    String vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage);

        // mActivity must be assigned before init, because init builds the SessionManager with it.
        mActivity = this;
        // init must run before setSupportActionBar, since that is where the toolbar field is
        // assigned.
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tvTitle.setText(getResources().getText(R.string.mileage));
        tvSave.setText(getString(R.string.save));
        tvSave.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        rlEnableMileage.setOnClickListener(this);
        etMileDay.setOnTouchListener(this);
        etMileWeek.setOnTouchListener(this);
        etMileMonth.setOnTouchListener(this);
        // The day field's cursor stays hidden until custom mileage is switched on or the field is
        // touched while it is on.
        etMileDay.setCursorVisible(false);

        vehicleId = getIntent().getStringExtra("vehicle_id");
        getCarMileage();

    }

    /**
     * Toolbar children are looked up inside the toolbar view; the tv_next view doubles as the save
     * button.
     */
    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);

        rlEnableMileage = findViewById(R.id.rl_enable_milage);
        ivTick = findViewById(R.id.iv_custom_mileage);
        etMileDay = findViewById(R.id.et_mi_day);
        etMileWeek = findViewById(R.id.et_mi_week);
        etMileMonth = findViewById(R.id.et_mi_month);
        tvMileage = findViewById(R.id.tv_mileage);
        tvCharge = findViewById(R.id.tv_charge);

        sessionManager = new SessionManager(mActivity);
    }

    private void getCarMileage() {
        // The dialog is indeterminate and not cancelable, so it stays until one of the detail
        // request's callbacks dismisses it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.VEHICLE_DETAIL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                Log.i(TAG, "onResponse: " + jsonObject.toString(2));

                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    JSONObject resultObj = jsonObject.getJSONObject("result");

                                    JSONArray carArray = resultObj.getJSONArray("car");
                                    // Only the first element of the car array is read; an empty
                                    // array makes getJSONObject(0) throw, which the catch below
                                    // absorbs. customMileage takes whatever integer arrives, but
                                    // only 1 swaps the tick image, so any other value leaves the
                                    // layout's default image.
                                    customMileage = carArray.getJSONObject(0).getInt("enable_custom_mileage");
                                    if (customMileage == 1) {
                                        ivTick.setImageResource(R.drawable.on);
                                    }

                                    // A missing key throws JSONException part way through, leaving
                                    // the remaining fields at their layout text.
                                    etMileDay.setText(carArray.getJSONObject(0).getString("mileage_limit"));
                                    etMileWeek.setText(carArray.getJSONObject(0).getString("mileage_limit_week"));
                                    etMileMonth.setText(carArray.getJSONObject(0).getString("mileage_limit_month"));

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Placed after the try/catch so the dialog closes on success, on a
                            // parse failure and when the server reports error=true; in the last
                            // two cases nothing is shown to the user.
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    VolleyLog.e("Error", "Error: " + error.getMessage());
                    Log.e("Error", "JSONErrorMSG: " + error.getMessage());
                    Log.e("Error", "JSONErrorStack: " + error.getStackTrace());
                    Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The token comes from the session's user detail map under "user_token".
                    params.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", vehicleId);
                    return map;
                }

            };
            //Adding request to the queue
            CymeDorApplication.getInstance().addToRequestQueue(stringRequest);      // Adding request to request queue
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, 1.0f));        // Volley request policy, no retries

            // The settings request runs alongside the detail request, so their responses may
            // arrive in either order; it never touches the progress dialog.
            StringRequest requestBookingPrice = new StringRequest(Request.Method.POST, Constants.SETTING,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean error = jsonObject.getBoolean("error");

                                if (!error) {
                                    JSONObject resultObject = jsonObject.getJSONObject("result");

                                    String strExtraCharge = resultObject.getString("extra_charge_per_mile");
                                    String strDay = resultObject.getString("mileage_limit_per_day");
                                    String strWeek = resultObject.getString("mileage_limit_per_week");
                                    String strMonth = resultObject.getString("mileage_limit_per_month");

                                    // For example, with per-day "200", per-week "1000" and
                                    // per-month "3000", the text is cars_rcc + " 200" + mi_day +
                                    // ", 1000" + mi_week + " and 3000" + mi_month + ".".
                                    String mileageDetail = getString(R.string.cars_rcc) + " " + strDay
                                            + getString(R.string.mi_day) + ", "
                                            + strWeek + getString(R.string.mi_week)
                                            + " and " + strMonth + getString(R.string.mi_month) + ".";

                                    tvMileage.setText(mileageDetail);
                                    String chargeFact = getString(R.string.renters_charged) + " "
                                            + getString(R.string.currency) + strExtraCharge + " "
                                            + getString(R.string.per_mile_in_excess);
                                    tvCharge.setText(chargeFact);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                // Failures are ignored here, so both policy text views keep their layout text.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Unlike the other requests, this one sends only a language header and no
                    // access token.
                    params.put("lang", sessionManager.getLanguage());

                    return params;
                }
            };
            //Adding request to the queue
            CymeDorApplication.getInstance().addToRequestQueue(requestBookingPrice);      // Adding request to request queue
            requestBookingPrice.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, 1.0f));        // Volley request policy, no retries

        } else {
            // Without a network no request is queued; the dialog opened just above is closed
            // before the no-connection dialog appears.
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                sendToBackEnd();
                break;
            case R.id.rl_enable_milage:
                // Switching on shows the cursor, moves the caret to the end of each field and
                // toggles the soft keyboard. Switching off only hides the keyboard and keeps the
                // typed text, which is not sent because getParams adds the limits only when
                // customMileage is 1.
                if (customMileage == 0) {
                    customMileage = 1;
                    etMileDay.setCursorVisible(true);
                    ivTick.setImageResource(R.drawable.on);
                    etMileDay.setSelection(etMileDay.getText().length());
                    etMileWeek.setSelection(etMileWeek.getText().length());
                    etMileMonth.setSelection(etMileMonth.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(v.getWindowToken(), 0, 0);
                } else {
                    customMileage = 0;
                    ivTick.setImageResource(R.drawable.off_btn);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_mi_day:
                if (customMileage == 0) {
                    return true;
                } else {
                    etMileDay.setCursorVisible(true);
                    etMileDay.setSelection(etMileDay.getText().length());
                }
                break;
            case R.id.et_mi_week:
                if (customMileage == 0) {
                    return true;
                } else {
                    etMileWeek.setCursorVisible(true);
                    etMileWeek.setSelection(etMileWeek.getText().length());
                }
                break;
            case R.id.et_mi_month:
                if (customMileage == 0) {
                    return true;
                } else {
                    etMileMonth.setCursorVisible(true);
                    etMileMonth.setSelection(etMileMonth.getText().length());
                }
                break;
        }
        // Also reached for any view id not listed above, leaving that touch to normal handling.
        return false;
    }

    private void sendToBackEnd() {
        // Validation failures dismiss this dialog before returning, so it never stays open without
        // a request in flight.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            if (customMileage == 1) {
                // Fields are checked in the order day, week, month, and only the first empty one
                // gets an error. Trimming makes a whitespace-only entry count as empty, but the
                // text is not checked to be numeric.
                if (etMileDay.getText().toString().trim().equals("")) {
                    progressDialog.dismiss();
                    etMileDay.setError(getString(R.string.enter_mileage_per_day));
                    return;
                } else if (etMileWeek.getText().toString().trim().equals("")) {
                    progressDialog.dismiss();
                    etMileWeek.setError(getString(R.string.enter_mileage_per_week));
                    return;
                } else if (etMileMonth.getText().toString().trim().equals("")) {
                    progressDialog.dismiss();
                    etMileMonth.setError(getString(R.string.enter_mileage_per_month));
                    return;
                }
            }

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.VEHICLE_UPDATE_MILEAGE_OPTION,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "onResponse: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean error = jsonObject.getBoolean("error");
                                // On error=true the dialog closes and the screen stays open with
                                // no message.
                                if (!error) {
                                    finish();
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
                    // Only a timeout shows a toast; any other Volley error just closes the dialog.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                    params.put("car_id", vehicleId);
                    // With custom mileage off, only user_id, car_id and enable_custom_mileage "0"
                    // are sent. With it on, the three limits are added, trimmed as in the
                    // validation, so a day entry of " 150 " is sent as "150".
                    params.put("enable_custom_mileage", String.valueOf(customMileage));
                    if (customMileage == 1) {
                        params.put("mileage_limit", etMileDay.getText().toString().trim());
                        params.put("mileage_limit_week", etMileWeek.getText().toString().trim());
                        params.put("mileage_limit_month", etMileMonth.getText().toString().trim());
                    }
                    Log.i(TAG, "getParams: " + params);
                    return params;
                }
            };
            //Adding request to the queue
            CymeDorApplication.getInstance().addToRequestQueue(stringRequest);      // Adding request to request queue
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, 1.0f));        // Volley request policy, no retries
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }

    }
}
