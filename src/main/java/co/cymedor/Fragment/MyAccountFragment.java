/*
 * Shows the signed-in user's account screen: the profile picture and first name fetched from the
 * server, the app version, and menu entries that open other screens, open web pages or log the
 * user out. The stored token and user id from SessionManager go into an Rx request on rccApi, and
 * the result is cached on the application object and written into the views on the main thread.
 * The profile loads when the tab first becomes visible, then again on swipe-to-refresh or on a
 * local "profile_pic" broadcast whose "message" extra is "refresh". init must run before any load,
 * because loadProfile and parseResponse use the views and sessionManager it assigns. Logout clears
 * the session and asks the host activity, through the attached callback, to switch tabs.
 */
package co.cymedor.Fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.cymedor.Activity.ActivityEarning;
import co.cymedor.Activity.ActivityPaymentMethod;
import co.cymedor.Activity.ActivityUserProfile;
import co.cymedor.Activity.FeedbackActivity;
import co.cymedor.Callback.ChangeFragmentCallback;
import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.SimpleResponse;
import co.cymedor.retrofit.model.UserDetailResponse;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own click listener for every menu entry, and onClick tells the entries apart
 * by view id.
 */
public class MyAccountFragment extends Fragment implements View.OnClickListener {
    private TextView tvTermsConditions, tvPrivacyAndCookie, tvSendFeedback, tvLogOut;
    private TextView tvVersion, tvTransferEarnings, tvPublicProfile, tvPaymentMethod;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private CircleImageView ivProfile;
    private SwipeRefreshLayout refreshLayout;
    private TextView tvProfileName;
    private LinearLayout llLang;
    private ChangeFragmentCallback callback;
    private Subscription requestSubs;
    /**
     * Built once when the fragment instance is created, and used by both the profile and logout
     * requests.
     */
    private RccApi rccApi = RccApiService.createService();
    /**
     * Set when the first automatic fetch starts; nothing here resets it, so views recreated on the
     * same instance get no automatic reload.
     */
    private boolean shown;
    private BroadcastReceiver receiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // ChangeFragmentCallback; logout relies on this field to switch tabs.
        callback = (ChangeFragmentCallback) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The shown flag limits the automatic fetch to the first time the tab becomes visible.
        // Later reloads come only from swipe-to-refresh or the broadcast receiver.
        // Before onViewCreated (the pager opened on this tab) there are no views yet; onViewCreated
        // hands the hint on again.
        if (isVisibleToUser && !shown && refreshLayout != null) {
            shown = true;
            loadProfile(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to container, because the framework adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize the SDK before executing any other operations
        FacebookSdk.sdkInitialize(getActivity());
        // Must run before the listener setup below, which dereferences the view fields that init
        // assigns.
        init();

        try {
            // Reads versionName from the installed package; on NameNotFoundException setText is
            // skipped and the label keeps its layout text.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = packageInfo.versionName;
            tvVersion.setText(version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvTransferEarnings.setOnClickListener(this);
        tvPublicProfile.setOnClickListener(this);
        tvPaymentMethod.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        tvPrivacyAndCookie.setOnClickListener(this);
        tvSendFeedback.setOnClickListener(this);
        tvLogOut.setOnClickListener(this);
        llLang.setVisibility(View.VISIBLE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProfile(getActivity());
            }
        });

        // Registered for the "profile_pic" action, once per fragment, and removed in onDestroy.
        // Senders must match that action to trigger a reload.
        if (receiver == null) {
            receiver = messageReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("profile_pic"));
        }
        setUserVisibleHint(getUserVisibleHint());
    }

    private void init() {
        // A non-null refreshLayout is what setUserVisibleHint takes as the sign that the views are
        // ready.
        refreshLayout = getActivity().findViewById(R.id.swipe_refresh_layout);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        ivProfile = getActivity().findViewById(R.id.iv_user_profile);
        tvProfileName = getActivity().findViewById(R.id.tv_user_name);
        tvTermsConditions = getActivity().findViewById(R.id.tv_terms_condition);
        tvPrivacyAndCookie = getActivity().findViewById(R.id.tv_privacy_and_cookie);
        tvSendFeedback = getActivity().findViewById(R.id.tv_send_feedback);
        tvLogOut = getActivity().findViewById(R.id.tv_log_out);
        tvVersion = getActivity().findViewById(R.id.tv_version);
        tvTransferEarnings = getActivity().findViewById(R.id.tv_transfer_earnings);
        tvPublicProfile = getActivity().findViewById(R.id.tv_public_profile);
        tvPaymentMethod = getActivity().findViewById(R.id.tv_payment_method);
        llLang = getActivity().findViewById(R.id.ll_lang);
        // Supplies the "user_token" and "user_id" values that both requests read from its user
        // detail map.
        sessionManager = new SessionManager(getActivity());

    }

    /**
     * Every path turns the spinner off again: onNext, onError, or the offline branch straight
     * away.
     */
    private void loadProfile(final Context context) {
        refreshLayout.setRefreshing(true);
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The profile and logout requests share requestSubs. The field only ever holds the most
            // recently started request.
            requestSubs = rccApi.userDetail(sessionManager.getUserDetail().get("user_token"), sessionManager.getUserDetail().get("user_id"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserDetailResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only a timeout or an HTTP 500 shows a toast; any other failure, such
                            // as a 404, is only printed, and the screen keeps its current content.
                            refreshLayout.setRefreshing(false);
                            e.printStackTrace();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(context, R.string.time_out, Toast.LENGTH_SHORT).show();

                            } else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500) {

                                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                        @Override
                        public void onNext(UserDetailResponse response) {
                            // On success the whole response is stored on the application singleton
                            // before the views are filled; on an error flag the server's message
                            // is shown instead.
                            if (!response.isError()) {
                                CymeDorApplication.getInstance().setUserDetailResponse(response);

                                parseResponse(response);

                            } else {
                                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            refreshLayout.setRefreshing(false);
                        }
                    });

        } else {
            refreshLayout.setRefreshing(false);
            NetworkUtils.showNoConnectionDialog(context);
        }
    }


    private void parseResponse(UserDetailResponse response) {
        ImageLoader imageLoader = new ImageLoader(getActivity());
        // Reads only the first element of result, so the response is expected to carry at least
        // one user.
        imageLoader.displayImage(response.getResult().get(0).getUserProfilePic(), ivProfile, null, 512);
        tvProfileName.setText(response.getResult().get(0).getFirstName());
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through and do nothing.
        switch (v.getId()) {

            case R.id.tv_transfer_earnings:
                startActivity(new Intent(getActivity(), ActivityEarning.class));
                break;
            case R.id.tv_public_profile:
                startActivity(new Intent(getActivity(), ActivityUserProfile.class));
                break;
            case R.id.tv_payment_method:
                startActivity(new Intent(getActivity(), ActivityPaymentMethod.class));
                break;
            case R.id.tv_terms_condition:
                // The terms and privacy entries hand a URL constant to whatever app handles
                // ACTION_VIEW, usually a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TERMS_OF_USE));
                startActivity(browserIntent);
                break;

            case R.id.tv_privacy_and_cookie:
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PRIVACY_POLICY));
                startActivity(privacyIntent);
                break;

            case R.id.tv_send_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;

            case R.id.tv_log_out:
                logOut();
                break;
        }
    }

    private void logOut() {

        try {
            // Indeterminate and not cancelable, so it blocks the screen until a callback or the
            // offline branch dismisses it; any exception while showing it is printed and logout
            // goes on.
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading in...", true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Logout sends only the token and runs on the io scheduler, unlike the profile
            // request.
            requestSubs = rccApi.logOut(sessionManager.getUserDetail().get("user_token"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // Same error policy as the profile request; the session is kept, so
                            // the user stays signed in after a failed logout.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(SimpleResponse simpleResponse) {
                            // The body of SimpleResponse is never checked, so any parsed response
                            // clears the session. The host then switches to the search tab and the
                            // Facebook login state is cleared before the dialog closes.
                            sessionManager.clearSession();
                            callback.changeFragment(R.id.rl_tab_search);
                            LoginManager.getInstance().logOut();
                            stop();
                            progressDialog.dismiss();
                        }

                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(getActivity());
        }
    }

    public void stop() {

    }


    /**
     * Scans every running service, with Integer.MAX_VALUE as the limit, and returns true on the
     * first one whose class name equals serviceClass's name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the "refresh" message reloads the profile; other values are ignored. The
                // receiver's own context is passed on for toasts and the no-connection dialog.
                String message = intent.getStringExtra("message");
                switch (message) {
                    case "refresh":
                        loadProfile(context);
                        break;

                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // A profile or logout request still running is cancelled, so its callbacks don't reach a
        // fragment that is gone.
        if (requestSubs != null && !requestSubs.isUnsubscribed()) {
            requestSubs.unsubscribe();
        }
        if (receiver != null) {
            // onDestroy runs before onDetach, so getActivity still returns the host that was used
            // to register this same instance.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
