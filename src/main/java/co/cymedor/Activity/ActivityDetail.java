/*
 * Loads a vehicle's description, transmission and feature ids from the server, lets the user edit
 * them, and saves them. onCreate wires the views and calls getCarDesc, whose Volley reply fills
 * the description field, the transmission ticks and featureList. A tap on either transmission row
 * posts that choice at once through the Rx call in sendToServer, which rolls the field and ticks
 * back on failure. Features come back from ActivityType through onActivityResult. Save runs
 * sendToBackEnd, which checks and filters the description and posts it with every feature id; on
 * success the screen closes, first opening the availability step when not in edit mode.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import co.cymedor.Utils.Utils;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.SimpleResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityDetail extends AppCompatActivity implements View.OnClickListener {


    // Begin initializing the field
    private static final String TAG = ActivityDetail.class.getSimpleName();
    /**
     * Set to this in onCreate before init() runs, because init() builds the SessionManager from
     * it; it is also the context for dialogs, toasts and requests.
     */
    Activity mActivity;
    SessionManager sessionManager;
    /**
     * The three network paths share this one field: each shows a new dialog into it, and its
     * callback dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;


    Toolbar toolbar;
    View headerView;
    TextView tvTitle, tvSave, tvFeature;
    LinearLayout llLang;
    EditText etCarDesc;
    ImageView ivBack, ivTickOne, ivTickTwo, tvOne, tvTwo, tvThree;


    //End init the views

    private RelativeLayout rlAutomatic;
    private RelativeLayout rlManual;
    /**
     * Holds the stored gearbox choice: empty until the detail reply arrives, then the server's
     * value, then "Automatic" or "Manual" once a row is tapped. The click handlers and the
     * rollbacks read it to decide which way to flip.
     */
    private String transmission = "";
    ImageView ivAutomaticTick, ivManualTick;


    /**
     * True when the screen is opened with the extra my_car_edit; it hides the step header and,
     * after a save, skips the move to the availability screen.
     */
    boolean myCarEdit;
    /**
     * Ids of the selected features as strings. The detail reply appends to it, the list returned
     * from ActivityType replaces it, and a save posts it as feature_id[i].
     */
    List<String> featureList = new ArrayList<>();
    String vehicleId;
    String carDescription ="";


    private RccApi rccApi = RccApiService.createService();
    /**
     * Latest transmission request; onDestroy unsubscribes it so its callbacks do not touch views
     * or the dialog after the screen is gone.
     */
    private Subscription transmissionSubs ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        mActivity = ActivityDetail.this;

        //method used for initialize the view
        init();
        //setting up the action bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.details));
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(getString(R.string.save));

        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvFeature.setOnClickListener(this);
        rlAutomatic.setOnClickListener(this);
        rlManual.setOnClickListener(this);
        //Hide the lang view
        llLang.setVisibility(View.GONE);

        // Read before getCarDesc runs, because its request params send this id; a missing extra
        // leaves it null.
        vehicleId = getIntent().getStringExtra("vehicle_id");
        myCarEdit = getIntent().getBooleanExtra("my_car_edit", false);


        // Both branches load the saved details; edit mode also hides the step header.
        if (myCarEdit) {
            headerView.setVisibility(View.GONE);
            getCarDesc();
        } else {
            getCarDesc();
        }

        // The cursor stays hidden until the first touch on the field.
        etCarDesc.setCursorVisible(false);
        etCarDesc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                    etCarDesc.setCursorVisible(true);
                    etCarDesc.setSelection(etCarDesc.length());

                // Returning false lets the EditText handle the touch as usual, so focus and the
                // keyboard still work; the listener only shows the cursor and moves it to the end
                // of the text.
                return false;
            }
        });
    }

    /**
     * Looks up the toolbar, step header and form views, and sets the header to show the first two
     * steps ticked and the third with its own drawable. It must run after setContentView, and
     * after mActivity is set, since the SessionManager is built from it.
     */
    private void init() {
        toolbar =  findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);
        headerView = findViewById(R.id.my_car_header);
        ivTickOne = headerView.findViewById(R.id.iv_tick_one);
        ivTickTwo = headerView.findViewById(R.id.iv_tick_two);
        tvOne = headerView.findViewById(R.id.tv_one);
        tvTwo = headerView.findViewById(R.id.tv_two);
        tvThree = headerView.findViewById(R.id.tv_three);
        llLang = findViewById(R.id.ll_lang);
        ivTickOne.setVisibility(View.VISIBLE);
        ivTickTwo.setVisibility(View.VISIBLE);
        tvOne.setVisibility(View.GONE);
        tvTwo.setVisibility(View.GONE);
        tvThree.setBackgroundResource(R.drawable.three);
        tvFeature = findViewById(R.id.tv_features);
        etCarDesc = findViewById(R.id.et_car_desc);
        rlAutomatic = findViewById(R.id.rl_automatic);
        rlManual = findViewById(R.id.rl_manual);
        ivManualTick = findViewById(R.id.iv_manual_tick);
        ivAutomaticTick = findViewById(R.id.iv_automatic_tick);
        sessionManager = new SessionManager(mActivity);
    }

    //method used for get already car description through api and show it
    public void  getCarDesc() {
        // The dialog is modal and cannot be cancelled, so the screen waits until the reply or
        // error listener dismisses it; offline, it is dismissed at once and the no-connection
        // dialog is shown.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.VEHICLE_DETAIL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.i(TAG, "onResponse: " + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // An error flag of true leaves the fields as they are; only the
                                // dialog is closed below.
                                if (!jsonObject.getBoolean("error")) {
                                    JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                                    JSONArray jsonArray = jsonObjectResult.getJSONArray("car");
                                    // Only the first entry of the car array is read.
                                    String description = jsonArray.getJSONObject(0).getString("description");
                                    etCarDesc.setText(description);

                                    transmission = jsonArray.getJSONObject(0).getString("transmission");

                                    // An empty stored transmission shows Automatic ticked, the
                                    // same as "Automatic"; any other non-empty value, whatever its
                                    // text, ticks Manual.
                                    if (transmission.equals("") ) {
                                        ivAutomaticTick.setImageResource(R.drawable.tick_on);
                                        ivManualTick.setImageResource(R.drawable.tick_off);
                                    } else if(transmission.equalsIgnoreCase("Automatic")){
                                        ivAutomaticTick.setImageResource(R.drawable.tick_on);
                                        ivManualTick.setImageResource(R.drawable.tick_off);
                                    } else {
                                        ivAutomaticTick.setImageResource(R.drawable.tick_off);
                                        ivManualTick.setImageResource(R.drawable.tick_on);
                                    }

                                    // Ids are appended to featureList, not swapped in, and their
                                    // count goes on the features label: three entries give the
                                    // select_features text followed by (3).
                                    JSONArray array = jsonObjectResult.getJSONArray("car_fetures");
                                    for (int i = 0; i < array.length(); i++) {
                                        featureList.add(array.getJSONObject(i).getString("id"));
                                    }
                                    tvFeature.setText(getString(R.string.select_features).concat("(").concat(featureList.size() + "").concat(")"));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Placed after the catch so the dialog closes even when parsing
                            // throws.
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    error.printStackTrace();
                    // Every error closes the dialog, but only a timeout shows a toast; other
                    // failures are only logged.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    final Map<String, String> headers = new HashMap<>();
                    // The session's user token goes in the access-token header; the body carries
                    // only the vehicle id.
                    headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    final Map<String, String> params = new HashMap<>();
                    params.put("id", vehicleId);
                    return params;
                }
            };
            CymeDorApplication.getInstance().addToRequestQueue(stringRequest);
            // Zero retries with Constants.TIME_OUT as the timeout, so a slow server leads straight
            // to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    //method used for handle the on click events
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // tv_next is the toolbar view that onCreate set up as the Save button.
            case R.id.tv_next:
                //calling the method for saving the details
                sendToBackEnd();
                break;
            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_automatic:
                // A tap on the row already chosen does nothing, so no request is sent for an
                // unchanged value.
                if (transmission.equals( "") || transmission.equalsIgnoreCase("Manual")) {
                // The field must be set before sendToServer(), which reads it as the value to
                // send. The ticks are switched at once, before the request, so that a failure
                // (offline at once, else with the reply) can switch them back.
                transmission = "Automatic";
                ivManualTick.setImageResource(R.drawable.tick_off);
                ivAutomaticTick.setImageResource(R.drawable.tick_on);
                //calling the method for send the data to server through api network call
                sendToServer();
                }
                break;

            case R.id.rl_manual:
                if (transmission.equals("") || transmission.equalsIgnoreCase("Automatic")) {
                transmission = "Manual";
                ivAutomaticTick.setImageResource(R.drawable.tick_off);
                ivManualTick.setImageResource(R.drawable.tick_on);

                //calling the method for send the data to server through api network call
                sendToServer();
                }
                break;
            case R.id.tv_features:
                // Opens the selection screen with the current ids; request code 100 must match the
                // check in onActivityResult.
                startActivityForResult(new Intent(mActivity, ActivityType.class).putExtra("value", "feature")
                        .putExtra("list", (Serializable) featureList), 100);

                break;
        }
    }

    //method for transmission time api call
    private void sendToServer() {
        // Token, user id and language are read from the session on each call. The request sends
        // them with the vehicle id and the transmission field that the click handler has already
        // set.
        String auth_token = sessionManager.getUserDetail().get("user_token");
        String user_id = sessionManager.getUserDetail().get("user_id");
        String lang = sessionManager.getLanguage();
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            // The call runs on a new thread and delivers on the main thread, since the callbacks
            // change views; the Subscription is kept for onDestroy.
            transmissionSubs = rccApi.setTransmission(auth_token, lang, vehicleId, user_id, transmission)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SimpleResponse>() {
                        @Override
                        public void onCompleted() {
                            // The dialog closes here on success, including for a reply whose error
                            // flag is set, since onNext does not dismiss it.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {

                            progressDialog.dismiss();

                            // Only a timeout or an HTTP 500 gets a toast; every error still
                            // reverts the choice below.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }

                            // On failure the choice goes back to the other option, the one
                            // stored before the tap, with its tick.
                            if (transmission.equalsIgnoreCase("Manual")) {
                                ivManualTick.setImageResource(R.drawable.tick_off);
                                transmission = "Automatic";
                                ivAutomaticTick.setImageResource(R.drawable.tick_on);
                            } else {
                                ivAutomaticTick.setImageResource(R.drawable.tick_off);
                                transmission = "Manual";
                                ivManualTick.setImageResource(R.drawable.tick_on);
                            }
                        }

                        @Override
                        public void onNext(SimpleResponse simpleResponse) {
                            // A reply that arrives but reports an error reverts the choice the
                            // same way onError does. For example, a tap on Manual that the server
                            // refuses leaves Automatic ticked and the field set to "Automatic".
                            if (simpleResponse.isError()) {
                                if (transmission.equalsIgnoreCase("Manual")) {
                                    ivManualTick.setImageResource(R.drawable.tick_off);
                                    transmission = "Automatic";
                                    ivAutomaticTick.setImageResource(R.drawable.tick_on);
                                } else {
                                    ivAutomaticTick.setImageResource(R.drawable.tick_off);
                                    transmission = "Manual";
                                    ivManualTick.setImageResource(R.drawable.tick_on);
                                }
                            }
                        }
                    });

        } else {
            // Offline, no request is made and the choice goes back the same way. The click handler
            // has already swapped the ticks by this point, so they are swapped back.
            if (transmission.equalsIgnoreCase("Manual")) {
                ivManualTick.setImageResource(R.drawable.tick_off);
                transmission = "Automatic";
                ivAutomaticTick.setImageResource(R.drawable.tick_on);
            } else {
                ivAutomaticTick.setImageResource(R.drawable.tick_off);
                transmission = "Manual";
                ivManualTick.setImageResource(R.drawable.tick_on);
            }
            progressDialog.dismiss();
        }
    }

    //method for handle the on activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the feature picker's result with RESULT_OK is used; a cancelled picker keeps the
        // current list.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            featureList.clear();
            // The returned list replaces featureList, so the count label and any later save use
            // only the ids chosen there.
            featureList = ((List<String>) data.getSerializableExtra("feature_list"));
            tvFeature.setText(getString(R.string.select_features).concat("(").concat(featureList.size() + "").concat(")"));
        }
    }

    /**
     * Validates the description, then posts the description and features as step 3 of the car;
     * each failed check shows its own message and sends nothing.
     */
    private void sendToBackEnd(){
        carDescription = etCarDesc.getText().toString().trim();
        // A description that is empty or only whitespace, after the trim, stops here with an error
        // on the field.
        if (carDescription.equalsIgnoreCase("") || carDescription.equalsIgnoreCase("")) {
            etCarDesc.setError(getString(R.string.enter_car_description));
        } else {
            // Filtering can leave nothing, or a single space, when the text held only disallowed
            // content; then the field is cleared and a toast explains why.
            carDescription = Utils.getFilterBioText(carDescription);
            if (carDescription.equalsIgnoreCase(" ") || carDescription.isEmpty()) {
                etCarDesc.setText("");
                Toast.makeText(mActivity, getResources().getString(R.string.phone_no_email_not_allowed), Toast.LENGTH_SHORT).show();
            } else {

                progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
                // A save needs at least one feature; with none, the dialog just shown is closed
                // and a toast asks for features.
                if (featureList.size() == 0 || etCarDesc.getText().toString().trim().equals("")) {
                    progressDialog.dismiss();
                    if (featureList.size() == 0) {
                        Toast.makeText(mActivity, R.string.select_features, Toast.LENGTH_SHORT).show();
                    } else if(etCarDesc.getText().toString().equals("")) {
                        etCarDesc.setError(getString(R.string.enter_car_description));
                    }
                } else if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.VEHICLE_UPDATE,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.i(TAG, "onResponse: " + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // If the reply's error flag is true, the screen stays open
                                        // and only the dialog closes.
                                        if (!jsonObject.getBoolean("error")) {
                                            // For a new car the flow moves on to the availability
                                            // screen and broadcasts new_car_added with
                                            // step_completed 3; in edit mode the screen just
                                            // closes.
                                            if (!myCarEdit) {
                                                startActivity(new Intent(mActivity, ActivityCarAvailability.class)
                                                        .putExtra("vehicle_id", vehicleId));
                                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_car_added")
                                                        .putExtra("vehicle_id", vehicleId).putExtra("step_completed", 3).putExtra("message", "update_car"));
                                            }
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    progressDialog.dismiss();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressDialog.dismiss();
                                    error.printStackTrace();
                                    // Unlike the detail load, every save error shows a toast.
                                    Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            final Map<String, String> headers = new HashMap<>();
                            headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                            params.put("car_id", vehicleId);
                            params.put("step", "3");
                            // The filtered carDescription is posted, without phone numbers or emails.
                            params.put("description", carDescription);
                            // Each id goes in its own indexed key: ids 4 and 9 give
                            // feature_id[0]=4 and feature_id[1]=9.
                            for (int i = 0; i < featureList.size(); i++) {
                                params.put("feature_id[" + i + "]", featureList.get(i));
                            }
                            Log.i(TAG, "getParams: " + params);
                            return params;
                        }
                    };
                    // Zero retries, so a timeout goes straight to the error listener.
                    postRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT,
                            0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    CymeDorApplication.getInstance().addToRequestQueue(postRequest);

                } else {
                    progressDialog.dismiss();
                    NetworkUtils.showNoConnectionDialog(mActivity);
                }
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending transmission request so its callbacks do not run on a destroyed screen.
        if (transmissionSubs != null && !transmissionSubs.isUnsubscribed()) {
            transmissionSubs.unsubscribe();
        }
    }
}
