/*
 * Edits whether a car offers delivery and at what fee. On create it posts the vehicle id from the
 * "vehicle_id" extra to the vehicle detail endpoint and reads the first car's delivery_fee and
 * offers_delivery into the fee text and the deliveryOffer flag. The toggle row flips that flag
 * between 0 and 1 and shows or hides the fee row. Tapping the fee row opens ActivityDeliveryFee
 * with request code 100, and its result fills the fee text. Save posts the flag, plus the fee when
 * delivery is on, to the update endpoint and closes the screen once the server reports no error.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDelivery extends AppCompatActivity implements View.OnClickListener {

    Activity mActivity;
    Toolbar toolbar;
    ImageView ivBack,ivTick;
    SessionManager sessionManager;
    ProgressDialog progressDialog;
    TextView tvTitle, tvSave,tvFee;
    /**
     * Delivery flag as the server encodes it: 1 means delivery is offered and 0 means it is not.
     * It stays 0 until the detail reply arrives.
     */
    int deliveryOffer;
    String vehicleId;
    RelativeLayout rlDeliveryOffer;
    boolean myCarEdit,retryCount;
    LinearLayout llFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
        mActivity = this;
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.delivery));
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(getString(R.string.save));
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        rlDeliveryOffer.setOnClickListener(this);
        llFee.setOnClickListener(this);
        vehicleId = getIntent().getStringExtra("vehicle_id");
        getCarDeliveryOption();
    }
    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);
        rlDeliveryOffer = findViewById(R.id.rl_delivery_offer);
        ivTick = findViewById(R.id.iv_tick_on_off);
        llFee = findViewById(R.id.ll_fee);
        tvFee = findViewById(R.id.tv_fee);
        sessionManager = new SessionManager(mActivity);
    }

    /**
     * Both requests in this class send the session user token as an access-token header and post
     * form parameters. Their loading dialog cannot be cancelled, and each response, error and
     * offline branch closes it.
     */
    public void getCarDeliveryOption() {
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    Constants.VEHICLE_DETAIL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jResponse = new JSONObject(response);
                        // Only the first element of result.car is read. A missing key or an empty
                        // array throws JSONException, which is printed and leaves the screen at
                        // its layout defaults.
                        if (!jResponse.getBoolean("error")) {
                            JSONObject jResult = jResponse.getJSONObject("result");
                            JSONArray jCar = jResult.getJSONArray("car");
                            String deliveryFee=jCar.getJSONObject(0).getString("delivery_fee");
                            tvFee.setText(deliveryFee);
                            deliveryOffer = jCar.getJSONObject(0).getInt("offers_delivery");
                            // Only the on state is applied here; for 0 the tick and the fee row
                            // keep whatever the layout sets.
                            if (deliveryOffer==1){
                                ivTick.setImageResource(R.drawable.on);
                                llFee.setVisibility(View.VISIBLE);
                            }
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
                    // Only a Volley timeout shows a message; other errors just close the dialog.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Volley asks for headers when it sends the request, so the token is read from
                    // the stored user details at that point.
                    headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", vehicleId);
                    return params;
                }
            };
            CymeDorApplication.getInstance().addToRequestQueue(strRequest);
            // The timeout comes from Constants.TIME_OUT with zero retries, so a slow reply fails
            // once rather than being sent again.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.TIME_OUT,
                    0,            //Retry times
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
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
            case R.id.rl_delivery_offer:
                // Flips the flag. For example, 0 becomes 1, which shows the on tick and the fee
                // row; tapping again gives 0, the off tick, and hides the fee row.
                deliveryOffer = (deliveryOffer == 0) ? 1 : 0;
                ivTick.setImageResource((deliveryOffer == 0) ? R.drawable.off_btn : R.drawable.on);
                llFee.setVisibility((deliveryOffer == 0) ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_fee:
                // The picker opens only while delivery is on. The current fee text goes along so
                // the picker can check the matching option.
                if (deliveryOffer==0){
                    return;
                }
                startActivityForResult(new Intent(mActivity, ActivityDeliveryFee.class)
                        .putExtra("delivery_price",tvFee.getText().toString().trim()),100);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the fee picker (request 100) replaces the fee; leaving the picker
        // with back keeps the old fee.
        if (requestCode==100&&resultCode== Activity.RESULT_OK){
            tvFee.setText(data.getStringExtra("delivery_fee"));
        }
    }
    private void sendToBackEnd() {
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // With delivery on, an empty fee blocks saving before any request is made; this check
            // runs only when the network is up.
            if(deliveryOffer==1 && tvFee.getText().toString().trim().equals("")){
                progressDialog.dismiss();
                Toast.makeText(mActivity, R.string.select_delivery_fee, Toast.LENGTH_SHORT).show();
                return;
            }
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    Constants.VEHICLE_UPDATE_DELIVERY_OPTION, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jResponse = new JSONObject(response);
                        // On success the screen closes. When the server returns an error, the
                        // dialog closes and the user stays here with no message.
                        if (!jResponse.getBoolean("error")) {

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
                    if (error instanceof TimeoutError) {
                        Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // user_id also comes from the stored user details; car_id is the same vehicle
                    // id used to load the detail.
                    params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                    params.put("car_id", vehicleId);
                    params.put("offers_delivery",String.valueOf(deliveryOffer));
                    // delivery_fee is sent only when delivery is on; with 0 the server gets just
                    // the flag, user_id and car_id.
                    if(deliveryOffer==1) {
                        params.put("delivery_fee", tvFee.getText().toString().trim());
                    }
                    return params;
                }
            };
            CymeDorApplication.getInstance().addToRequestQueue(strRequest);
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.TIME_OUT,
                    0,            //Retry times
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            // Offline, the loading dialog is closed and a no-connection dialog is shown instead;
            // nothing is saved.
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

}
