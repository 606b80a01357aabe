/*
 * Shows the signed-in user's listed cars in a pull-to-refresh list and routes each tap to the
 * listing step that car has reached. Cars are fetched through an RxJava request and kept in one
 * ArrayList that is shared by the adapter, the fetch callback and a local broadcast receiver.
 * Every change to that list is followed by notifyDataSetChanged. A full reload starts when the
 * fragment becomes visible to the user, on a swipe, or on a "reload_my_car" broadcast, while other
 * broadcasts edit single entries in place. The receiver and the pending request are both released
 * in onDestroy.
 */
package co.cymedor.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.cymedor.Activity.ActivityAbout;
import co.cymedor.Activity.ActivityCarAvailability;
import co.cymedor.Activity.ActivityCarPrice;
import co.cymedor.Activity.ActivityDetail;
import co.cymedor.Activity.ActivityInstantBooking;
import co.cymedor.Activity.ActivityLocation;
import co.cymedor.Activity.ActivityMobileVerification;
import co.cymedor.Activity.ActivityMyCar;
import co.cymedor.Activity.ActivityVerifyNumber;
import co.cymedor.Activity.UploadImageActivity;
import co.cymedor.Adapter.MyCarAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.SearchResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyCarFragment extends Fragment {

    /**
     * Set in onAttach and used for intents, the adapter, the network check and broadcast
     * registration, including the unregister call in onDestroy.
     */
    private Context mContext;
    private boolean shown;
    private SessionManager sessionManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lvListCar;
    /**
     * Created when the instance is built, so the API client exists before any view callback runs.
     */
    private RccApi rccApi = RccApiService.createService();
    /**
     * Holds the most recent request so onDestroy can cancel it if it is still running.
     */
    private Subscription myCarSubs;
    /**
     * One list object for the fragment's whole life: the adapter is given this reference, so the
     * list is cleared and refilled in place and never replaced.
     */
    private List<SearchResponse.Result> myCarList = new ArrayList<>();
    private MyCarAdapter adapter;
    private LinearLayout llAddCar;
    private BroadcastReceiver receiver;
    private static final String TAG = MyCarFragment.class.getSimpleName();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public MyCarFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page becomes visible a fresh load is scheduled, so switching back to this
        // tab always refetches.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            shown = true;
            // The 100 ms delay gives the view time to be created, because the hint can arrive
            // before onViewCreated has set swipeRefreshLayout.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posting through swipeRefreshLayout runs the fetch after the layout's pending
                    // work, so the setRefreshing(true) call inside the fetch shows the spinner.
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            getListOfVehicle(mContext);
                        }
                    });
                }
            }, 100);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager attaches it.
        return inflater.inflate(R.layout.fragment_car, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before initializeListener, because the listeners are attached to the views
        // and sessionManager that init sets up.
        init(view);
        initializeListener();
        // ListView shows this view whenever the adapter has no rows, for example while a refresh
        // has cleared the list.
        ScrollView emptyView = view.findViewById(android.R.id.empty);
        lvListCar.setEmptyView(emptyView);
        // The adapter reads myCarList directly, which is why later code mutates that list rather
        // than handing the adapter a new one.
        adapter = new MyCarAdapter(mContext, myCarList);
        lvListCar.setAdapter(adapter);
        // Each broadcast on this action carries a "message" extra that picks one of the cases in
        // messageReceiver(). Registered once per fragment, not per view, as it is removed only in
        // onDestroy.
        if (receiver == null) {
            receiver = messageReceiver();
            LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter("new_car_added"));
        }
    }

    private void init(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        lvListCar = view.findViewById(R.id.lv_list_car);
        llAddCar = view.findViewById(R.id.ll_add_car);

        // getListOfVehicle and the add-car button both read user data through this session
        // manager.
        sessionManager = new SessionManager(mContext);
    }

    private void initializeListener() {
        llAddCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileNumber = sessionManager.getMobileNumber();
                // Three routes: a verified number goes straight to ActivityAbout, a stored but
                // unverified number resumes at the code screen, and an empty number starts entry
                // from scratch.
                if (sessionManager.isMobileVerified()) {
                    startActivity(new Intent(mContext, ActivityAbout.class));
                } else if (!mobileNumber.equals("")) {
                    /*last verification was not complete*/
                    startActivity(new Intent(mContext, ActivityMobileVerification.class));
                } else {
                    /*first time verification*/
                    startActivity(new Intent(mContext, ActivityVerifyNumber.class));
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied before the fetch, so the empty view shows until results
                // arrive.
                myCarList.clear();
                adapter.notifyDataSetChanged();
                getListOfVehicle(mContext);
            }
        });
        lvListCar.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // pull-to-refresh is only allowed while the list is scrolled to the top
                int topRowVerticalPosition =
                        (lvListCar == null || lvListCar.getChildCount() == 0) ?
                                0 : lvListCar.getChildAt(0).getTop();
                // The first visible child's top is 0 only when it sits flush with the list's top
                // edge. For example, scrolling 40 px into it gives -40 and disables the swipe. An
                // empty list counts as 0, so refresh stays available. The check runs only when the
                // scroll state changes.
                swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
                Log.d(TAG, "onScrollStateChanged: " + topRowVerticalPosition);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lvListCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter returns the same Result objects stored in myCarList, so this is the
                // live entry.
                SearchResponse.Result result = (SearchResponse.Result) adapterView.getItemAtPosition(i);
                Log.i(TAG, "onItemClick: " + result.getId());
                Log.i(TAG, "status >> " + result.getStatus());
                // The number of completed steps picks the screen for the next step, and each
                // screen gets the id as a String under "vehicle_id". Values outside 1 to 7 do
                // nothing.
                switch (result.getStepCompleted()) {
                    case 1:
                        // we'll go to Location Activity
                        startActivity(new Intent(mContext, ActivityLocation.class).putExtra("vehicle_id", String.valueOf(result.getId())));
                        break;

                    case 2:
                        // we'll go to Detail Activity
                        startActivity(new Intent(mContext, ActivityDetail.class).putExtra("vehicle_id", String.valueOf(result.getId())));
                        break;

                    case 3:
                        startActivity(new Intent(mContext, ActivityCarAvailability.class).putExtra("vehicle_id",
                                String.valueOf(result.getId())));
                        break;

                    case 4:
                        // The price screen also receives the estimated price taken from the list
                        // entry.
                        startActivity(new Intent(mContext, ActivityCarPrice.class)
                                .putExtra("car_estimated_price", result.getCarEstimatedPrice())
                                .putExtra("vehicle_id", String.valueOf(result.getId())));
                        break;

                    case 5:
                        // we'll go to Upload Image Activity
                        startActivity(new Intent(mContext, UploadImageActivity.class)
                                .putExtra("vehicle_id", String.valueOf(result.getId())));
                        break;

                    case 6:
                        // At step 6, status "incomplete" in any letter case opens instant booking
                        // tagged with from=UploadImageActivity. Any other status goes to
                        // ActivityMyCar, the same as step 7.
                        if (result.getStatus().equalsIgnoreCase("incomplete")) {
                            // we'll go to instant booking activity
                            startActivity(new Intent(mContext, ActivityInstantBooking.class).putExtra("vehicle_id",
                                    String.valueOf(result.getId()))
                                    .putExtra("from", "UploadImageActivity"));
                        } else {
                            // we'll go to My Car Activity
                            startActivity(new Intent(mContext, ActivityMyCar.class)
                                    .putExtra("status", result.getStatus())
                                    .putExtra("vehicle_image", result.getCarImage())
                                    .putExtra("vehicle_id", String.valueOf(result.getId())));
                        }

                        break;

                    case 7:
                        // we'll go to My Car Activity
                        startActivity(new Intent(mContext, ActivityMyCar.class)
                                .putExtra("status", result.getStatus())
                                .putExtra("vehicle_image", result.getCarImage())
                                .putExtra("vehicle_id", String.valueOf(result.getId())));
                        break;
                }
            }
        });

    }


    /**
     * Logs an analytics event and turns the spinner on. It then either subscribes to the car list
     * request, or turns the spinner off and shows the no-connection dialog. The request runs on a
     * new thread and its results arrive on the main thread, where they touch the adapter and
     * views.
     */
    private void getListOfVehicle(final Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", sessionManager.getUserDetail().get("user_id"));
        CymeDorApplication.getInstance().mFirebaseAnalytics.logEvent("listing_car_screen", bundle);
        swipeRefreshLayout.setRefreshing(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("from_android", "1");
        params.put("include_status", "all");
        // user_id and user_token are read from the session map on every call, so a changed login
        // is picked up on the next fetch.
        params.put("user_id", sessionManager.getUserDetail().get("user_id"));
        // The spinner is switched on before this check, so both branches have to switch it off.
        if (NetworkUtils.isNetworkAvailable(context)) {
            myCarSubs = rccApi.getMyCar(sessionManager.getUserDetail().get("user_token"), params)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SearchResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only timeouts and HTTP 500 get a toast. Any other error just stops
                            // the spinner and leaves the current list unchanged.
                            swipeRefreshLayout.setRefreshing(false);
                            if ((e instanceof SocketTimeoutException)) {
                                Toast.makeText(context, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if ((e instanceof HttpException)) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(SearchResponse searchResponse) {
                            // The contents are replaced wholesale. Copying into the same list
                            // instance keeps the adapter's reference valid.
                            myCarList.clear();
                            for (SearchResponse.Result result : searchResponse.getResult()) {
                                myCarList.add(result);
                            }
                            adapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
        } else {
            swipeRefreshLayout.setRefreshing(false);
            NetworkUtils.showNoConnectionDialog(context);
        }
    }


    private BroadcastReceiver messageReceiver() {
        // The "message" extra picks the action, and unknown messages are ignored. Vehicle ids are
        // matched by comparing the String form of each entry's id to the extra, ignoring case, and
        // the first match is used.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                switch (message) {
                    case "reload_my_car":
                        getListOfVehicle(context);
                        break;

                    case "update_car":
                        String vehicleId = intent.getStringExtra("vehicle_id");
                        // If the extra is missing, the step defaults to 0.
                        int stepCompleted = intent.getIntExtra("step_completed", 0);
                        for (SearchResponse.Result result : myCarList) {
                            if (String.valueOf(result.getId()).equalsIgnoreCase(vehicleId)) {
                                result.setStepCompleted(stepCompleted);
                                // Step 6 brings a new image and step 7 a new status; other steps
                                // only change the count.
                                if (stepCompleted == 6) {
                                    result.setCarImage(intent.getStringExtra("car_new_image"));
                                }
                                if (stepCompleted == 7) {
                                    result.setStatus(intent.getStringExtra("new_status"));
                                }
                                // refreshList clears myCarList and refetches from the server, so
                                // the in-place edit lasts only until the response arrives. The
                                // break right after it is needed, because continuing this for-each
                                // over the cleared list would throw
                                // ConcurrentModificationException.
                                refreshList();
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;

                    case "change_status":
                        vehicleId = intent.getStringExtra("vehicle_id");
                        for (SearchResponse.Result result : myCarList) {
                            if (String.valueOf(result.getId()).equalsIgnoreCase(vehicleId)) {
                                // The new status travels under the extra key "change_status", the
                                // same name as the message.
                                result.setStatus(intent.getStringExtra("change_status"));
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;

                    case "delete_car":
                        vehicleId = intent.getStringExtra("vehicle_id");
                        for (SearchResponse.Result result : myCarList) {
                            if (String.valueOf(result.getId()).equalsIgnoreCase(vehicleId)) {
                                // Removing inside a for-each is safe only because the loop breaks
                                // at once. If no id matches, nothing changes and the adapter is
                                // not notified.
                                myCarList.remove(result);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;

                    case "car_status":
                        String myCarDetail = intent.getStringExtra("my_car_detail");
                        if (myCarDetail != null) {
                            try {
                                // The detail arrives as a JSON string with "id" and "status". A
                                // missing key throws JSONException, which is logged, and the list
                                // is left unchanged.
                                JSONObject jsonObject = new JSONObject(myCarDetail);
                                vehicleId = jsonObject.getString("id");
                                String status = jsonObject.getString("status");
                                for (SearchResponse.Result result : myCarList) {
                                    if (String.valueOf(result.getId()).equalsIgnoreCase(vehicleId)) {
                                        result.setStatus(status);
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // The receiver is tied to the fragment rather than its view, so it stays registered
            // across view recreation and is removed only here.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        }
        // Cancelling a running request stops its callbacks from touching the views and adapter of
        // a destroyed fragment.
        if (myCarSubs != null && !myCarSubs.isUnsubscribed()) {
            myCarSubs.unsubscribe();
        }
        super.onDestroy();
    }


    /**
     * Does the same as a swipe refresh: it empties the list, notifies the adapter, then refetches.
     * It is also called from the "update_car" broadcast.
     */
    public void refreshList() {
        myCarList.clear();
        adapter.notifyDataSetChanged();
        getListOfVehicle(mContext);
    }
}
