/*
 * Lists one user's vehicles page by page. onCreate reads the user id and name from the intent, the
 * extras that ActivityUserProfile sends, reads the device location and loads page 1.
 * getUserVehicleData sends a search request for that user and page and appends the results to
 * carList, a list the adapter shares. The scroll listener asks for the next page when the last row
 * is visible and loading is false, and each response sets loading again. Tapping a vehicle opens
 * its detail screen only when the list belongs to another user.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.Adapter.UserVehicleAdapter;
import co.cymedor.R;
import co.cymedor.Utils.GPSTracker;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.SearchResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityUserVehicleDetail extends AppCompatActivity {

    private static final String TAG = ActivityUserVehicleDetail.class.getSimpleName();
    private Activity mActivity;
    private ImageView ivBack;
    private TextView tvTitle;
    private Toolbar toolbar;
    private ListView lvUserVehicleList;
    /**
     * Starts true, so scrolling cannot ask for a second page before the first response arrives.
     */
    private boolean loading = true;
    private SessionManager sessionManager;
    private ProgressDialog progressDialog;
    private RccApi rccApi = RccApiService.createService();
    private Subscription myCarSubs;
    private String userName, userId;
    private UserVehicleAdapter adapter;
    /**
     * The adapter shares this list; pages are only appended and never cleared here.
     */
    private List<SearchResponse.Result> carList = new ArrayList<>();
    /**
     * Pages count from 1; the scroll listener raises this before each further request.
     */
    private int pageNumber = 1;
    /**
     * Sent as "per_page" with each request.
     */
    private int dataPerPage = 10;
    private double latitude, longitude;
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vehicle_detail);
        mActivity = this;

        init();
        initListener();

        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("user_name");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(userName);

        // The adapter holds the same list instance, so notifyDataSetChanged is enough to show
        // appended vehicles.
        adapter = new UserVehicleAdapter(mActivity, carList);
        lvUserVehicleList.setAdapter(adapter);

        /*get location*/
        final GPSTracker gps = new GPSTracker(mActivity);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            // Coordinates of exactly 0,0 are treated as no location fix yet.
            if (latitude == 0 && longitude == 0) {
                Toast.makeText(mActivity, R.string.get_current_location, Toast.LENGTH_SHORT).show();
            }
            Log.i(TAG, "checkLocationServices: " + latitude);
        } else {
            // can't get location
            Toast.makeText(mActivity, R.string.enable_location, Toast.LENGTH_SHORT).show();
        }

        getUserVehicleData();
    }

    private void init() {
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        lvUserVehicleList = findViewById(R.id.lv_user_vehicle_detail);
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.listfooter, null, false);
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lvUserVehicleList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // E.g. first 5, visible 5, total 10 means the last row is on screen;
                // firstVisibleItem > 0 ignores a list that fits on screen unscrolled.
                if ((visibleItemCount + firstVisibleItem == totalItemCount) && firstVisibleItem > 0) {
                    if (!loading) {
                        Log.i(TAG, "onScroll: " + loading);
                        pageNumber = pageNumber + 1;
                        getUserVehicleData();
                        // Set after the call, but the response arrives later on the main thread,
                        // so the value set in onNext is the one that stays.
                        loading = true;
                    }
                }
            }
        });

        lvUserVehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are ignored on the user's own vehicles and when the session has no user id.
                if (sessionManager.getUserDetail().get("user_id") != null &&
                        !sessionManager.getUserDetail().get("user_id").equalsIgnoreCase(userId)) {

                    SearchResponse.Result item = (SearchResponse.Result)
                            adapterView.getItemAtPosition(i);
                    String makeModel = item.getMakeTitle() + " " + item.getModelTitle();
                    /*get distance*/
                    TextView tvDistance = view.findViewById(R.id.tv_distance);
                    String distance = tvDistance.getText().toString().trim();
                    // Keeps the text before the first space, e.g. "3.2 km" gives "3.2"; the text
                    // must contain a space, or substring throws.
                    distance = distance.substring(0, distance.indexOf(" "));
                    startActivity(new Intent(mActivity, ActivityVehicleDetail.class)
                            .putExtra("vehicle_id", String.valueOf(item.getId()))
                            .putExtra("make_model", makeModel)
                            .putExtra("distance", distance));
                }
            }
        });
    }

    /**
     * Each call shows a new dialog and requests the page in pageNumber with dataPerPage entries.
     */
    private void getUserVehicleData() {
        try {
            progressDialog = ProgressDialog.show(mActivity, "", "Loading in...", true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("lang", sessionManager.getLanguage());

        HashMap<String, String> param = new HashMap<>();
        param.put("from_android", "1");
        param.put("user_id", userId);
        param.put("per_page", String.valueOf(dataPerPage));
        param.put("page_number", String.valueOf(pageNumber));

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            myCarSubs = rccApi.getSearch(header, param)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SearchResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // loading stays true after an error, so scrolling requests no further
                            // pages.
                            progressDialog.dismiss();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(SearchResponse response) {
                            // E.g. 10 cars and a page of 10 gives 20 and loading false; an empty
                            // page leaves 10, so loading becomes true and paging stops.
                            int previousSize = carList.size();
                            for (SearchResponse.Result result : response.getResult()) {
                                carList.add(result);
                            }
                            // allow the next page only when this page returned cars
                            loading = carList.size() == previousSize;
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                        }
                    });
        } else {
            // Without a network no request is made and loading keeps its value, so the first page
            // is never followed by another.
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending page request so its callbacks no longer touch the list or the dialog
        // after the screen is destroyed.
        if (myCarSubs != null && !myCarSubs.isUnsubscribed()) {
            myCarSubs.unsubscribe();
        }
        super.onDestroy();
    }
}
