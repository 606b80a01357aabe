/*
 * Shows one of the owner's cars and opens an edit screen for each row, passing along the car id
 * from the launching intent. The intent's "status" extra sets the listing switch and whether the
 * resubmit link shows. The switch changes the icon and the status field before the server answers,
 * then posts the new status with Volley; undoStatus reverses both when that post fails. Delete and
 * resubmit go through Retrofit with RxJava, deliver on the main thread and close the screen on
 * success. Deletes and status changes are sent on the local "new_car_added" broadcast, which this
 * screen also listens to.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.InstantResponse;
import co.cymedor.retrofit.model.ResubmitResponse;
import co.cymedor.retrofit.model.SimpleResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityMyCar extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ActivityMyCar.class.getSimpleName();

    private LinearLayout llInstantBooking;

    private ImageView ivVehicleImage;

    private ProgressBar progressBar;

    private RelativeLayout rlListed;

    private ImageView ivListed;

    private Activity mActivity;

    private ImageView ivBack;

    private TextView tvTitle;

    private TextView tvResubmit;

    private Toolbar toolbar;

    private LinearLayout llCalendar;
    private LinearLayout llPhotos;
    private LinearLayout llDetails;
    private LinearLayout llLocation;
    private LinearLayout llDelivery;
    private LinearLayout llPrice;
    private LinearLayout llMileage;

    private String vehicleId;

    private SessionManager sessionManager;

    private TextView tvDelete;
    private ProgressDialog progressDialog;
    /**
     * Shared client used by deleteCar; resubmitCar builds its own local client instead.
     */
    private RccApi rccApi = RccApiService.createService();
    /**
     * Holds the subscription of the delete request started in deleteCar.
     */
    private Subscription deleteSubs;
    private Subscription resubmitSubs;
    private TextView tvInstantBooking;

    // Kept so the same instance can be unregistered in onDestroy
    private BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs right after setContentView because every line below reads the view fields it
        // fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        mActivity = this;
        init();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.my_car));


        ivBack.setOnClickListener(this);
        llCalendar.setOnClickListener(this);
        llPhotos.setOnClickListener(this);
        llDetails.setOnClickListener(this);
        llLocation.setOnClickListener(this);
        llDelivery.setOnClickListener(this);
        llPrice.setOnClickListener(this);
        llMileage.setOnClickListener(this);
        rlListed.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvInstantBooking.setOnClickListener(this);

        // Sent with every edit screen and request below, so all of them act on this one car.
        vehicleId = getIntent().getStringExtra("vehicle_id");

        System.out.println("Car-Id>>>" + " " + vehicleId);


        status = getIntent().getStringExtra("status");
        // The launching intent must carry a "status" extra: getStringExtra returns null when it is
        // missing, and this call then throws. "listed" turns the switch on and "rejected" shows
        // the resubmit link; any other value, such as "notlisted" or "pending", keeps the layout's
        // defaults.
        if (status.equalsIgnoreCase("listed")) {
            ivListed.setImageResource(R.drawable.on);
        } else if (status.equalsIgnoreCase("rejected")) {
            tvResubmit.setVisibility(View.VISIBLE);
        }

        String imageUrl = getIntent().getStringExtra("vehicle_image");

        Log.i(TAG, "onCreate: " + imageUrl);

        ImageLoader loader = new ImageLoader(mActivity);

        loader.displayImage(imageUrl, ivVehicleImage, progressBar, 512);

        // The action "new_car_added" is the one deleteCar and changeStatus send, so this screen
        // gets its own broadcasts too; the receiver ignores them because they carry no
        // "my_car_detail" extra.
        receiver = messageReceiver();
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(receiver, new IntentFilter("new_car_added"));


    }

    /**
     * Looks up the views and creates the session manager. The back arrow and title are searched
     * inside the toolbar, not the whole layout. It needs the content view already set, and it must
     * run before onCreate wires the click listeners.
     */
    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvResubmit = findViewById(R.id.tv_resubmit);
        tvInstantBooking = findViewById(R.id.tv_instant_booking);


        ivVehicleImage = findViewById(R.id.iv_vehicle_image);


        progressBar = findViewById(R.id.progressBar);

        llCalendar = findViewById(R.id.ll_calendar);
        llPhotos = findViewById(R.id.ll_photos);
        llDetails = findViewById(R.id.ll_details);
        llLocation = findViewById(R.id.ll_location);
        llDelivery = findViewById(R.id.ll_delivery);
        llPrice = findViewById(R.id.ll_price);
        llMileage = findViewById(R.id.ll_mileage);

        llInstantBooking = findViewById(R.id.ll_instant_book);


        rlListed = findViewById(R.id.rl_enable_listed);
        ivListed = findViewById(R.id.iv_listed);

        // Supplies the user token and user id that every request in this screen sends.
        this.sessionManager = new SessionManager(mActivity);

        tvDelete = findViewById(R.id.tv_delete);

        // The resubmit link gets its listener here, while the other clickable views get theirs in
        // onCreate.
        tvResubmit.setOnClickListener(this);

    }

    /**
     * Current listing state of the car. The click handlers change it before the server answers,
     * changeStatus sends it, and undoStatus reverses it when the change fails.
     */
    private String status;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_instant_booking:
                // The "from" extra tells the instant booking screen it was opened from this one.
                startActivity(new Intent(this, ActivityInstantBooking.class).putExtra("vehicle_id", vehicleId).putExtra("from", "myCar"));
                break;
            case R.id.tv_resubmit:
                resubmitCar();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_calendar:
                startActivity(new Intent(mActivity, ActivityCalendar.class).putExtra("vehicle_id", vehicleId).putExtra("type", "my_car"));
                break;
            case R.id.ll_photos:
                startActivity(new Intent(mActivity, PhotoGalleryActivity.class).putExtra("vehicle_id", vehicleId));
                break;
            case R.id.ll_details:
                startActivity(new Intent(mActivity, ActivityDetail.class).putExtra("vehicle_id", vehicleId).putExtra("my_car_edit", true));
                break;
            case R.id.ll_location:
                startActivity(new Intent(mActivity, ActivityLocation.class).putExtra("vehicle_id", vehicleId).putExtra("my_car_edit", true));
                break;
            case R.id.ll_delivery:
                startActivity(new Intent(mActivity, ActivityDelivery.class).putExtra("vehicle_id", vehicleId));
                break;
            case R.id.ll_price:
                startActivity(new Intent(mActivity, ActivityCarPrice.class).putExtra("vehicle_id", vehicleId).putExtra("my_car_edit", true));
                break;
            case R.id.ll_mileage:
                startActivity(new Intent(mActivity, ActivityMileage.class).putExtra("vehicle_id", vehicleId));
                break;

            // What the switch does depends on the status. "listed" asks for confirmation first.
            // "notlisted" switches on at once. "pending" only explains why the car can't be
            // listed. Any other value, such as "rejected", does nothing. Example: with status
            // "notlisted", a tap sets the icon to on, sets status to "listed", and changeStatus
            // posts status=listed.
            case R.id.rl_enable_listed:
                if (status.equalsIgnoreCase("listed")) {
                    showUnListDialog();
                } else if (status.equalsIgnoreCase("notlisted")) {
                    // The switch icon changes before the server answers; undoStatus switches
                    // it back when the change fails.
                    ivListed.setImageResource(R.drawable.on);

                    // Must be set before changeStatus, because getParams and the success broadcast
                    // both read this field and not a parameter.
                    status = "listed";
                    changeStatus();

                } else if (status.equalsIgnoreCase("pending")) {
                    showAlertDialog();
                }

                break;

            case R.id.tv_delete:
                deleteCar();
                break;
        }
    }

    /**
     * Asks the server to review a rejected car again, sending the token, car id and user id. If
     * the reply's error flag is false, it shows the result text, opens MainActivity and closes
     * this screen. If the flag is true, it shows the same text and stays here.
     */
    private void resubmitCar() {
        RccApi rccApi = RccApiService.createService();
        String userToken = sessionManager.getUserDetail().get("user_token");
        String userId = sessionManager.getUserDetail().get("user_id");

        // The dialog cannot be cancelled by the user, so each callback path that ends the request
        // must dismiss it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        rccApi.resubmitCar(userToken, vehicleId, userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResubmitResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();

                        // Only timeouts and HTTP 500 get a message; any other failure just closes
                        // the dialog silently.
                        if (e instanceof SocketTimeoutException) {
                            Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                        } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onNext(ResubmitResponse s) {
                        if (!s.getError()) {
                            progressDialog.dismiss();
                            Toast.makeText(mActivity, s.getResult(), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(mActivity, MainActivity.class));
                            finish();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(mActivity, s.getResult(), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }


    /**
     * Unlisting happens only after the user confirms. Cancel leaves both the status and the icon
     * as they were.
     */
    private void showUnListDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.unlist_car))
                .setMessage(getString(R.string.unlist_car_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The icon and status change before the request; undoStatus sets both back
                        // if changeStatus fails.
                        ivListed.setImageResource(R.drawable.off_btn);

                        status = "notlisted";
                        changeStatus();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Deletes the car, sending car id and user id in the body and the token separately. On success
     * it broadcasts "new_car_added" with message "delete_car" and the car id so listeners can
     * react, then closes the screen. A reply with the error flag set shows the server message and
     * stays here.
     */
    private void deleteCar() {

        HashMap<String, String> params = new HashMap<>();
        params.put("car_id", vehicleId);
        params.put("user_id", sessionManager.getUserDetail().get("user_id"));

        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        deleteSubs = rccApi.deleteCar(sessionManager.getUserDetail().get("user_token"), params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SimpleResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            Toast.makeText(mActivity, "Time Out!!!", Toast.LENGTH_SHORT).show();
                        } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                            Toast.makeText(mActivity, "Server Error!!!", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onNext(SimpleResponse simpleResponse) {

                        if (!simpleResponse.isError()) {
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_car_added").putExtra("vehicle_id", vehicleId)
                                    .putExtra("message", "delete_car"));
                            finish();
                        } else {
                            Toast.makeText(mActivity, simpleResponse.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        // finish only schedules the teardown, so this dismiss still runs on both
                        // branches before the window goes away.
                        progressDialog.dismiss();

                    }
                });
    }


    /**
     * Shown for a car in "pending" status; it only informs the user and changes nothing.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.cant_list_car))
                .setMessage(getString(R.string.car_under_verification))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .show();

    }

    /**
     * Posts the current status for this car to the status endpoint, with the token in an
     * "access-token" header. Offline, no request is made: the dialog closes, the change is undone
     * and the no-connection dialog shows. A reply with "error" true, or a Volley error, also
     * undoes the change. A reply that is not valid JSON is only printed, so the new status and
     * icon stay.
     */
    private void changeStatus() {

        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            // Volley calls getHeaders and getParams when it sends the request, so they read the
            // status field and the session at that moment.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.VEHICLE_CHANGE_STATUS, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e(TAG, "onResponse: " + jsonObject.toString(2));
                        if (!jsonObject.getBoolean("error")) {

                            // Listeners get the car id, the new status under "change_status" and
                            // the message "change_status".
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_car_added").putExtra("vehicle_id", vehicleId)
                                    .putExtra("change_status", status)
                                    .putExtra("message", "change_status"));

                        } else {
                            // Undone before the toast, so the switch already shows the server's
                            // state when the message appears.
                            undoStatus();
                            Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    undoStatus();
                    Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("access-token", sessionManager.getUserDetail().get("user_token"));

                    Log.e(TAG, "getHeaders: " + headers.keySet());

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    params.put("car_id", vehicleId);
                    params.put("status", status);
                    params.put("user_id", sessionManager.getUserDetail().get("user_id"));

                    Log.e(TAG, "getParams: " + params);

                    return params;
                }
            };

            // 30000 ms timeout, 0 retries and backoff multiplier 1 give one attempt of up to 30
            // seconds. The policy is set before queueing, as a dispatcher thread may take the
            // request at once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, 1));

            // Queued on the application-wide request queue; the listeners run later, on the main
            // thread.
            CymeDorApplication.getInstance().addToRequestQueue(stringRequest);

        } else {
            progressDialog.dismiss();
            undoStatus();

            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * A change the server did not make: the status and the switch go back to what they were.
     */
    private void undoStatus() {
        // Flips between the only two values that callers pass to changeStatus. Example: a failed
        // listing leaves status "listed"; this turns it into "notlisted" and sets the off icon.
        // Any value other than "listed" would become "listed".
        status = status.equals("listed") ? "notlisted" : "listed";
        ivListed.setImageResource(status.equals("listed") ? R.drawable.on : R.drawable.off_btn);
    }

    /**
     * Builds the receiver for "new_car_added". It reads a "my_car_detail" JSON string with "id"
     * and "status" fields. Only the icon is set; the status field is left as is.
     */
    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("my_car_detail");

                if (message != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // getString throws when a key is missing; the catch below then skips the
                        // whole message.
                        String vehicleId = jsonObject.getString("id");
                        String status = jsonObject.getString("status");

                        // ActivityMyCar.this is needed because the local vehicleId hides the
                        // field. Example: detail {"id":"42","status":"Listed"} with this car's id
                        // "42" turns the switch on, since both comparisons ignore case.
                        if (ActivityMyCar.this.vehicleId.equalsIgnoreCase(vehicleId) && status.equalsIgnoreCase("listed")) {
                            ivListed.setImageResource(R.drawable.on);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        if (receiver != null) {
            // The null check covers an onCreate that failed before the receiver was registered.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


    /**
     * Requests instant booking info for this car, sending user id, car id and "without_car_id" "0"
     * in the body, plus the token and language. On a reply without the error flag it updates the
     * instant booking row. On timeout or HTTP 500 it shows a toast. Offline, no request is made.
     */
    private void getInstantInfo() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            HashMap<String, String> params = new HashMap<>();

            String token = sessionManager.getUserDetail().get("user_token");
            String lang = sessionManager.getLanguage();

            params.put("user_id", sessionManager.getUserDetail().get("user_id")); //post parameters
            params.put("car_id", vehicleId);
            params.put("without_car_id", "0");

            // A final local dialog rather than the shared field, so these callbacks close only the
            // dialog this call opened.
            final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true, false);

            RccApiService.createService().getInstantBookingInfo(token, lang, params)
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
                                Toast.makeText(ActivityMyCar.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                Toast.makeText(ActivityMyCar.this, R.string.server_error, Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onNext(InstantResponse response) {

                            System.out.println("Instant info result>>" + response.toString());
                            if (!response.getError()) {
                                if (response.getResult().getIsBlackListed() == 1) {
                                    llInstantBooking.setVisibility(View.GONE);
                                }
                                llInstantBooking.setVisibility(View.VISIBLE);
                            }
                            dialog.dismiss();
                        }
                    });


        } else {
            NetworkUtils.showNoConnectionDialog(getApplicationContext());

        }
    }


    /**
     * One-method callback for a refresh of a car list.
     */
    public interface CarlistListner {
        void refresh();
    }

    CarlistListner mCallback;


}
