/*
 * Shows a list of further cars bookable for the session's pickup and return times, and lets the
 * user finish to a thank-you screen. onCreate wires the list and the Done button, starts a
 * one-second location poll through setupTimer, reads both times from SessionManager and then calls
 * getVehicles. getVehicles sends the times to the server and turns each returned item into a
 * VehicleSearchModel row in two lists; carList feeds the adapter. The latitude and longitude
 * written by the poll reach only the duplicate list, and only as they stand when the response is
 * processed.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.cymedor.Adapter.SelectMoreAdapter;
import co.cymedor.R;
import co.cymedor.Utils.GPSTracker;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.VehicleSearchModel;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.MoreCarsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class ActivityAddMoreVehicle extends AppCompatActivity {


    private Activity mActivity;
    private Context mContext;
    private SessionManager sessionManager;

    private RecyclerView rvMoreVehicle;
    private TextView tvDone;
    private SelectMoreAdapter adapter;
    /**
     * Rows shown by SelectMoreAdapter; a successful response appends to it, and nothing here
     * clears it.
     */
    private List<VehicleSearchModel> carList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Stays 0 until the location poll gets a fix; the poll reads 0 in either coordinate as no fix
     * yet.
     */
    private double longitude;
    private RccApi rccApi = RccApiService.createService();
    /**
     * The "0" defaults are replaced from SessionManager in onCreate before getVehicles sends them
     * as from_date and to_date.
     */
    private String pickupTime = "0";
    private String returnTime = "0";
    private double latitude;
    /**
     * Holds the same rows as carList in the same order. The only difference is the two values
     * after the model year: 0.0 and 0.0 in carList, the polled latitude and longitude here.
     */
    private List<VehicleSearchModel> duplicate = new ArrayList<>();
    private Subscription carSearchSubs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = getBaseContext();
        setContentView(R.layout.layout_select_more);

        tvDone = findViewById(R.id.tv_done);
        rvMoreVehicle = findViewById(R.id.rv_morevehicle);
        sessionManager = new SessionManager(mContext);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvMoreVehicle.setLayoutManager(mLayoutManager);
        rvMoreVehicle.setItemAnimator(new DefaultItemAnimator());

        // The poll runs asynchronously, so the response handled in getVehicles may still see 0 for
        // both coordinates.
        setupTimer();

        pickupTime = sessionManager.getPickupTime();

        returnTime = sessionManager.getReturnTime();


        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes from=more to the thank-you screen, and finish() removes this screen so
                // Back does not return to it.
                startActivity(new Intent(ActivityAddMoreVehicle.this, ActivityThankYou.class)
                        .putExtra("from", "more"));
                finish();
            }
        });

        getVehicles();

    }

    /**
     * Waits one second, then reads a location on the UI thread. If either coordinate is still 0 it
     * schedules itself again, so polling repeats about once a second until both are nonzero. For
     * example, a first tick gives 0,0 and reschedules, and a later tick gives 12.5,41.2 and stops.
     * If canGetLocation returns false, no further tick is scheduled.
     */
    private void setupTimer() {
        Observable
                .timer(1, TimeUnit.SECONDS)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long args) {
                        // In RxJava 1, Observable.timer emits on the computation scheduler, so
                        // GPSTracker creation and the field writes are moved onto the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                GPSTracker mGPSTracker = new GPSTracker(ActivityAddMoreVehicle.this);
                                if (mGPSTracker.canGetLocation()) {
                                    latitude = mGPSTracker.getLatitude();
                                    longitude = mGPSTracker.getLongitude();
                                    // Retry until a real fix is available
                                    if (longitude == 0 || latitude == 0) {
                                        setupTimer();
                                    }
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Shows a non-cancelable loader, then requests the cars. If the dialog cannot be shown, the
     * error is printed and the request still goes ahead.
     */
    private void getVehicles() {
        try {
            progressDialog = ProgressDialog.show(mActivity, "", "Loading in...", true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }

        // Without a network connection no request is made: the loader closes and the user is
        // asked to connect.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // The lang header is always sent; access-token is added only for a logged-in user.
            Map<String, String> headerParams = new HashMap<String, String>();
            headerParams.put("lang", sessionManager.getLanguage());

            if (sessionManager.isLoggedIn()) {
                HashMap<String, String> user = sessionManager.getUserDetail();
                headerParams.put("access-token", user.get("user_token"));
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("from_date", pickupTime);
            params.put("to_date", returnTime);

            Call<MoreCarsResponse> call = rccApi.getMoreCars(headerParams, params);

            call.enqueue(new Callback<MoreCarsResponse>() {
                @Override
                public void onResponse(Call<MoreCarsResponse> call, Response<MoreCarsResponse> response) {
                    // A non-2xx response skips all handling and only closes the loader, with no
                    // message to the user.
                    if (response.isSuccessful()) {

                        if (!response.body().getError()) {
                            List<MoreCarsResponse.Datum> data = response.body().getData();

                            // Each Datum becomes one row in both carList and duplicate; an empty
                            // data list yields an empty adapter.
                            for (MoreCarsResponse.Datum itemData : data) {
                                String vehicleId = String.valueOf(itemData.getId());
                                String carOwnerId = String.valueOf(itemData.getUserId());
                                String carOwnerFName = itemData.getUserFirstName();
                                String carOwnerLName = itemData.getUserLastName();
                                String carOwnerPhoto = itemData.getUserProfilePic();
                                String carMake = itemData.getMakeTitle();
                                String carModel = itemData.getModelTitle();
                                String carMakeYear = String.valueOf(itemData.getYearMade());
                                String carPhoto = itemData.getCarImage();
                                String siteName = itemData.getOverrideNamePic();
                                int instantBooking = itemData.getIsInstantBookingEnabled();

                                Integer carCustom = itemData.getEnableCustomPrice();
                                String carPrice = itemData.getCarEstimatedPrice();

                                // A flag of 1 replaces the estimated price with the custom price.
                                // A missing flag keeps the estimated price.
                                if (carCustom != null && carCustom == 1) {
                                    carPrice = itemData.getCustomPrice();
                                }

                                // These owner coordinates go into both lists unchanged.
                                double ownerLat = itemData.getLocLat();
                                double ownerLong = itemData.getLocLon();

                                carList.add(new VehicleSearchModel(vehicleId, carOwnerId, carOwnerFName, carOwnerLName, carOwnerPhoto, carPhoto, carMake,
                                        carModel, carMakeYear, 0.0, 0.0, ownerLat, ownerLong, carPrice, instantBooking, siteName));

                                duplicate.add(new VehicleSearchModel(vehicleId, carOwnerId, carOwnerFName, carOwnerLName, carOwnerPhoto, carPhoto, carMake,
                                        carModel, carMakeYear, latitude, longitude, ownerLat, ownerLong, carPrice, instantBooking, siteName));
                            }

                            // A new adapter is built after the loop and set on the list, so the
                            // whole carList is bound at once.
                            adapter = new SelectMoreAdapter(mActivity, carList);
                            rvMoreVehicle.setAdapter(adapter);

                        } else {
                            Toast.makeText(mActivity, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Reached for every response, successful or not, so the loader closes in each
                    // case.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<MoreCarsResponse> call, Throwable t) {
                    // On a transport failure the stack trace is printed and the loader closed; the
                    // user gets no message.
                    t.printStackTrace();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });

        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

}
