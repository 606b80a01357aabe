/*
 * Signs a user in either with email and password or through Facebook, then saves the returned
 * account in the session and decides where to go next. The email path reads and checks the two
 * screen fields, then posts device, location and credentials through rccApi.login. The Facebook
 * path runs the SDK login, fetches the profile with a Graph request, keeps it in fbDataObject and
 * posts it through rccApi.fbLogin; the server may ask for a password, which a dialog collects
 * before fbLogin runs again. Both success handlers store the same user data, send a
 * refresh_viewpager broadcast and, when the screen was opened with type "book", move on to the
 * number, license or calendar screen. One progress dialog is shared by both paths, and location
 * updates received between onResume and onPause supply the coordinates sent with each request.
 */
package co.cymedor.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.LoginResponse;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener, LocationListener {

    private static final String TAG = ActivityLogin.class.getSimpleName();

    /**
     * Holds this activity and serves as the Context for dialogs, toasts, intents and the session
     * manager.
     */
    private Activity mActivity;
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etEmail, etPassword;
    private TextView btnLogin, btnRegisterFb;
    private Toolbar toolbar;
    private TextView tvForgetPassword, tvSignUp;
    /**
     * Trimmed text of the two screen fields, read again on every email login attempt.
     */
    private String email, password;
    private SessionManager sessionManager;
    /**
     * Shared by both login paths. The email branch of methodLogin creates it, the Facebook
     * onSuccess handler creates it for that path, and every exit of login, fbLogin and their
     * response handlers dismisses it; fbLogin shows it again if it was hidden for the password
     * dialog.
     */
    private ProgressDialog progress;
    private LocationManager locationManager;
    /**
     * Last reported coordinates. They stay 0.0 until onLocationChanged runs, so a request sent
     * before any fix carries "0.0" for both.
     */
    private double lat, lng;
    /**
     * Both come from the launching intent. Only a type equal to "book", in any letter case,
     * changes where a successful login goes, and vehicleId is then passed on to the next screen.
     */
    private String purpose, vehicleId; //check to redirect next activity
    /**
     * Tab to return to after login, defaulting to R.id.rl_tab_search. It is added to the refresh
     * broadcast only when it differs from that default, and it is always passed to the sign-up
     * screen.
     */
    private int fragmentId;
    private Dialog pwDialog;
    private TextView tvFirstName, tvLastName, tvEmail;
    private EditText etNewPassword, etRetypePassword;
    /**
     * Graph profile of the Facebook user, set only after it has all five required fields. fbLogin
     * and the password dialog both read from it.
     */
    private JSONObject fbDataObject;
    private RccApi rccApi = RccApiService.createService();
    /**
     * Subscription of the latest login request; onDestroy cancels it.
     */
    private Subscription loginSubs;
    /**
     * Replaced by the package versionName in onCreate and sent as app_version. It keeps "1.0" only
     * if the package lookup fails.
     */
    String version = "1.0";
    String fcmToken = "";

    /**
     * Firebase instance ID token, filled in asynchronously from onCreate. A login sent before that
     * callback fires puts null under google_device_token.
     */
    private String FCM_REG_DEVICE_ID;

    /**
     * Receives the Facebook login result from onActivityResult and hands it to the callback
     * registered in facebookSetup.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        facebookSetup();
        setContentView(R.layout.activity_login);

        // The token arrives asynchronously, so this listener may run after the user has already
        // pressed login.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        FCM_REG_DEVICE_ID = instanceIdResult.getToken();
                    }
                });
        // Must run before setSupportActionBar and the listener setup below, because it assigns
        // toolbar and every view used there.
        init();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getString(R.string.login));

        // Extras from the launching intent. A missing fragment_id falls back to the search tab id.
        vehicleId = getIntent().getStringExtra("vehicle_id");
        purpose = getIntent().getStringExtra("type");
        fragmentId = getIntent().getIntExtra("fragment_id", R.id.rl_tab_search);

        ivBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegisterFb.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        // Pressing Done on the password keyboard starts the same email login as the login button.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i(TAG, "onEditorAction: ");
                    methodLogin(true);
                    return true;
                }
                return false;
            }
        });

        // Only obtained here. Updates are registered in onResume and removed in onPause.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the handlers for the Facebook login started by the tv_register_fb click. On
     * success a progress dialog appears and a Graph me request fetches the id, names, email and a
     * large picture; its callback checks the profile, stores it and continues with
     * methodLogin(false). Cancel only shows a toast. An error logs out a current token on
     * authorization failures, writes the message to a file and shows it.
     */
    private void facebookSetup() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        Log.i("Facebook", "Response: Success");

                        // Shown here, before the Graph request. The Facebook branch of methodLogin
                        // and fbLogin both rely on this dialog already existing.
                        progress = ProgressDialog.show(mActivity,
                                "",
                                getResources().getString(R.string.logging_in),
                                true,
                                false);

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // A failed request (no network, a refused token) gives no
                                        // object.
                                        if (object == null) {
                                            progress.dismiss();
                                            Toast.makeText(mActivity, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        try {
                                            // toString(2) can throw JSONException. The shared
                                            // catch below swallows it along with write failures,
                                            // so writing the log never stops the login.
                                            Log.d(TAG, "Response: " + object.toString(2));

                                            File path = mActivity.getFilesDir();
                                            File dir = new File(path, "CymeDor");
                                            //create folder
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }
                                            File file = new File(dir, "log.txt");
                                            // FileWriter without the append flag truncates the
                                            // file, so log.txt holds only the latest profile even
                                            // though append is called.
                                            FileWriter fw = new FileWriter(file);
                                            fw.append("\nLogin-----\n" + object.toString(2));
                                            fw.flush();
                                            fw.close();
                                        } catch (JSONException | IOException e) {
                                            e.printStackTrace();
                                        }

                                        // fbLogin needs all five fields. A missing email gets its
                                        // own message, and any other missing field gets the public
                                        // profile message; either way the flow stops with the
                                        // dialog dismissed. For example, a user who declined the
                                        // email permission sees the first toast.
                                        if (!object.has("id")
                                                || !object.has("first_name")
                                                || !object.has("last_name")
                                                || !object.has("picture")
                                                || !object.has("email")) {
                                            progress.dismiss();
                                            if (!object.has("email")) {
                                                Toast.makeText(mActivity,
                                                        "Please Provide your Email Access in Facebook",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(mActivity,
                                                        "Please Provide your Public Profile Access in Facebook",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            return;
                                        }

                                        // Stored before methodLogin so that fbLogin and the
                                        // password dialog can read it.
                                        fbDataObject = object;
                                        methodLogin(false);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Asks for exactly the fields checked in the callback. picture.type(large)
                        // yields the picture.data.url that fbLogin reads.
                        parameters.putString("fields", "id,first_name,last_name,email,picture.type(large)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("Facebook", "Canceled");
                        Toast.makeText(mActivity, "Facebook login cancelled", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i("Facebook", "Error");
                        exception.printStackTrace();
                        // Other exception types keep any current token and go straight to the file
                        // log and toast.
                        if (exception instanceof FacebookAuthorizationException) {
                            // User is logged in and hasn't granted the proper permissions

                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                                // We have now cleared the login info and will next have to show the login dialog
                            }
                        }

                        try {
                            File path = mActivity.getFilesDir();
                            File dir = new File(path, "CymeDor");
                            //create folder
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File file = new File(dir, "logExp.txt");
                            // Like log.txt, this file is truncated on each write and keeps only
                            // the last error message.
                            FileWriter fw = new FileWriter(file);
                            fw.append("\nException-----\n" + exception.getMessage());
                            fw.flush();
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Binds every view and creates the session manager. The back button and title sit inside the
     * toolbar layout, so they are looked up from the toolbar.
     */
    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.tv_login);
        btnRegisterFb = findViewById(R.id.tv_register_fb);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        tvSignUp = findViewById(R.id.tv_sign_up);
        sessionManager = new SessionManager(mActivity);
    }

    //for email or facebook login
    private void methodLogin(boolean email_password) {
        // The boolean picks the path: true for email and password, false for Facebook with
        // fbDataObject already set. The network is checked first, so neither path starts a request
        // while offline.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {

            // Only the email path creates the dialog here; the Facebook path created it in
            // onSuccess.
            if (email_password) {
                progress = ProgressDialog.show(mActivity,
                        "",
                        getResources().getString(R.string.logging_in),
                        true,
                        false);
            }

            if (email_password) {
                login();
            } else {
                //for facebook
                fbLogin();
            }
        } else {
            // The Facebook path's dialog from its onSuccess handler is still showing; the email
            // path has shown none yet.
            if (!email_password) {
                progress.dismiss();
            }
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Reads and checks both fields, normalises the language, builds the request map and posts it.
     * Every early exit dismisses the dialog that methodLogin showed. A successful response is
     * saved to the session and routed; a server-reported error shows its message.
     */
    private void login() {

        email = etEmail.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        // An empty stored language becomes "en" and "in" becomes "id". Any other value is sent
        // unchanged, so "fr" stays "fr".
        String language = sessionManager.getLanguage();
        if (language.equalsIgnoreCase("")) {
            language = "en";
        }

        if (language.equalsIgnoreCase("in")) {
            language = "id";
        }

        // Both fields must be non-empty after trimming, so a password made only of spaces counts
        // as empty.
        if (!email.equals("") && !password.equals("")) {
            if (Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")
                    .matcher(email).matches()) {

                // Every value is sent as a string. lat and lng become their Double text, for
                // example "0.0" when no fix has arrived.
                HashMap<String, String> map = new HashMap<>();
                map.put("device_type", "android");
                map.put("device_id", sessionManager.getDeviceId());
                map.put("google_device_token", FCM_REG_DEVICE_ID);
                map.put("loc_lat", String.valueOf(lat));
                map.put("loc_lon", String.valueOf(lng));
                map.put("email", email);
                map.put("password", password);
                map.put("app_version", version);

                System.out.println("fields >>" + map.keySet());

                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    // The request runs on a new thread and the handlers run on the main thread,
                    // where the dialog, toasts and activity starts take place.
                    loginSubs = rccApi.login(language,
                            map)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Every failure dismisses the dialog, but a toast appears only
                                    // for a timeout or an HTTP 500. A 401 or a parse error leaves
                                    // the screen with no message.
                                    progress.dismiss();
                                    e.printStackTrace();
                                    if (e instanceof SocketTimeoutException) {
                                        Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                                        if (((retrofit2.adapter.rxjava.HttpException) e).code() == 500) {
                                            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onNext(LoginResponse response) {
                                    // A false isError means success. The analytics event, the
                                    // session writes and the broadcast all happen before any
                                    // navigation below.
                                    if (!response.isError()) {

                                        Bundle params = new Bundle();
                                        params.putString("user_id",response.getUser().getId());

                                        CymeDorApplication.getInstance().mFirebaseAnalytics.logEvent("login_screen",params);

                                        sessionManager.setLoggedIn(true);
                                        sessionManager.setUserDetail(response.getUser().getId(),
                                                response.getUser().getFirstName(),
                                                response.getUser().getLastName(),
                                                response.getUser().getEmail(),
                                                response.getAccessToken());

                                        //set bank and payment info updated
                                        sessionManager.setBankAccount(response.getUser().getDepositeInfoUpdated() == 1);
                                        // Both flags arrive as ints, and only 1 stores true.
                                        sessionManager.setPayment(response.getUser().getPaymentInfoUpdated() == 1);

                                        //set mobile number added
                                        String mobile = "";
                                        // An empty number is stored as the empty string. The
                                        // booking branch later checks that stored value to choose
                                        // between the number-entry and code verification screens.
                                        if (!response.getUser().getMobileNumber().equals("")) {
                                            mobile = response.getUser().getMobileNumber();
                                        }
                                        sessionManager.setMobileNumber(mobile);

                                        String countryCode = "";
                                        if (!response.getUser().getMobileCountryCode().equals("")) {
                                            countryCode = response.getUser().getMobileCountryCode();
                                        }
                                        sessionManager.setCountryCode(countryCode);

                                        //set mobile and license verified
                                        int mobileVerified = response.getUser().getMobileVerified();
                                        // Mobile status is stored as a boolean (1 means verified),
                                        // while the license status is stored as the raw int.
                                        int licenseVerified = response.getUser().getLicenceVerified();
                                        sessionManager.setMobileVerified(mobileVerified == 1);
                                        sessionManager.setLicenseVerified(licenseVerified);

                                        // Sent within the app with message set to true. If the
                                        // screen was opened with another tab's fragment_id, that
                                        // id travels along; the search tab default adds nothing.
                                        Intent loginIntent = new Intent("refresh_viewpager").putExtra("message", true);
                                        if (fragmentId != R.id.rl_tab_search) {
                                            loginIntent.putExtra("fragment_id", fragmentId);
                                        }

                                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(loginIntent);

                                        //from book further
                                        if (purpose != null) {
                                            // Booking checks run in order: mobile, then license,
                                            // then the calendar. Each target gets the vehicle id,
                                            // type "book" and the booking_date extra forwarded
                                            // from this activity's own intent.
                                            if (purpose.equalsIgnoreCase("book")) {

                        /*
                        1. check if mob verified
                        2. check if license verified
                        3. go to calendar
                         */

                                                //if mobile not verified
                                                if (mobileVerified == 0) {
                                                    Intent num;
                                                    // With no saved number the user goes to enter one; a
                                                    // saved but unverified number leads to the code
                                                    // verification screen.
                                                    if (sessionManager.getMobileNumber().equals("")) {
                                                        num = new Intent(mActivity, ActivityVerifyNumber.class);
                                                    } else {
                                                        num = new Intent(mActivity, ActivityMobileVerification.class);
                                                    }
                                                    startActivity(num.putExtra("vehicle_id", vehicleId)
                                                            .putExtra("type", "book")
                                                            .putExtra("booking_date",
                                                                    getIntent().getSerializableExtra("booking_date"))
                                                    );
                                                    // These early returns dismiss and finish on their
                                                    // own. The calendar branch instead falls through to
                                                    // the shared dismiss and finish below.
                                                    progress.dismiss();
                                                    finish();
                                                    return;
                                                } else if (licenseVerified == 0) {
                                                    startActivity(new Intent(mActivity, ActivityVerifyLicense.class)
                                                            .putExtra("vehicle_id", vehicleId)
                                                            .putExtra("type", "book")
                                                            .putExtra("booking_date",
                                                                    getIntent().getSerializableExtra("booking_date"))
                                                    );
                                                    progress.dismiss();
                                                    finish();
                                                    return;
                                                } else {
                                                    startActivity(new Intent(mActivity, ActivityCalendar.class)
                                                            .putExtra("vehicle_id", vehicleId)
                                                            .putExtra("type", "book")
                                                            .putExtra("booking_date",
                                                                    getIntent().getSerializableExtra("booking_date"))
                                                    );
                                                }
                                            }
                                        }
                                        // Reached after the calendar start or for any launch that
                                        // is not a booking, so a plain login just closes this
                                        // screen.
                                        progress.dismiss();
                                        finish();
                                    } else {
                                        progress.dismiss();
                                        // A server-reported failure keeps the user here and shows
                                        // the message for the long duration.
                                        Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                } else {
                    // Reachable when the network drops between the check in methodLogin and this
                    // one.
                    progress.dismiss();
                    NetworkUtils.showNoConnectionDialog(mActivity);
                }
            } else {
                // An invalid format keeps the typed text and marks the email field.
                etEmail.setError(getResources().getString(R.string.invalid_email));
                progress.dismiss();
            }
        } else {
            // Each empty field gets its own error, so both can be marked at once.
            progress.dismiss();
            if (email.equals("")) {
                etEmail.setError(getResources().getString(R.string.email_error));
            }
            if (password.equals("")) {
                etPassword.setError(getResources().getString(R.string.password_error));
            }
        }
    }

    //for facebook login: sends device, location and Facebook profile fields,
    //plus the password once the create-password dialog was filled in
    private void fbLogin() {

        // progress exists here because the Facebook onSuccess created it. It was hidden again if
        // the server asked for a password, so the retry from setPasswordOfFb shows it once more.
        if (!progress.isShowing()) {
            progress.show();
        }

        // Same device, location and version fields as the email login, but no password unless the
        // dialog supplied one.
        HashMap<String, String> map = new HashMap<>();
        map.put("device_type", "android");
        map.put("device_id", sessionManager.getDeviceId());
        map.put("google_device_token", FCM_REG_DEVICE_ID);
        map.put("loc_lat", String.valueOf(lat));
        map.put("loc_lon", String.valueOf(lng));
        map.put("app_version", version);

        // Profile fields come from fbDataObject. A JSON failure is only printed and leaves the
        // remaining keys out of the map; for example, if picture lacks data, only profile_pic is
        // missing, because it is read last.
        try {
            map.put("fb_id", fbDataObject.getString("id"));
            map.put("first_name", fbDataObject.getString("first_name"));
            map.put("last_name", fbDataObject.getString("last_name"));
            map.put("email", fbDataObject.getString("email"));
            map.put("profile_pic", fbDataObject.getJSONObject("picture")
                    .getJSONObject("data")
                    .getString("url")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //add password from the create-password dialog
        if (etNewPassword != null && etRetypePassword != null) {
            // The dialog sets etNewPassword and etRetypePassword to its own fields. Before the
            // dialog is shown both are null, so no password is sent.
            if (etNewPassword.getId() == R.id.et_new_password
                    && etRetypePassword.getId() == R.id.et_confirm_password) {

                // setPasswordOfFb has already checked that the retyped value is equal, so only the
                // first field is sent.
                String passStr = etNewPassword.getText().toString().trim();
                map.put("password", passStr);
            }
        }

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // Same language rule as the email login: empty becomes "en" and "in" becomes "id".
            String language = sessionManager.getLanguage();
            if (language.equalsIgnoreCase("")) {
                language = "en";
            }

            if (language.equalsIgnoreCase("in")) {
                language = "id";
            }

            // Same threading as the email login: the request runs on a new thread and the handlers
            // run on the main thread.
            loginSubs = rccApi.fbLogin(language, map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // Same error handling as the email login: the dialog is dismissed, and
                            // a toast appears only for a timeout or an HTTP 500.
                            progress.dismiss();

                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof retrofit2.adapter.rxjava.HttpException) {
                                if (((retrofit2.adapter.rxjava.HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(LoginResponse response) {
                            if (!response.isError()) {

                                // A value of 1 means the account needs a password. The progress
                                // dialog is hidden, the create-password dialog opens, and nothing
                                // is saved to the session until a later call succeeds.
                                if (response.getPasswordRequired() == 1) {
                                    progress.dismiss();
                                    showCreatePasswordDialog();
                                    return;
                                }

                                // From here the handling matches the email login's success path,
                                // except that no analytics event is logged.
                                sessionManager.setLoggedIn(true);
                                sessionManager.setUserDetail(response.getUser().getId(),
                                        response.getUser().getFirstName(),
                                        response.getUser().getLastName(),
                                        response.getUser().getEmail(),
                                        response.getAccessToken());

                                //set bank and payment info updated
                                sessionManager.setBankAccount(response.getUser().getDepositeInfoUpdated() == 1);
                                sessionManager.setPayment(response.getUser().getPaymentInfoUpdated() == 1);

                                //set mobile number added
                                String mobile = "";
                                if (!response.getUser().getMobileNumber().equals("")) {
                                    mobile = response.getUser().getMobileNumber();
                                }
                                sessionManager.setMobileNumber(mobile);

                                String countryCode = "";
                                if (!response.getUser().getMobileCountryCode().equals("")) {
                                    countryCode = response.getUser().getMobileCountryCode();
                                }
                                sessionManager.setCountryCode(countryCode);

                                //set mobile and license verified
                                int mobileVerified = response.getUser().getMobileVerified();
                                int licenseVerified = response.getUser().getLicenceVerified();
                                sessionManager.setMobileVerified(mobileVerified == 1);
                                sessionManager.setLicenseVerified(licenseVerified);

                                Intent loginIntent = new Intent("refresh_viewpager").putExtra("message", true);
                                if (fragmentId != R.id.rl_tab_search) {
                                    loginIntent.putExtra("fragment_id", fragmentId);
                                }

                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(loginIntent);

                                //from book further
                                if (purpose != null) {
                                    if (purpose.equalsIgnoreCase("book")) {

                    /*
                    1. check if mob verified
                    2. check if license verified
                    3. go to calendar
                     */

                                        //if mobile not verified
                                        if (mobileVerified == 0) {
                                            Intent num;
                                            if (sessionManager.getMobileNumber().equals("")) {
                                                num = new Intent(mActivity, ActivityVerifyNumber.class);
                                            } else {
                                                num = new Intent(mActivity, ActivityMobileVerification.class);
                                            }
                                            startActivity(num.putExtra("vehicle_id", vehicleId)
                                                    .putExtra("type", "book")
                                                    .putExtra("booking_date",
                                                            getIntent().getSerializableExtra("booking_date"))
                                            );
                                            progress.dismiss();
                                            finish();
                                            return;
                                        } else if (licenseVerified == 0) {
                                            startActivity(new Intent(mActivity, ActivityVerifyLicense.class)
                                                    .putExtra("vehicle_id", vehicleId)
                                                    .putExtra("type", "book")
                                                    .putExtra("booking_date",
                                                            getIntent().getSerializableExtra("booking_date"))
                                            );
                                            progress.dismiss();
                                            finish();
                                            return;
                                        } else {
                                            startActivity(new Intent(mActivity, ActivityCalendar.class)
                                                    .putExtra("vehicle_id", vehicleId)
                                                    .putExtra("type", "book")
                                                    .putExtra("booking_date",
                                                            getIntent().getSerializableExtra("booking_date"))
                                            );
                                        }
                                    }
                                }
                                // As in the email path, reached after the calendar start or for a
                                // launch that is not a booking.
                                progress.dismiss();
                                finish();
                            } else {
                                progress.dismiss();
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            progress.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Builds the create-password dialog and fills it with the Facebook name and email. It points
     * etNewPassword and etRetypePassword at the dialog's fields and wires both Save and the
     * keyboard Done action to setPasswordOfFb.
     */
    private void showCreatePasswordDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_create_password, null);
        pwDialog = new Dialog(mActivity);
        pwDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pwDialog.setContentView(view);

        pwDialog.show();
        // Makes the dialog as wide as the screen and as tall as its content.
        pwDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tvFirstName = view.findViewById(R.id.tv_first_name);
        tvLastName = view.findViewById(R.id.tv_last_name);
        tvEmail = view.findViewById(R.id.tv_email);
        // The dialog's own fields; etPassword stays the screen's field for the email login.
        etNewPassword = view.findViewById(R.id.et_new_password);
        etRetypePassword = view.findViewById(R.id.et_confirm_password);
        TextView btnSave = view.findViewById(R.id.tv_save);

        //set containts
        try {
            // A missing key is only printed and leaves the labels blank. fbDataObject was stored
            // only after these keys were checked.
            String first_name = fbDataObject.getString("first_name");
            String last_name = fbDataObject.getString("last_name");
            String email = fbDataObject.getString("email");

            tvFirstName.setText(first_name);
            tvLastName.setText(last_name);
            tvEmail.setText(email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type the password right away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordOfFb();
            }
        });

        // Done on the retype field submits just like the Save button.
        etRetypePassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setPasswordOfFb();
                    return true;
                }
                return false;
            }
        });
    }

    //set password of fb
    private void setPasswordOfFb() {
        // Checks the two dialog fields after trimming. If both are non-empty and equal, the dialog
        // closes and fbLogin runs again, this time sending the password. For example, "abc" and
        // "abd" mark the retype field as unmatched and keep the dialog open.
        String pw = etNewPassword.getText().toString().trim();
        String confirmPw = etRetypePassword.getText().toString().trim();

        if (!pw.equals("") && !confirmPw.equals("")) {
            if (!pw.equals(confirmPw)) {
                etRetypePassword.setError(getResources().getString(R.string.unmatched_password));
            } else {
                pwDialog.dismiss();

                //retry facebook login with the password
                fbLogin();
            }
        } else {
            // Only the first empty field is marked, so with both empty just the new password field
            // shows an error.
            if (pw.equals("")) {
                etNewPassword.setError(getString(R.string.password_error));
            } else if (confirmPw.equals("")) {
                etRetypePassword.setError(getString(R.string.password_error));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the five views that onCreate registered.
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_login:
                methodLogin(true);
                break;

            case R.id.tv_register_fb:
                // Only starts the SDK login. The result comes back through onActivityResult to the
                // callback from facebookSetup.
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
                break;

            case R.id.tv_sign_up:
                // The tab id is always forwarded, and the booking extras only when the screen was
                // launched for a booking. This screen then finishes, so going back from sign-up
                // does not return here.
                Intent signup = new Intent(mActivity, ActivityRegister.class).putExtra("fragment_id", fragmentId);
                if (purpose != null) {
                    if (purpose.equalsIgnoreCase("book")) {
                        signup.putExtra("vehicle_id", vehicleId)
                                .putExtra("type", "book")
                                .putExtra("booking_date",
                                        getIntent().getSerializableExtra("booking_date"));
                    }
                }
                startActivity(signup);
                finish();
                break;

            case R.id.tv_forget_password:
                // Unlike sign-up, this screen stays open under reset password.
                startActivity(new Intent(mActivity, ActivityResetPassword.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook callbacks never receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only updates the fields; the next login request reads them.
        lat = location.getLatitude();
        lng = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app event logging is activated here and deactivated in onPause.
        AppEventsLogger.activateApp(this);

        // Registers this activity with every enabled provider for at most one update per minute
        // (1000 * 60 ms) and one metre of movement. If neither fine nor coarse location is
        // granted, the loop returns at the first enabled provider and nothing is registered.
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                if (ActivityCompat
                        .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat
                        .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.requestLocationUpdates(provider,
                        1000 * 60,
                        1,
                        this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        // Mirrors the permission check in onResume before removing this activity as a listener.
        if (ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onDestroy() {

        //unsubscribe from login api
        if (loginSubs != null) {
            // Only a live subscription is cancelled. Once it is cancelled, a late response no
            // longer reaches the handlers that dismiss the dialog and start activities.
            if (!loginSubs.isUnsubscribed()) {
                loginSubs.unsubscribe();
            }
        }

        super.onDestroy();
    }
}
