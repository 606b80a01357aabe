/*
 * Shows the signed-in user's rentals as a paged list that fills ten rows at a time from the rccApi
 * rentACar call, which is sent the session's user id and token, the page size and the page number.
 * getMyRentalsData is the single loader: page 1 replaces myRentList and later pages append to it.
 * pageNumber and the loading flag are shared by the scroll listener and the request callbacks, and
 * together they decide when the next page may be asked for. Page 1 is loaded on view creation,
 * resume, becoming visible, pull-to-refresh and a broadcast whose message is new_booking, while
 * other broadcasts patch single rows in place without a reload.
 */
package co.cymedor.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.cymedor.Activity.MyRentalActivity;
import co.cymedor.Adapter.RentACarAdapter;
import co.cymedor.R;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.RentACarResponse;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RentACarFragment extends Fragment {

    private static final String TAG = RentACarFragment.class.getSimpleName();
    private ListView lvMyRentals;

    /**
     * Backing list handed to the adapter by reference; every load and receiver update mutates it
     * in place and then calls notifyDataSetChanged, and being final it is never reassigned.
     */
    private final List<RentACarResponse.Result> myRentList = new ArrayList<>();
    private Activity mActivity;

    private RentACarAdapter adapter;
    private View progress;

    private SessionManager sessionManager;
    /**
     * Holds only the subscription of the latest request, because each call to getMyRentalsData
     * overwrites it, so onDestroy can cancel just that one.
     */
    private Subscription rentalSubs;
    /**
     * Page size sent as per_page and also the end-of-data test: a page with fewer rows than this
     * is taken as the last one.
     */
    private final int dataPerPage = 10;
    private RccApi rccApi = RccApiService.createService();
    /**
     * Gate for scroll paging: true while a page is in flight or after the last page arrived, and
     * set false only after a full page or a failed later page, so onScroll asks for more only when
     * it is false.
     */
    private boolean loading;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int pageNumber = 1;
    /**
     * Set at the end of onViewCreated so setUserVisibleHint, which can run before the views exist,
     * does not call the loader while swipeRefreshLayout is still null.
     */
    private boolean attached = false;
    //single receiver instance so it can be unregistered later
    private BroadcastReceiver receiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts, the footer inflater, the adapter and network checks; the cast assumes
        // the host context is an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //shown again: reload from the first page
        if (attached && isVisibleToUser) {
            pageNumber = 1;
            getMyRentalsData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts true so no scroll can ask for page 2 before the first page has come back full and
        // cleared it.
        loading = true;
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        lvMyRentals = view.findViewById(R.id.lv_notification);
        ScrollView empty = view.findViewById(android.R.id.empty);
        TextView tvNoBooking = view.findViewById(R.id.tv_text);
        // Progress footer shown while a later page loads; it is inflated without a parent so it
        // can be added to and removed from the list more than once.
        progress = mActivity.getLayoutInflater().inflate(R.layout.listfooter, null, false);
        sessionManager = new SessionManager(getActivity());
        initializeListener();

        //set adapter for my rental list
        adapter = new RentACarAdapter(mActivity, myRentList);
        adapter.setShowSubTitle(false);
        lvMyRentals.setAdapter(adapter);
        tvNoBooking.setText(R.string.no_booking);
        lvMyRentals.setEmptyView(empty);

        //register for broadcast manager, once per fragment (it is unregistered only on destroy)
        if (receiver == null) {
            // One receiver listens for two actions, but onReceive branches on the message extra,
            // not on the action.
            receiver = messageReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                    new IntentFilter("new_booking"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                    new IntentFilter("message_read"));
        }

        //load first page once the layout is ready
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Deferred to the message queue so the first load, and its setRefreshing(true),
                // runs after the refresh layout has been laid out.
                getMyRentalsData();
            }
        });
        attached = true;
    }

    private void initializeListener() {

        //swipe refresh layout listener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //clear all old data when refresh
                myRentList.clear();
                //notify adapter for refresh
                adapter.notifyDataSetChanged();
                //start page from 1
                pageNumber = 1;
                //load new data
                getMyRentalsData();
            }
        });

        //listview scroll listener
        lvMyRentals.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //condition for swipe refresh layout enabled or disabled
                int topRowVerticalPosition = 0;
                if (lvMyRentals != null && lvMyRentals.getChildCount() != 0)
                    topRowVerticalPosition = lvMyRentals.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only when the list is empty or its first visible
                // child sits flush at the top (top 0), so a downward swipe mid-list scrolls
                // instead of refreshing.
                swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
            }

            // Fires when the last row, footer included, is on screen; e.g. after two full pages
            // there are 20 rows plus the footer, so totalItemCount is 21, and 5 visible rows
            // starting at 16 sum to 21 and ask for page 3. firstVisibleItem > 0 keeps a list that
            // fits on one screen from paging.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //load next page when the end of the list is reached
                if ((visibleItemCount + firstVisibleItem) == totalItemCount && firstVisibleItem > 0 && !loading) {
                    Log.i(TAG, "onScroll:loading " + loading);
                    //add the footer unless a refresh or a failed page left it attached; it has no data, so it takes no taps
                    if (lvMyRentals.getFooterViewsCount() == 0) {
                        lvMyRentals.addFooterView(progress, null, false);
                    }
                    // The request reads pageNumber when it is built, so it has to be advanced
                    // before getMyRentalsData is called.
                    pageNumber++;
                    Log.i(TAG, "here");
                    //set before the call, whose offline branch clears it again
                    loading = true;
                    getMyRentalsData();
                }
            }
        });

        lvMyRentals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //open rental details on item click
                RentACarResponse.Result rentACar = (RentACarResponse.Result)
                        adapterView.getItemAtPosition(i);
                // The footer was added as not selectable, so taps reach only data rows and the
                // cast to Result holds; the detail screen gets the row's id and title.
                startActivity(new Intent(mActivity, MyRentalActivity.class)
                        .putExtra("booking_id", rentACar.getId())
                        .putExtra("title", rentACar.getTitle()));
            }
        });
    }

    /**
     * Builds the request from pageNumber at call time and shows the spinner only for page 1; every
     * outcome (a good page, a server error flag, a failed call or no network) turns the spinner
     * off again.
     */
    private void getMyRentalsData() {
        //show refresh indicator for the first page
        if (pageNumber == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }

        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            //retrofit call
            HashMap<String, String> par = new HashMap<>();
            // User id and token come from the stored session; page_number starts at 1.
            par.put("user_id", sessionManager.getUserDetail().get("user_id"));
            par.put("per_page", String.valueOf(dataPerPage));
            par.put("page_number", String.valueOf(pageNumber));

            // The call runs on a new thread and its callbacks come back on the main thread, where
            // they can touch the list, the adapter and the views.
            rentalSubs = rccApi.rentACar(sessionManager.getUserDetail().get("user_token"), par)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RentACarResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            //a later page that failed is asked for again at the next scroll to the end
                            if (pageNumber > 1) {
                                // Example: page 3 fails, pageNumber drops back to 2 and loading is
                                // cleared, so the next scroll advances it to 3 again. A failed
                                // page 1 leaves loading as it was.
                                pageNumber--;
                                loading = false;
                            }
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                // Only a 500 status gets a toast; other HTTP codes and other
                                // errors are only printed.
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(RentACarResponse response) {
                            //check no error from server
                            if (!response.isError()) {
                                //page 1 replaces the list (it is asked for on create, resume and visibility)
                                if (pageNumber == 1) myRentList.clear();
                                //add new rental data to list
                                for (RentACarResponse.Result rentACar : response.getResult()) {
                                    myRentList.add(rentACar);
                                }
                                //notify adapter for change
                                adapter.notifyDataSetChanged();
                                //if data less than 10
                                if (response.getResult().size() < dataPerPage) {
                                    // Example: 7 rows come back for page 2; they are shown, the
                                    // footer is removed, and the return skips clearing loading, so
                                    // scrolling no longer pages until a page-1 reload comes back
                                    // full.
                                    swipeRefreshLayout.setRefreshing(false);
                                    lvMyRentals.removeFooterView(progress);
                                    lvMyRentals.requestLayout();
                                    return;
                                }
                                //bool for loading data
                                loading = false;
                            } else {
                                // Server-reported error: its message is shown and loading is not
                                // cleared here, so scroll paging stays stopped until a page-1
                                // reload returns a full page.
                                Toast.makeText(mActivity, response.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
        } else {
            //if no network stop refresh
            swipeRefreshLayout.setRefreshing(false);
            // Same rollback as a failed request, since this page was never asked for.
            if (pageNumber > 1) {
                pageNumber--;
                loading = false;
            }
            NetworkUtils.showNoConnectionDialog(getActivity());
        }
    }

    //broadcast receiver
    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //get broadcast data
                String message = intent.getStringExtra("message");
                int type = -1;
                // Maps the message extra to a branch; any other value leaves type at -1 and
                // nothing changes.
                switch (message) {
                    case "new_booking":
                        type = 1;
                        break;
                    case "all_message_read":
                        type = 2;
                        break;
                    case "notification_of_my_booking":
                        type = 3;
                        break;
                    case "cancelled":
                        type = 0;
                        break;
                }
                if (type == 0) {
                    // Cancelled booking: the first row whose id matches, ignoring case, takes the
                    // message text as its status; with no match the adapter is still refreshed.
                    String id = intent.getStringExtra("id");
                    for (int i = 0; i < myRentList.size(); i++) {
                        if (myRentList.get(i).getId().equalsIgnoreCase(id)) {
                            myRentList.get(i).setStatus(message);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (type == 1) {
                    //a new booking: reload from the first page
                    myRentList.clear();
                    adapter.notifyDataSetChanged();
                    pageNumber = 1;
                    getMyRentalsData();
                } else if (type == 2) {
                    String id = intent.getStringExtra("id");
                    for (int i = 0; i < myRentList.size(); i++) {
                        if (myRentList.get(i).getId().equalsIgnoreCase(id)) {
                            myRentList.get(i).setTotalUnreadMessages(0);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (type == 3) {
                    //update existing booking or add new booking in list
                    String myRentalData = intent.getStringExtra("my_rental_data");
                    // The pushed booking arrives as JSON and is parsed into the same Result type
                    // the list holds.
                    RentACarResponse.Result rentACarData = new Gson().fromJson(
                            myRentalData, RentACarResponse.Result.class);

                    boolean found = false;

                    for (int i = 0; i < myRentList.size(); i++) {
                        if (myRentList.get(i).getId().equalsIgnoreCase(rentACarData.getId())) {
                            myRentList.get(i).setStatus(rentACarData.getStatus());
                            myRentList.get(i).setTotalUnreadMessages(rentACarData.getTotalUnreadMessages());
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // An unknown booking goes to the top of the list; a known one keeps its
                        // position and takes only the status and unread count.
                        myRentList.add(0, rentACarData);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        
        // Cancels the latest request so its callbacks do not touch the views after the fragment is
        // destroyed.
        if (rentalSubs != null && !rentalSubs.isUnsubscribed()){
            rentalSubs.unsubscribe();
        }

        //unregister for broadcast
        if (receiver != null) {
            // One unregister call removes the receiver from both actions it was registered for.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //reload data on resume, from the first page
        lvMyRentals.requestLayout();
        // Also runs right after the first onViewCreated, so a fresh view asks for page 1 both from
        // the posted runnable and from here.
        pageNumber = 1;
        getMyRentalsData();
    }
}
