/*
 * Shows one user's profile screen. onCreate reads the user id from the launching intent, falling
 * back to the logged-in user's id, and works out whether the viewer is that same user; that flag
 * decides whether the edit action or the mobile and licence rows are shown. getUserDetail fetches
 * the user's details on a background thread, and parseResponse fills the name, counters, bio and
 * verification badges on the main thread and stores the licence status in the session. onClick
 * relies on the counts and the flag set by those steps to decide which screen to open. A local
 * broadcast receiver for the "profile_pic" action updates the badges or reloads while the screen
 * lives, and onDestroy unregisters it and cancels any pending request.
 */
package co.cymedor.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.UserDetailResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.SocketTimeoutException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityUserProfile extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ActivityUserProfile.class.getSimpleName();
    private Activity mActivity;
    private SessionManager sessionManager;
    private ImageView ivBack, ivMobileVerified,
            ivLicenseVerified, ivCarArrow, ivReviewArrow;
    private CircleImageView ivProfile;
    private TextView tvTitle, tvEdit, tvProfileName, tvRentalCount, tvVehicleCount,
            tvReviewCount, tvBio, tvLicense, tvMobile;
    private Toolbar toolbar;
    private RelativeLayout rlReview, rlVehicle;
    private LinearLayout llBio;
    /**
     * userName is set by parseResponse and passed on to the vehicle list screen, so it is null
     * until a response has been parsed.
     */
    private String userName, userId;
    private ProgressDialog progressDialog;
    private RccApi rccApi = RccApiService.createService();
    private Subscription userSubs;
    /**
     * True only when the shown id equals the session id, ignoring case; it stays false when either
     * id is null, because the check in onCreate is then skipped.
     */
    private boolean sameUser;
    /**
     * Both counts stay 0 until a response is parsed, so taps on the review and vehicle rows do
     * nothing before then.
     */
    private int totalCars, totalReviews;
    // kept so that the same instance is unregistered in onDestroy
    private BroadcastReceiver receiver;


    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        mActivity = this;

        // init must run first: it assigns toolbar and every view that the lines below use.
        init();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.profile));

        ivBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        rlReview.setOnClickListener(this);
        rlVehicle.setOnClickListener(this);
        tvLicense.setOnClickListener(this);
        tvMobile.setOnClickListener(this);

        // The receiver is built once and kept in a field, because unregistering needs the same
        // instance.
        receiver = messageReceiver();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver,
                new IntentFilter("profile_pic"));

        // An intent without "user_id" means the logged-in user's own profile.
        userId = getIntent().getStringExtra("user_id");
        if (userId == null) {
            userId = sessionManager.getUserDetail().get("user_id");
        }
        // When either id is null, nothing is loaded and no visibility is changed, so the screen
        // keeps its layout defaults.
        if (userId != null && sessionManager.getUserDetail().get("user_id") != null) {
            sameUser = userId.equalsIgnoreCase(
                    sessionManager.getUserDetail().get("user_id"));

            if (sameUser) {
                tvEdit.setVisibility(View.VISIBLE);
                tvEdit.setText(getResources().getString(R.string.edit));
            } else {
                // Another user's verification rows are hidden, matching onClick, which ignores
                // taps on them unless sameUser is true.
                tvMobile.setVisibility(View.GONE);
                tvLicense.setVisibility(View.GONE);
            }

            getUserDetail(mActivity);
        }
    }

    /**
     * Looks up every view used by this screen; the back icon, title and tv_next are found inside
     * the toolbar, and tv_next serves as the edit action.
     */
    private void init() {
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvEdit = toolbar.findViewById(R.id.tv_next);
        ivProfile = findViewById(R.id.iv_user_profile);
        tvProfileName = findViewById(R.id.tv_profile_name);
        ivMobileVerified = findViewById(R.id.iv_mobile_tick);
        ivLicenseVerified = findViewById(R.id.iv_license_tick);
        tvRentalCount = findViewById(R.id.tv_rental_count);
        tvVehicleCount = findViewById(R.id.tv_car_count);
        tvReviewCount = findViewById(R.id.tv_reviews_count);
        ivCarArrow = findViewById(R.id.iv_car_arrow);
        ivReviewArrow = findViewById(R.id.iv_review_arrow);
        tvLicense = findViewById(R.id.tv_license);
        tvMobile = findViewById(R.id.tv_mobile);
        llBio = findViewById(R.id.ll_bio);
        tvBio = findViewById(R.id.tv_bio);
        rlVehicle = findViewById(R.id.rl_vehicle);
        rlReview = findViewById(R.id.rl_reviews);
    }


    /**
     * Reads only the first entry of the result list, so the response must hold at least one entry.
     */
    private void parseResponse(UserDetailResponse response) {
        ImageLoader imageLoader = new ImageLoader(mActivity);
        List<UserDetailResponse.Result> result = response.getResult();

        imageLoader.displayImage(result.get(0).getUserProfilePic(),
                ivProfile, null, 256);

        // "y" shows first and last name, e.g. "Ann" and "Lee" give "Ann Lee"; any other value
        // shows "Ann" alone.
        if (result.get(0).getOverRideNamePic().equalsIgnoreCase("y")) {
            userName = result.get(0).getFirstName() + " " + result.get(0).getLastName();
        } else {
            userName = result.get(0).getFirstName();
        }
        tvProfileName.setText(userName);
        int mobileVerified = result.get(0).getMobileVerified();
        int licenseStatus = result.get(0).getLicenceVerified();
        totalCars = result.get(0).getTotalCars();
        totalReviews = result.get(0).getTotalReviews();
        String totalRentals = result.get(0).getTotalRentals();

        String bio = result.get(0).getBio();

        // Arrows are hidden at a count of zero, in step with onClick, which ignores taps on that
        // row at zero.
        if (totalCars == 0) {
            ivCarArrow.setVisibility(View.GONE);
        } else {
            ivCarArrow.setVisibility(View.VISIBLE);
        }
        if (totalReviews == 0) {
            ivReviewArrow.setVisibility(View.GONE);
        } else {
            ivReviewArrow.setVisibility(View.VISIBLE);
        }
        // Only the value 1 counts as verified; every other value shows the verify-now state.
        if (mobileVerified == 1) {
            tvMobile.setText(getString(R.string.verified));
            ivMobileVerified.setImageResource(R.drawable.tick_on);
            ivMobileVerified.setColorFilter(Color.parseColor("#2DCC70"));
        } else {
            tvMobile.setText(getString(R.string.verify_now));
            ivMobileVerified.setImageResource(R.drawable.unverified);
            ivMobileVerified.clearColorFilter();
        }

        /*licence status
        1 = verified
        2 = pending
        3 = rejected*/
        if (licenseStatus == 1) {
            // Status values other than 1, 2 or 3 change no licence view here.
            tvLicense.setText(getString(R.string.verified));
            ivLicenseVerified.setImageResource(R.drawable.tick_on);
            ivLicenseVerified.setColorFilter(Color.parseColor("#2DCC70"));
        } else if (licenseStatus == 2) {
            tvLicense.setText(getString(R.string.pending));
            tvLicense.setBackground(getResources().getDrawable(R.drawable.drawable_round_grey));
        } else if (licenseStatus == 3) {
            tvLicense.setText(R.string.rejected);
            tvLicense.setBackground(getResources().getDrawable(R.drawable.drawable_round_red));
        }

        // Stored in every case so that onClick can decide whether to offer licence verification.
        sessionManager.setLicenseVerified(licenseStatus);

        // Only an exactly empty bio hides the section; a bio of spaces is still shown.
        if (bio.equals("")) {
            llBio.setVisibility(View.GONE);
        } else {
            llBio.setVisibility(View.VISIBLE);
            tvBio.setText(bio);
        }

        tvVehicleCount.setText(String.valueOf(totalCars));
        tvReviewCount.setText(String.valueOf(totalReviews));
        // Rentals arrive as text and are shown as given, unlike the two integer counts.
        tvRentalCount.setText(totalRentals);
    }

    /**
     * The context is used for the network check, toasts and the no-connection dialog; the receiver
     * passes its own context when it asks for a reload.
     */
    private void getUserDetail(final Context context) {
        // A reload replaces a load still running: its spinner closes and its answer is dropped.
        if (userSubs != null) userSubs.unsubscribe();
        if (progressDialog != null) progressDialog.dismiss();
        try {
            // Indeterminate and not cancellable, so the user cannot close it; a failure to show it
            // is only printed.
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        } catch (Exception e) {
            System.out.println("Dialog issue=" + e.toString());
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            userSubs = rccApi.userDetail(sessionManager.getLanguage(), userId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserDetailResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only timeouts and HTTP 500 produce a toast; every other error is
                            // only printed.
                            progressDialog.dismiss();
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
                            // An error flag in the body shows the server's message and leaves the
                            // views unchanged; the dialog closes in both cases.
                            if (!response.isError()) {
                                parseResponse(response);
                            } else {
                                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            // No request is made without a network; the dialog shown just above is closed again.
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(context);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            // tv_next is made visible only for the same user, so only the owner can reach the edit
            // screen.
            case R.id.tv_next:
                startActivity(new Intent(mActivity, ActivityProfileEdit.class));
                break;

            case R.id.rl_reviews:
                // Reviews for this profile are opened with the "user_detail" type and this user's
                // id.
                if (totalReviews != 0) {
                    startActivity(new Intent(mActivity, ActivityReviews.class)
                            .putExtra("id", userId)
                            .putExtra("review_type", "user_detail"));
                }
                break;

            case R.id.rl_vehicle:
                if (totalCars != 0) {
                    startActivity(new Intent(mActivity, ActivityUserVehicleDetail.class)
                            .putExtra("user_id", userId)
                            .putExtra("user_name", userName));
                }
                break;

            case R.id.tv_license:
                /*Check This user is same and checks license verified status*/
                if (sameUser) {
                    // Opens verification only for stored status 0 or 3 (3 is rejected per the
                    // codes above); pending and verified do nothing.
                    if (sessionManager.getLicenseVerified() == 0 || sessionManager.getLicenseVerified() == 3) {
                        startActivity(new Intent(mActivity, ActivityVerifyLicense.class));
                    }
                }
                break;

            case R.id.tv_mobile:
                // An empty stored mobile number leads to ActivityVerifyNumber, any other number to
                // ActivityMobileVerification.
                if (!sessionManager.isMobileVerified() && sameUser) {
                    if (sessionManager.getMobileNumber().equals("")) {
                        startActivity(new Intent(mActivity, ActivityVerifyNumber.class));
                    } else {
                        startActivity(new Intent(mActivity, ActivityMobileVerification.class));
                    }
                }
                break;
        }
    }


    /**
     * Builds the receiver registered for "profile_pic"; each intent first goes through the switch
     * on its "message" extra and then, independently, through the chain of checks below it.
     */
    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Senders must set the "message" extra, because a switch on a null String throws
                // NullPointerException.
                switch (intent.getStringExtra("message")) {
                    case "mobile_verified":
                        tvMobile.setText(getString(R.string.verified));
                        ivMobileVerified.setImageResource(R.drawable.tick_on);
                        ivMobileVerified.setColorFilter(Color.parseColor("#2DCC70"));
                        break;

                    case "license_verified":
                        // Shows the same pending state that parseResponse shows for status 2.
                        tvLicense.setText(getString(R.string.pending));
                        tvLicense.setBackground(getResources().getDrawable(R.drawable.drawable_round_grey));
                        break;

                    case "notification_related_license":
                        // The "result" extra is JSON with an integer "licence_verified"; e.g.
                        // {"licence_verified":3} shows rejected in red. A missing key throws
                        // JSONException, which is caught, so nothing is stored.
                        String sResult = intent.getStringExtra("result");
                        if (sResult != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(sResult);
                                int licenceVerified = jsonObject.getInt("licence_verified");

                                if (licenceVerified == 1) {
                                    tvLicense.setText(getString(R.string.verified));
                                    ivLicenseVerified.setImageResource(R.drawable.tick_on);
                                    ivLicenseVerified.setColorFilter(Color.parseColor("#2DCC70"));
                                    tvLicense.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_green));
                                } else if (licenceVerified == 3) {
                                    tvLicense.setText(R.string.rejected);
                                    ivLicenseVerified.setImageResource(R.drawable.unverified);
                                    tvLicense.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_red));
                                }

                                // Every parsed status is stored, even ones that change no view, so
                                // later licence taps in onClick see it.
                                sessionManager.setLicenseVerified(licenceVerified);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case "refresh":
                        // Reloads through getUserDetail, which first cancels any load still
                        // pending.
                        getUserDetail(context);
                        break;
                }
                // Runs after the switch for every intent, checking mobile first, then licence,
                // then the "result" JSON; the extra keys must be spelled exactly as written here.
                if (intent.getBooleanExtra("mobile_verifiied", false)) {
                    tvMobile.setText(getString(R.string.verified));
                    ivMobileVerified.setImageResource(R.drawable.tick_on);
                    ivMobileVerified.setColorFilter(Color.parseColor("#2DCC70"));
                } else if (intent.getBooleanExtra("license_verifiied", false)) {
                    tvLicense.setText(getString(R.string.pending));
                    tvLicense.setBackground(getResources().getDrawable(R.drawable.drawable_round_grey));
                } else {
                    // An intent with no matching boolean extra parses "result" again, so a
                    // "notification_related_license" intent is applied twice, and this pass sets
                    // no green background for status 1.
                    String sResult = intent.getStringExtra("result");
                    if (sResult != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(sResult);
                            int licenceVerified = jsonObject.getInt("licence_verified");

                            if (licenceVerified == 1) {
                                tvLicense.setText(getString(R.string.verified));
                                ivLicenseVerified.setImageResource(R.drawable.tick_on);
                                ivLicenseVerified.setColorFilter(Color.parseColor("#2DCC70"));
                            } else if (licenceVerified == 3) {
                                tvLicense.setText(R.string.rejected);
                                ivLicenseVerified.setImageResource(R.drawable.unverified);
                                tvLicense.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_round_red));
                            }

                            sessionManager.setLicenseVerified(licenceVerified);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no broadcast can reach views of a destroyed screen.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        // Cancels a pending request so its callbacks no longer run after the screen is destroyed.
        if (userSubs != null && !userSubs.isUnsubscribed()) {
            userSubs.unsubscribe();
        }
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // When the application reports it was closed, MainActivity opens in a new task on the
        // profile tab before this screen finishes, so going back lands on the main screen.
        if (CymeDorApplication.getInstance().isAppClosed()) {
            Intent i = new Intent(mActivity, MainActivity.class)
                    .putExtra("fragment_position", R.id.rl_tab_profile).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        finish();
    }
}
