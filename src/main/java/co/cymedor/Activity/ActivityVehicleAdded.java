/*
 * Shows the signed-in user's pending car pictures in a three-column grid, fetched once when the
 * screen is created. onCreate binds the views, hides six check marks and wires the close and
 * select-more buttons, then calls getDataFromApi. That method reads the token and user id from
 * SessionManager, runs the request on a new thread and handles the result on the main thread. The
 * resulting Subscription is kept in a field so that onDestroy can cancel a request still in
 * flight. The user leaves for the thank-you screen, the add-more screen, or MainActivity when
 * pressing back.
 */
package co.cymedor.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.cymedor.Adapter.VehicleAddedAdapter;
import co.cymedor.R;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.PendingCarImageModel;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityVehicleAdded extends AppCompatActivity {

    private Context mContext;
    private ImageView mImgVehicle1, mImgVehicle2, mImgVehicle3, mImgVehicle4, mImgVehicle5,mImgVehicle6;
    private ImageView mImgCheck, mImgCheck1, mImgCheck2, mImgCheck3, mImgCheck4, mImgCheck5;
    private TextView tvSelectMore;
    /**
     * Built at field initialisation, so each instance of this screen gets its API client before
     * onCreate runs.
     */
    private RccApi rccApi = RccApiService.createService();
    private Subscription carDetailSubs;
    private SessionManager sessionManager;
    /**
     * Replaced wholesale by the server's list in onNext rather than appended to.
     */
    private List<String> list = new ArrayList<>();
    private VehicleAddedAdapter mAdapter;
    private RecyclerView rvCarList;
    private ImageView imgClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();

        setContentView(R.layout.layout_vehicle_added);
        sessionManager = new SessionManager(this);
        mImgVehicle1 = findViewById(R.id.img_vehicle1);
        mImgVehicle2 = findViewById(R.id.img_vehicle2);
        mImgVehicle3 = findViewById(R.id.img_vehicle3);
        mImgVehicle4 = findViewById(R.id.img_vehicle4);
        mImgVehicle5 = findViewById(R.id.img_vehicle5);
        mImgVehicle6 = findViewById(R.id.img_vehicle6);
        mImgCheck = findViewById(R.id.img_check);
        mImgCheck1 = findViewById(R.id.img_check1);
        mImgCheck2 = findViewById(R.id.img_check2);
        mImgCheck3 = findViewById(R.id.img_check3);
        mImgCheck4 = findViewById(R.id.img_check4);
        mImgCheck5 = findViewById(R.id.img_check5);
        tvSelectMore = findViewById(R.id.tv_selectMore);
        imgClose = findViewById(R.id.img_close);
        rvCarList = findViewById(R.id.rv_carlist);
        // All six check marks start hidden, and nothing in this class shows them again.
        mImgCheck.setVisibility(View.GONE);
        mImgCheck1.setVisibility(View.GONE);
        mImgCheck2.setVisibility(View.GONE);
        mImgCheck3.setVisibility(View.GONE);
        mImgCheck4.setVisibility(View.GONE);
        mImgCheck5.setVisibility(View.GONE);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close moves on to the thank-you screen and finishes this one, so pressing back
                // from there does not return here.
                Intent intent = new Intent(ActivityVehicleAdded.this, ActivityThankYou.class);
                startActivity(intent);
                finish();
            }
        });
        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        rvCarList.setLayoutManager(gridLayoutManager);
        rvCarList.setItemAnimator(new DefaultItemAnimator());


        tvSelectMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityVehicleAdded.this, ActivityAddMoreVehicle.class);
                // CLEAR_TOP with SINGLE_TOP reuses an ActivityAddMoreVehicle already in the task,
                // clearing what sits above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Records in the shared Constants flag that the user chose to select more
                // vehicles, just before this screen closes.
                Constants.ISMORE_SELECT = true;
                finish();
            }
        });
        // The fetch runs on every onCreate, including when a configuration change recreates the
        // activity.
        getDataFromApi();

    }


    private void getDataFromApi() {
        // The dialog is non-cancelable (last argument false), so it blocks the screen until one of
        // three paths dismisses it: onError, onNext, or the no-network branch.
        final ProgressDialog progressDialog = ProgressDialog.show(ActivityVehicleAdded.this, "", ActivityVehicleAdded.this.getString(R.string.loading), true, false);

        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            // Both values come from the stored session and are passed to the request as-is.
            String token = sessionManager.getUserDetail().get("user_token");
            String userId = sessionManager.getUserDetail().get("user_id");

            // Because results are observed on the main thread, onNext and onError can touch views
            // and show toasts directly.
            carDetailSubs = rccApi
                    .getPendingCarsImage(token, userId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PendingCarImageModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();

                            // A timeout shows its own message; any other failure shows the server
                            // error one.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(ActivityVehicleAdded.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActivityVehicleAdded.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(PendingCarImageModel pendingCarImageModel) {
                            // A true getError means the server rejected the request, and its
                            // message is shown as a long toast instead.
                            if (!pendingCarImageModel.getError()) {

                                // An empty list leaves the RecyclerView without an adapter, so the
                                // grid stays blank and no message appears.
                                if (pendingCarImageModel.getCarPic().size() > 0) {
                                    list = pendingCarImageModel.getCarPic();
                                    // A new adapter is built for each response rather than
                                    // updating an existing one.
                                    mAdapter = new VehicleAddedAdapter(mContext, list);
                                    rvCarList.setAdapter(mAdapter);
                                }

                            } else {
                                Toast.makeText(ActivityVehicleAdded.this, pendingCarImageModel.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Reached on both branches, after the response has been handled.
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            // When offline, no request is made and carDetailSubs stays null, which the null check
            // in onDestroy allows for.
            NetworkUtils.showNoConnectionDialog(ActivityVehicleAdded.this);
        }
    }


    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late callback from reaching the views or dialog of a destroyed
        // activity.
        if (carDetailSubs != null && !carDetailSubs.isUnsubscribed()) {
            carDetailSubs.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and brings MainActivity to the top, clearing any activities
        // above it.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
