/*
 * Shows and saves a vehicle's price per day, week and month. It serves as step 5 of the car setup
 * flow, or as an edit screen when the "my_car_edit" extra is true. onCreate fetches the vehicle's
 * details, and the reply sets customPrice and fills the three fields with either the stored custom
 * prices or prices derived from the estimated daily price. customPrice is shared by onTouch,
 * onClick and sendToBackEnd: it decides whether the fields accept touches and whether their values
 * are sent. Saving posts step 5; on success a new car moves on to UploadImageActivity with a
 * progress broadcast, while an edit just closes.
 */
package co.cymedor.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCarPrice extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = ActivityCarPrice.class.getSimpleName();
    /**
     * Used as the Context inside the anonymous Volley listeners, where `this` would be the
     * listener.
     */
    Activity mActivity;
    Toolbar toolbar;
    /**
     * ivEnablePrice shows the custom-price switch, using the on or off_btn drawable. tvOne to
     * tvFive are header images.
     */
    ImageView ivBack, ivEnablePrice, tvOne, tvTwo, tvThree, tvFour, tvFive;
    ImageView ivTickOne, ivTickTwo, ivTickThree, ivTickFour;
    TextView tvTitle, tvSave;
    RelativeLayout rlEnableCustomPrice;
    EditText etPriceDay, etPriceWeek, etPriceMonth;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    String vehicleId;
    /**
     * Kept as a field so onCreate can hide the whole step header when editing.
     */
    View headerView;
    /**
     * True when this screen edits an existing car. It hides the step header and skips the move to
     * the next step after saving.
     */
    boolean myCarEdit;
    /**
     * 1 when custom prices are enabled and 0 otherwise. It is 0 until the detail reply arrives, so
     * the price fields ignore touches until then.
     */
    int customPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_price);
        mActivity = this;

        init();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tvTitle.setText(getResources().getText(R.string.price));
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(getString(R.string.save));

        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // Only the day field's cursor is hidden here. onClick and onTouch show it again once
        // custom pricing is on.
        etPriceDay.setCursorVisible(false);
        // With these listeners, onTouch can swallow touches on the fields while custom pricing is
        // off.
        etPriceDay.setOnTouchListener(this);
        etPriceWeek.setOnTouchListener(this);
        etPriceMonth.setOnTouchListener(this);

        rlEnableCustomPrice.setOnClickListener(this);

        vehicleId = getIntent().getStringExtra("vehicle_id");
        // Defaults to false, so a missing extra is treated as the new-car flow.
        myCarEdit = getIntent().getBooleanExtra("my_car_edit", false);
        if (myCarEdit) {
            headerView.setVisibility(View.GONE);
        }

        // Runs on each creation of the screen and overwrites whatever the fields held.
        getEstimatedCarPrice();
    }

    /**
     * Finds the toolbar children, the switch row and the fields, then sets the header: four ticks
     * shown, four number images hidden and the fifth given the R.drawable.five background.
     * sessionManager must exist before any request is sent, because getHeaders and getParams read
     * it.
     */
    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);

        rlEnableCustomPrice = findViewById(R.id.rl_enable_price);
        ivEnablePrice = findViewById(R.id.iv_custom_price);

        etPriceDay = findViewById(R.id.et_price_day);
        etPriceWeek = findViewById(R.id.et_price_week);
        etPriceMonth = findViewById(R.id.et_price_month);

        headerView = findViewById(R.id.my_car_header);
        ivTickOne = headerView.findViewById(R.id.iv_tick_one);
        ivTickTwo = headerView.findViewById(R.id.iv_tick_two);
        ivTickThree = headerView.findViewById(R.id.iv_tick_three);
        ivTickFour = headerView.findViewById(R.id.iv_tick_four);
        tvOne = headerView.findViewById(R.id.tv_one);
        tvTwo = headerView.findViewById(R.id.tv_two);
        tvThree = headerView.findViewById(R.id.tv_three);
        tvFour = headerView.findViewById(R.id.tv_four);
        tvFive = headerView.findViewById(R.id.tv_five);

        ivTickOne.setVisibility(View.VISIBLE);
        ivTickTwo.setVisibility(View.VISIBLE);
        ivTickThree.setVisibility(View.VISIBLE);
        ivTickFour.setVisibility(View.VISIBLE);
        tvOne.setVisibility(View.GONE);
        tvTwo.setVisibility(View.GONE);
        tvThree.setVisibility(View.GONE);
        tvFour.setVisibility(View.GONE);
        tvFive.setBackgroundResource(R.drawable.five);

        sessionManager = new SessionManager(mActivity);
    }

    /**
     * Posts the vehicle id to the detail endpoint and fills the form from result.car, using only
     * its first element.
     */
    public void getEstimatedCarPrice() {
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        boolean check = NetworkUtils.isNetworkAvailable(mActivity);
        if (check) {
            StringRequest request = new StringRequest(Request.Method.POST, Constants.VEHICLE_DETAIL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject data = new JSONObject(response);
                                Log.i(TAG, "onResponse: " + data.toString(2));
                                // When the reply has "error" true, nothing is filled and no
                                // message is shown, so the fields keep their earlier text.
                                if (!data.getBoolean("error")) {
                                    JSONArray car = data.getJSONObject("result").getJSONArray("car");
                                    // customPrice is assigned before the price reads. If a later
                                    // key is missing, the JSONException is caught but the switch
                                    // state has already changed.
                                    customPrice = car.getJSONObject(0).getInt("enable_custom_price");
                                    // Example: with custom pricing off and car_estimated_price 50,
                                    // the fields show 50, 350 (7 days) and 1400 (28 days).
                                    if (customPrice == 1) {
                                        // The switch icon is only set to on here; the off icon is
                                        // not set in this reply handler.
                                        ivEnablePrice.setImageResource(R.drawable.on);
                                        int priceDay = car.getJSONObject(0).getInt("custom_price");
                                        int priceWeek = car.getJSONObject(0).getInt("custom_price_week");
                                        int priceMonth = car.getJSONObject(0).getInt("custom_price_month");
                                        etPriceDay.setText(String.valueOf(priceDay));
                                        etPriceWeek.setText(String.valueOf(priceWeek));
                                        etPriceMonth.setText(String.valueOf(priceMonth));
                                    } else {
                                        int estimatedPrice = car.getJSONObject(0).getInt("car_estimated_price");
                                        etPriceDay.setText(String.valueOf(estimatedPrice));
                                        etPriceWeek.setText(String.valueOf(estimatedPrice * 7));
                                        etPriceMonth.setText(String.valueOf(estimatedPrice * 28));
                                    }
                                }
                            } catch (JSONException e) {
                                Toast.makeText(mActivity, "JSON Exception", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // Dismissed after every parsed branch, including the JSONException
                            // one.
                            progressDialog.dismiss();
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    error.printStackTrace();
                    // Any failure is shown, and the screen closes: its empty fields and switch must
                    // not be saved over the stored prices.
                    Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                    finish();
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
                    Map<String, String> params = new HashMap<>();
                    params.put("id", vehicleId);
                    return params;
                }
            };
            CymeDorApplication.getInstance().addToRequestQueue(request);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.TIME_OUT,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
        } else {
            // Without a network nothing is fetched, and the fields stay as the layout defines
            // them.
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Returning true consumes the touch, so while customPrice is 0 the field gets no focus or
     * cursor and cannot be edited. Returning false lets the field handle the touch after its caret
     * has been moved to the end of its text.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.et_price_day:
                if (customPrice == 0) {
                    return true;
                } else {
                    // Only the day field needs its cursor shown again, because it is the only
                    // field whose cursor is hidden in onCreate and onClick.
                    etPriceDay.setCursorVisible(true);
                    etPriceDay.setSelection(etPriceDay.getText().length());
                }
                break;
            case R.id.et_price_week:
                if (customPrice == 0) {
                    return true;
                } else {
                    etPriceWeek.setSelection(etPriceWeek.getText().length());
                }
                break;
            case R.id.et_price_month:
                if (customPrice == 0) {
                    return true;
                } else {
                    etPriceMonth.setSelection(etPriceMonth.getText().length());
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Flips customPrice between 0 and 1. Text typed into the fields is kept either way,
            // but it is only sent while the switch is on.
            case R.id.rl_enable_price:
                if (customPrice == 1) {
                    customPrice = 0;
                    etPriceDay.setCursorVisible(false);
                    ivEnablePrice.setImageResource(R.drawable.off_btn);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the tapped row's window token, because the fields
                    // cannot be edited in this state.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    customPrice = 1;
                    etPriceDay.setCursorVisible(true);
                    ivEnablePrice.setImageResource(R.drawable.on);
                    etPriceDay.setSelection(etPriceDay.getText().length());
                    etPriceWeek.setSelection(etPriceWeek.getText().length());
                    etPriceMonth.setSelection(etPriceMonth.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInputFromWindow flips the keyboard's visibility rather than
                    // forcing it open.
                    imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
                }
                break;
            case R.id.tv_next:
                sendToBackEnd();
                break;
        }
    }

    /**
     * Validates the fields first, then posts step 5 with the switch state and, if it is on, the
     * three prices.
     */
    private void sendToBackEnd() {
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        boolean check = NetworkUtils.isNetworkAvailable(mActivity);
        if (check) {

            // Checks day, then week, then month, and stops at the first field that is empty after
            // trimming. It dismisses the dialog and marks that field with an error. With the
            // switch off, empty fields are allowed because they are not sent.
            if (customPrice == 1) {
                if (etPriceDay.getText().toString().trim().equals("")) {
                    progressDialog.dismiss();
                    etPriceDay.setError(getString(R.string.enter_price_per_day));
                    return;
                } else if (etPriceWeek.getText().toString().trim().equals("")) {
                    progressDialog.dismiss();
                    etPriceWeek.setError(getString(R.string.enter_price_per_week));
                    return;
                } else if (etPriceMonth.getText().toString().trim().equals("")) {
                    progressDialog.dismiss();
                    etPriceMonth.setError(getString(R.string.enter_price_per_month));
                    return;
                }
            }

            StringRequest request = new StringRequest(Request.Method.POST, Constants.VEHICLE_UPDATE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "onResponse: " + response);
                            try {
                                JSONObject data = new JSONObject(response);
                                if (!data.getBoolean("error")) {
                                    // An edit only closes the screen. The new-car flow continues
                                    // to image upload and reports step 5 to local listeners.
                                    if (!myCarEdit) {
                                        startActivity(new Intent(mActivity, UploadImageActivity.class)
                                                .putExtra("vehicle_id", vehicleId));
                                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
                                                new Intent("new_car_added").putExtra("vehicle_id", vehicleId)
                                                        .putExtra("step_completed", 5).putExtra("message", "update_car")
                                        );
                                    }
                                    finish();
                                } else {
                                    // The server's "message" is shown and the screen stays open,
                                    // so the user can change the prices and save again.
                                    Toast.makeText(mActivity, data.getString("message"),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(mActivity, "JSON Exception", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // Runs on every parsed branch, including after finish(), which only
                            // schedules the teardown.
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    // Only a timeout gets a toast; other failures just close the dialog and print
                    // the stack trace.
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
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                    params.put("car_id", vehicleId);
                    params.put("step", "5");
                    // enable_custom_price is always sent as "0" or "1". The three trimmed prices
                    // are added only when it is "1", using the field text as it stands at send
                    // time.
                    params.put("enable_custom_price", String.valueOf(customPrice));
                    if (customPrice == 1) {
                        params.put("custom_price", etPriceDay.getText().toString().trim());
                        params.put("custom_price_week", etPriceWeek.getText().toString().trim());
                        params.put("custom_price_month", etPriceMonth.getText().toString().trim());
                    }
                    Log.i(TAG, "getParams: " + params);
                    return params;
                }
            };
            // 30 s timeout with zero retries, so this updating POST is never resent automatically.
            // The policy is set before queueing, as a dispatcher thread may take the request at once.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.TIME_OUT,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            // Queued on the application's shared Volley queue. The reply is handled in the
            // listeners above.
            CymeDorApplication.getInstance().addToRequestQueue(request);
        } else {
            // Offline, nothing is checked or sent; the no-connection dialog is shown instead.
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }
}
