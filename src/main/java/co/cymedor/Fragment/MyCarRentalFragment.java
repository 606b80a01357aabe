/*
 * Shows the signed-in user's car rental bookings as a paged list held in myCarRentList, which is
 * handed to the adapter. Every fetch goes through getMyCarRentalsData, which onResume, the
 * visibility hint, pull-to-refresh and scrolling to the end call. pageNumber and loading are
 * shared between the scroll listener and the request callbacks, so scrolling asks for at most one
 * further page while loading is set. Local broadcasts change the status or unread count of listed
 * rows, or add a new booking at the top. Tapping a row opens MyCarRentalActivity for that booking.
 */
package co.cymedor.Fragment;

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

import co.cymedor.Activity.MyCarRentalActivity;
import co.cymedor.Adapter.MyCarRentalAdapter;
import co.cymedor.R;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.MyCarRentalResponse;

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

public class MyCarRentalFragment extends Fragment {

    private static final String TAG = MyCarRentalFragment.class.getSimpleName();
    private MyCarRentalAdapter adapter;
    private ListView lvMyCarRentals;
    private SwipeRefreshLayout swipeToRefresh;
    private boolean shown;
    private RccApi rccApi = RccApiService.createService();
    /**
     * Holds the most recent request so that onDestroy can cancel it if it is still running.
     */
    private Subscription rentalSubs;
    private SessionManager sessionManager;
    /**
     * Passed to the adapter in onViewCreated; every change to it here is followed by
     * notifyDataSetChanged so the list view redraws.
     */
    private List<MyCarRentalResponse.Result> myCarRentList = new ArrayList<>();
    private View progress;
    /**
     * Blocks scroll paging while set; onViewCreated and onScroll set it, and the request callbacks
     * clear it.
     */
    private boolean loading;
    /**
     * One-based page to request next; onScroll raises it before a request, and a later page that
     * fails or finds no network lowers it again.
     */
    private int pageNumber = 1;
    /**
     * A page shorter than this marks the end of the data. With 23 bookings the pages hold 10, 10
     * and 3 rows; the third is short, so the footer goes and loading stays set, and no page 4 is
     * asked for.
     */
    private int dataPerPage = 10;
    private BroadcastReceiver receiver;

    public MyCarRentalFragment() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated (the pager marks its first page visible before adding it) there is
        // nothing to load into; onResume loads then. Shown again, the list reloads from page 1.
        if (isVisibleToUser && swipeToRefresh != null) {
            shown = true;
            pageNumber = 1;
            getMyCarRentalsData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_notification layout; onViewCreated looks up its swipe_refresh and
        // lv_notification views.
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts busy so that onScroll, which also fires on first layout, cannot request page 2
        // before page 1 arrives. Only a full page in onNext, or a later page that fails, clears it.
        loading = true;
        swipeToRefresh = view.findViewById(R.id.swipe_refresh);
        swipeToRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        lvMyCarRentals = view.findViewById(R.id.lv_notification);

        ScrollView emptyView = view.findViewById(android.R.id.empty);
        TextView tvText = view.findViewById(R.id.tv_text);

        // Inflated without a parent so that onScroll can later attach it to the list as a footer.
        progress = getActivity().getLayoutInflater().inflate(R.layout.listfooter, null, false);

        sessionManager = new SessionManager(getActivity());
        // Must run after swipeToRefresh and lvMyCarRentals are found, because it sets listeners on
        // both. The adapter is created afterwards; the listeners read that field only when they
        // fire.
        initializeListener();

        adapter = new MyCarRentalAdapter(getActivity(), myCarRentList);
        lvMyCarRentals.setAdapter(adapter);
        adapter.setShowSubTitle(true);
        tvText.setText(R.string.no_booking);
        // With no rows, the list shows the empty view and its no_booking text instead.
        lvMyCarRentals.setEmptyView(emptyView);


        // The same receiver is registered for both actions. onReceive branches on the "message"
        // extra, not on the action. It is registered once per fragment, not per view, as it is
        // removed only in onDestroy.
        if (receiver == null) {
            receiver = messageReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("new_car_booking"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("message_read"));
        }

    }

    private void initializeListener() {
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rows are emptied at once, so the list shows its empty view until page 1
                // arrives.
                myCarRentList.clear();
                adapter.notifyDataSetChanged();
                pageNumber = 1;
                getMyCarRentalsData();
            }
        });
        lvMyCarRentals.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pull-to-refresh is enabled only when the first visible child sits at the top
                // edge, or when the list has no children, so pulling down mid-list scrolls instead
                // of refreshing.
                int topRowVerticalPosition =
                        (lvMyCarRentals == null || lvMyCarRentals.getChildCount() == 0) ?
                                0 : lvMyCarRentals.getChildAt(0).getTop();
                swipeToRefresh.setEnabled(topRowVerticalPosition == 0);

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i(TAG, "onScroll:loading " + loading);
                // True when the last row is on screen. With firstVisibleItem 5, visibleItemCount 5
                // and totalItemCount 10, 5 + 5 equals 10. firstVisibleItem > 0 keeps a list that
                // fits on one screen from paging.
                if (visibleItemCount + firstVisibleItem == totalItemCount && firstVisibleItem > 0
                        && !loading) {
                    // The footer is added only when it is not attached: a refresh or a failed page
                    // can leave it there. It is a row without data, so it takes no taps.
                    if (lvMyCarRentals.getFooterViewsCount() == 0) {
                        lvMyCarRentals.addFooterView(progress, null, false);
                    }
                    pageNumber++;
                    // Set before the call, whose offline branch clears it again.
                    loading = true;
                    getMyCarRentalsData();
                    Log.i(TAG, "here");
                }
            }
        });
        lvMyCarRentals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer was added as not selectable, so only booking rows reach this cast.
                MyCarRentalResponse.Result item = (MyCarRentalResponse.Result) adapterView.getItemAtPosition(i);
                startActivity(new Intent(getActivity(), MyCarRentalActivity.class).putExtra("booking_id", item.getId()));
            }
        });
    }

    /**
     * Requests page pageNumber of size dataPerPage; page 1 replaces myCarRentList, later pages are
     * appended to it. The refresh spinner is shown only for page 1.
     */
    private void getMyCarRentalsData() {
        if (pageNumber == 1) {
            if (swipeToRefresh != null)
                swipeToRefresh.setRefreshing(true);
        }

        // Offline, no request is made; the branch below undoes any page step.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            HashMap<String, String> bodyMap = new HashMap<>();
            // The user id and token both come from the session's stored user details; the token is
            // sent apart from the body map.
            bodyMap.put("user_id", sessionManager.getUserDetail().get("user_id"));
            bodyMap.put("per_page", String.valueOf(dataPerPage));
            bodyMap.put("page_number", String.valueOf(pageNumber));
            // Runs the call on a new thread and delivers results on the main thread, so the
            // callbacks below can touch views.
            rentalSubs = rccApi.myCarRental(sessionManager.getUserDetail().get("user_token"), bodyMap)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MyCarRentalResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // The spinner stops for every error, even when no toast follows.
                    swipeToRefresh.setRefreshing(false);
                    // A later page that failed is asked for again at the next scroll to the end.
                    if (pageNumber > 1) {
                        pageNumber--;
                        loading = false;
                    }
                    // Only a timeout or an HTTP 500 shows a toast; any other error is only
                    // printed.
                    if (e instanceof SocketTimeoutException) {
                        Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
                    } else {
                        if (e instanceof HttpException) {
                            int code = ((HttpException) e).code();
                            if (code == 500) {
                                Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onNext(MyCarRentalResponse response) {
                    // An error flag in the body shows the server's message, and the list is left
                    // as it was.
                    if (!response.isError()) {
                        // Page 1 replaces the rows: onResume and the visibility hint both load it.
                        if (pageNumber == 1) myCarRentList.clear();
                        for (MyCarRentalResponse.Result result : response.getResult()) {
                            myCarRentList.add(result);
                        }
                        adapter.notifyDataSetChanged();
                        // A short page means there is no more data. The footer is removed and
                        // loading is left set, so scrolling stops paging until a page-1 load
                        // brings a full page.
                        if (response.getResult().size() < dataPerPage) {
                            swipeToRefresh.setRefreshing(false);
                            lvMyCarRentals.removeFooterView(progress);
                        } else {
                            loading = false;
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Reached on both branches, so the spinner stops even when the server reports
                    // an error.
                    swipeToRefresh.setRefreshing(false);


                }
            });
        } else {
            // Offline, the spinner stops and a later page's step is undone, so the next scroll to
            // the end tries it again.
            swipeToRefresh.setRefreshing(false);
            if (pageNumber > 1) {
                pageNumber--;
                loading = false;
            }
            NetworkUtils.showNoConnectionDialog(getActivity());
        }
    }

    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Branches on the message extra; any other value leaves the list unchanged.
                switch (intent.getStringExtra("message")) {
                    case "set_status":
                        String status = intent.getStringExtra("status");
                        String id = intent.getStringExtra("booking_id");
                        // A set_status message with no status extra is ignored. Otherwise the
                        // first row whose id matches booking_id, ignoring case, takes the new
                        // status.
                        if (status != null) {
                            for (int i = 0; i < myCarRentList.size(); i++) {
                                if (myCarRentList.get(i).getId().equalsIgnoreCase(id)) {
                                    myCarRentList.get(i).setStatus(status);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case "all_message_read":
                        // The booking id comes from the id extra here, not from booking_id.
                        String bookingId = intent.getStringExtra("id");
                        for (int i = 0; i < myCarRentList.size(); i++) {
                            if (myCarRentList.get(i).getId().equalsIgnoreCase(bookingId)) {
                                myCarRentList.get(i).setTotalUnreadMessages(0);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case "notification_of_my_car_booking":
                        String myCarRentalData = intent.getStringExtra("my_car_rental_data");
                        // The extra carries a whole booking as JSON, parsed into the same row type
                        // the list holds.
                        final MyCarRentalResponse.Result notificationResult = new Gson().fromJson(myCarRentalData, MyCarRentalResponse.Result.class);

                        boolean isEqual = false;
                        // A booking already listed takes the new status and unread count in place;
                        // an unknown one is inserted at position 0, so new bookings appear at the
                        // top.
                        for (int i = 0; i < myCarRentList.size(); i++) {
                            if (myCarRentList.get(i).getId().equalsIgnoreCase(notificationResult.getId())) {
                                myCarRentList.get(i).setStatus(notificationResult.getStatus());
                                myCarRentList.get(i).setTotalUnreadMessages(notificationResult.getTotalUnreadMessages());
                                isEqual = true;
                                break;
                            }
                        }
                        if (!isEqual) {
                            myCarRentList.add(0, notificationResult);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Cancelling the pending request keeps its callbacks from reaching views that may be gone.
        // Unregistering the one receiver removes it from both actions it was registered for.
        if (rentalSubs != null && !rentalSubs.isUnsubscribed())
            rentalSubs.unsubscribe();
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1, which replaces the rows.
        pageNumber = 1;
        getMyCarRentalsData();
    }
}
