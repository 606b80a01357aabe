/*
 * Shows the user's notifications as a paged list of 100 per page. The first page loads the first
 * time the fragment becomes visible, on pull-to-refresh, and in onResume when
 * Constants.ISNOTIFICATION_ADDED is set. Scrolling to the end fetches later pages through
 * getNotification, with pageNumber and loading shared by the scroll listener and the request
 * callbacks. Tapping a row acts on its mobile target: it asks the host through
 * ChangeFragmentCallback to switch tabs, or opens the profile or a booking detail screen. A
 * new_notification broadcast puts the notification it carries at the top unless its id is already
 * listed, then asks the host to update the count.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.cymedor.Activity.ActivityUserProfile;
import co.cymedor.Activity.MyCarRentalActivity;
import co.cymedor.Activity.MyRentalActivity;
import co.cymedor.Adapter.MyNotificationAdapter;
import co.cymedor.Callback.ChangeFragmentCallback;
import co.cymedor.R;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.NotificationResponse;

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

public class MyNotificationFragment extends Fragment {

    /**
     * Passed to the adapter in onViewCreated; every change is followed by notifyDataSetChanged.
     */
    private final List<NotificationResponse.Result> list = new ArrayList<>();
    private static final String TAG = MyNotificationFragment.class.getSimpleName();
    /**
     * A page shorter than this ends paging. A first page of 40 rows is short, so the footer goes
     * and loading stays set.
     */
    private final int dataPerPage = 100;
    private MyNotificationAdapter mAdapter;
    private ListView lvNotification;
    private RccApi rccApi = RccApiService.createService();
    private Subscription notificationSubs;
    private SessionManager sessionManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int pageNumber = 1;
    private View progress;
    /**
     * Blocks scroll paging while set; it starts set in onViewCreated and is cleared only by a full
     * page or by a failed later page.
     */
    private boolean loading;
    /**
     * Set once the first visible load has run, so later visibility changes do not reload.
     */
    private boolean shown;
    private BroadcastReceiver receiver;

    /**
     * The host activity, taken in onAttach; used for tab switching and for the notification count.
     */
    private ChangeFragmentCallback callback;

    public MyNotificationFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ChangeFragmentCallback; if it does not, this cast
        // throws ClassCastException.
        callback = (ChangeFragmentCallback) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only the first time the fragment becomes visible. Later loads come from refresh,
        // scroll paging or the flag checked in onResume. Before onViewCreated (the pager opened on
        // this tab) there are no views yet; onViewCreated hands the hint on again.
        if (isVisibleToUser && !shown && swipeRefreshLayout != null) {
            shown = true;
            getNotification();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts busy so that onScroll, which also fires on first layout, cannot ask for page 2
        // before page 1 arrives.
        loading = true;

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        lvNotification = view.findViewById(R.id.lv_notification);

        ScrollView emptyView = view.findViewById(android.R.id.empty);

        sessionManager = new SessionManager(getActivity());
        // Needs swipeRefreshLayout and lvNotification, which are found above. The adapter is
        // created afterwards; the listeners read it only when they fire.
        initializeListener();

        // Inflated without a parent so that onScroll can attach it as a footer.
        progress = getActivity().getLayoutInflater().inflate(R.layout.listfooter, null, false);
        mAdapter = new MyNotificationAdapter(getActivity(), list);
        lvNotification.setAdapter(mAdapter);
        lvNotification.setEmptyView(emptyView);

        // Registered once per fragment, not per view, as it is removed only in onDestroy.
        if (receiver == null) {
            receiver = messageReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("new_notification"));
        }
        // swipeRefreshLayout is now set, so a hint that was already true starts the first load
        // here; when the fragment is not visible, nothing happens.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void initializeListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows at once, so the empty view shows until page 1 comes back.
                list.clear();
                mAdapter.notifyDataSetChanged();
                pageNumber = 1;
                getNotification();
            }
        });
        lvNotification.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pull-to-refresh is enabled only when the first visible child sits at the top
                // edge, or when there are no children.
                int topRowVerticalPosition =
                        (lvNotification == null || lvNotification.getChildCount() == 0) ?
                                0 : lvNotification.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen. With firstVisibleItem 92, visibleItemCount
                // 8 and totalItemCount 100, 92 + 8 equals 100. firstVisibleItem > 0 keeps a list
                // that fits on one screen from paging.
                if (visibleItemCount + firstVisibleItem == totalItemCount && firstVisibleItem > 0
                        && !loading) {
                    // The footer is a row without data, so it takes no taps; a refresh or a failed
                    // page can leave it attached, so it is added only when it is not.
                    if (lvNotification.getFooterViewsCount() == 0) {
                        lvNotification.addFooterView(progress, null, false);
                    }
                    Log.i(TAG, "onScroll:loading " + loading);
                    pageNumber++;
                    loading = true;
                    getNotification();
                }

            }
        });
        lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final NotificationResponse.Result item = (NotificationResponse.Result) adapterView.getItemAtPosition(i);
                // Routes on the row's mobile target; any value not listed below does nothing.
                switch (item.getMobileTarget()) {
                    case "my_car_list":
                        // The host switches to the tab given by this view id.
                        callback.changeFragment(R.id.rl_tab_car);
                        break;
                    case "user_profile":
                        startActivity(new Intent(getActivity(), ActivityUserProfile.class));
                        break;
                    case "my_car_rentals_detail":
                        // Both detail screens get the target id as booking_id and a from extra
                        // naming the side of the booking.
                        startActivity(new Intent(getActivity(), MyCarRentalActivity.class)
                                .putExtra("booking_id", item.getMobileTargetId())
                                .putExtra("from", "mycar"));
                        break;
                    case "my_rentals_detail":
                        startActivity(new Intent(getActivity(), MyRentalActivity.class)
                                .putExtra("booking_id", item.getMobileTargetId()).putExtra("from", "rental"));
                        break;
                }
            }
        });
    }

    /**
     * Requests page pageNumber of size dataPerPage. Page 1 replaces the rows, later pages are
     * appended, and the spinner is shown only for page 1.
     */
    private void getNotification() {
        if (pageNumber == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Offline, no request is made, and the else branch undoes any page step.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            HashMap<String, String> bodyMap = new HashMap<>();
            bodyMap.put("user_id", sessionManager.getUserDetail().get("user_id"));
            bodyMap.put("per_page", String.valueOf(dataPerPage));
            bodyMap.put("page_number", String.valueOf(pageNumber));
            // The call runs on a new thread and its results come back on the main thread, so the
            // callbacks can touch views.
            notificationSubs = rccApi.notification(sessionManager.getUserDetail().get("user_token"), bodyMap)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<NotificationResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    swipeRefreshLayout.setRefreshing(false);
                    // A later page that failed is asked for again at the next scroll to the end.
                    if (pageNumber > 1) {
                        pageNumber--;
                        loading = false;
                    }
                    e.printStackTrace();
                    // Only a timeout or an HTTP 500 shows a toast; other errors are only printed.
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
                public void onNext(NotificationResponse response) {
                    if (!response.isError()) {
                        // Page 1 replaces the rows. The first visible load does not clear the list
                        // beforehand, but refresh and onResume do.
                        if (pageNumber == 1) list.clear();
                        for (NotificationResponse.Result result : response.getResult()) {
                            list.add(result);
                        }
                        mAdapter.notifyDataSetChanged();
                        // A short page removes the footer and leaves loading set, which ends
                        // paging until a page-1 load returns a full page.
                        if (response.getResult().size() < dataPerPage) {
                            swipeRefreshLayout.setRefreshing(false);
                            lvNotification.removeFooterView(progress);
                        } else {
                            loading = false;
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both branches, so the spinner stops even when the body reports an
                    // error.
                    swipeRefreshLayout.setRefreshing(false);

                }
            });
        } else {
            // Offline, the spinner stops and a later page's step is undone so it can be asked for
            // again.
            swipeRefreshLayout.setRefreshing(false);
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
                // The extra carries a notification as JSON; a broadcast without it changes
                // nothing.
                String notificationData = intent.getStringExtra("notification_data");
                Log.i(TAG, "onReceive: here");
                if (notificationData != null) {
                    final NotificationResponse.Result notificationResult = new Gson().fromJson(notificationData, NotificationResponse.Result.class);

                    // A notification whose id is already listed, ignoring case, is not added
                    // twice; a new one goes to position 0.
                    if (list.size() > 0) {
                        boolean isEqual = false;
                        for (NotificationResponse.Result result : list) {
                            if (result.getId().equalsIgnoreCase(notificationResult.getId())) {
                                isEqual = true;
                                break;
                            }
                        }
                        if (!isEqual) {
                            list.add(0, notificationResult);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        list.add(notificationResult);
                        mAdapter.notifyDataSetChanged();
                    }
                    // The host updates the count even when the notification was a duplicate.
                    callback.showNotificationCount();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Cancels a pending request so that its callbacks do not reach views that may be gone.
        if (notificationSubs != null && !notificationSubs.isUnsubscribed())
            notificationSubs.unsubscribe();
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is reset before the reload, so only one resume consumes it; on later
        // resumes the list is kept as it is.
        if (Constants.ISNOTIFICATION_ADDED) {
            Constants.ISNOTIFICATION_ADDED = false;
            list.clear();
            mAdapter.notifyDataSetChanged();
            pageNumber = 1;
            getNotification();
        }
    }
}
