/*
 * Lets the user choose how often a vehicle is available (every day, weekdays or weekends) and
 * saves that choice as step 4 of the car setup flow. onCreate reads the vehicle id from the
 * launching intent and routes the toolbar buttons and the three option rows to onClick. onClick
 * keeps the chosen value in `available` and switches the tick icons to match. The save button
 * calls sendToBackEnd, which posts the choice with the session's user id and token. On a
 * successful reply it opens ActivityCarPrice for the same vehicle, broadcasts the finished step
 * locally and closes this screen.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCarAvailability extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag for the response and parameter logs below.
     */
    private static final String TAG = ActivityCarAvailability.class.getSimpleName();
    /**
     * Kept as the Context for the Volley callbacks, because inside those anonymous listeners
     * `this` means the listener, not the activity.
     */
    Activity mActivity;
    Toolbar toolbar;
    TextView tvTitle, tvSave;
    /**
     * tvOne to tvFour are image views in the step header, not text views; init hides three of them
     * and gives the fourth a background.
     */
    ImageView ivBack, tvOne, tvTwo, tvThree, tvFour;
    ImageView ivTickOne, ivTickTwo, ivTickThree;
    RelativeLayout rlEveryDay, rlWeekDay, rlWeekEnd;
    ImageView ivEveryDayTick, ivWeekDayTick, ivWeekEndTick;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    /**
     * Read from the "vehicle_id" extra; it is null if the extra is absent. The same value is sent
     * as car_id and passed on to the next screen and the broadcast.
     */
    String vehicleId;
    /**
     * In the shown code it only ever holds "Everyday", "Weekdays" or "Weekends". It starts as
     * "Everyday", so saving without touching a row sends that value.
     */
    String available = "Everyday";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_availability);
        mActivity = this;

        // Must run first: it assigns toolbar, tvTitle, tvSave and the option rows, and every one
        // of them is null until then.
        init();

        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden because tvTitle inside the toolbar layout shows the
        // screen name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tvTitle.setText(getResources().getText(R.string.car_availability));
        // The toolbar's tv_next view is used as the save button on this screen. Its clicks reach
        // onClick under that id.
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(getString(R.string.save));

        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        rlEveryDay.setOnClickListener(this);
        rlWeekDay.setOnClickListener(this);
        rlWeekEnd.setOnClickListener(this);

        vehicleId = getIntent().getStringExtra("vehicle_id");

    }

    /**
     * Finds the toolbar children and the option rows, then sets up the step header: the three tick
     * images are shown, the first three number images are hidden and the fourth gets the
     * R.drawable.four background.
     */
    private void init() {
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);

        rlEveryDay = findViewById(R.id.rl_everyday);
        ivEveryDayTick = findViewById(R.id.iv_everyday_tick);

        rlWeekDay = findViewById(R.id.rl_weekday);
        ivWeekDayTick = findViewById(R.id.iv_week_days_tick);

        rlWeekEnd = findViewById(R.id.rl_weekend);
        ivWeekEndTick = findViewById(R.id.iv_week_ends_tick);

        // The header views are looked up inside the included header, so the search stays within
        // that view's own subtree.
        View headerView = findViewById(R.id.my_car_header);
        ivTickOne = headerView.findViewById(R.id.iv_tick_one);
        ivTickTwo = headerView.findViewById(R.id.iv_tick_two);
        ivTickThree = headerView.findViewById(R.id.iv_tick_three);
        tvOne = headerView.findViewById(R.id.tv_one);
        tvTwo = headerView.findViewById(R.id.tv_two);
        tvThree = headerView.findViewById(R.id.tv_three);
        tvFour = headerView.findViewById(R.id.tv_four);

        ivTickOne.setVisibility(View.VISIBLE);
        ivTickTwo.setVisibility(View.VISIBLE);
        ivTickThree.setVisibility(View.VISIBLE);
        tvOne.setVisibility(View.GONE);
        tvTwo.setVisibility(View.GONE);
        tvThree.setVisibility(View.GONE);
        tvFour.setBackgroundResource(R.drawable.four);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_everyday:
                // Example: tapping Everyday while "Weekdays" is set turns both other ticks off. If
                // "Everyday" is already set, nothing is turned off and only the Everyday tick is
                // set on again.
                if (available != null && (available.equalsIgnoreCase("Weekdays")
                        || available.equalsIgnoreCase("Weekends"))) {
                    ivWeekDayTick.setImageResource(R.drawable.tick_off);
                    ivWeekEndTick.setImageResource(R.drawable.tick_off);
                }

                // The stored spelling matters, because this exact string is sent as
                // availability_type.
                available = "Everyday";
                ivEveryDayTick.setImageResource(R.drawable.tick_on);
                break;
            case R.id.rl_weekday:
                if (available != null && (available.equalsIgnoreCase("Everyday")
                        || available.equalsIgnoreCase("Weekends"))) {
                    ivEveryDayTick.setImageResource(R.drawable.tick_off);
                    ivWeekEndTick.setImageResource(R.drawable.tick_off);
                }

                available = "Weekdays";
                ivWeekDayTick.setImageResource(R.drawable.tick_on);
                break;
            case R.id.rl_weekend:
                if (available != null && (available.equalsIgnoreCase("Everyday")
                        || available.equalsIgnoreCase("Weekdays"))) {
                    ivEveryDayTick.setImageResource(R.drawable.tick_off);
                    ivWeekDayTick.setImageResource(R.drawable.tick_off);
                }

                available = "Weekends";
                ivWeekEndTick.setImageResource(R.drawable.tick_on);
                break;
            // tv_next is the id of tvSave, so this is the save tap.
            case R.id.tv_next:
                sendToBackEnd();
                break;
        }
    }

    private void sendToBackEnd() {
        // The dialog is indeterminate and not cancelable, so it blocks further taps until one of
        // the branches below dismisses it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        boolean check = NetworkUtils.isNetworkAvailable(mActivity);
        if (available != null && check) {
            StringRequest request = new StringRequest(Request.Method.POST, Constants.VEHICLE_UPDATE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "onResponse: " + response);
                            try {
                                JSONObject data = new JSONObject(response);
                                // A false "error" means the update was stored. A missing "error"
                                // key throws JSONException, which the catch below turns into a
                                // toast.
                                if (!data.getBoolean("error")) {
                                    startActivity(new Intent(mActivity, ActivityCarPrice.class)
                                            .putExtra("vehicle_id", vehicleId));
                                    // Tells local listeners that step 4 is done for this vehicle,
                                    // with "update_car" as the message.
                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
                                            new Intent("new_car_added").putExtra("vehicle_id", vehicleId)
                                                    .putExtra("step_completed", 4).putExtra("message", "update_car")
                                    );
                                    // The next screen is started before this one finishes, so the
                                    // user moves straight on and returning from it does not show
                                    // this screen again.
                                    finish();
                                } else {
                                    Toast.makeText(mActivity, data.getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(mActivity, "JSON Exception", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // Runs after every parsed branch, including the one that calls
                            // finish(). finish() only schedules the teardown, so the dialog is
                            // still there to dismiss.
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    error.printStackTrace();
                    // Only a timeout gets a toast; any other failure just closes the dialog and
                    // prints the stack trace.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(mActivity, "Server error!",Toast.LENGTH_LONG).show();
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
                    params.put("step", "4");
                    params.put("availability_type", available);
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
            progressDialog.dismiss();
            // The first branch is taken when both no choice and no network apply, so the selection
            // toast wins over the no-connection dialog.
            if (available == null) {
                Toast.makeText(mActivity, R.string.select_car_availability,
                        Toast.LENGTH_SHORT).show();
            } else if (!check) {
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        }
    }
}
