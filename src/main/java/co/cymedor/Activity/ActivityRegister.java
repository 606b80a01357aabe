/*
 * Runs new-account sign-up in two ways: a form of name, email and password, or a Facebook login
 * whose profile data is sent to the server instead. Both paths go through methodRegisterId, which
 * checks the network and gets a device token from FirebaseClientManager before any request is
 * made. The form path continues to register(), and the Facebook path to fbLogin(). One
 * ProgressDialog field is shared by both paths, and every ending branch dismisses it. On success
 * the user is stored in SessionManager, a "refresh_viewpager" broadcast is sent, a booking flow
 * may be started, and the activity finishes, while location updates from onResume supply the
 * coordinates sent with each request.
 */
package co.cymedor.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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

import co.cymedor.FCM.FirebaseClientManager;
import co.cymedor.R;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.Utils.TextInputFilter;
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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityRegister extends AppCompatActivity implements View.OnClickListener, LocationListener {
    private static final String TAG = ActivityRegister.class.getSimpleName();
    /**
     * Set to this in onCreate before init() and the Facebook setup run, so that anonymous
     * callbacks have a context to use for dialogs, toasts and intents.
     */
    private Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle, tvSignUp, tvRegisterFb, tvLogin, tvTermsOfUse, tvPrivacyPolicy;
    private EditText etFirstName, etLastName, etEmail, etMobileNumber, etPassword, etRetypePassword;
    /**
     * Null until showCreatePasswordDialog inflates the password dialog; fbLogin sends a password
     * only once both are set.
     */
    private EditText etNewPassword, etConfirmPassword;
    /**
     * purpose comes from the "type" extra, and the value "book" makes a successful sign-up
     * continue into booking. FCM_REG_DEVICE_ID is filled by the token callback just before
     * register() or fbLogin() reads it as google_device_token.
     */
    private String purpose, FCM_REG_DEVICE_ID;
    /**
     * Shared by both sign-up paths: the Facebook path creates it in the Graph login callback and
     * the form path in methodRegisterId, and each terminal branch is expected to dismiss it.
     */
    private ProgressDialog progress;
    private LocationManager locationManager;
    /**
     * Stay 0.0 until the first location fix arrives, and are sent as loc_lat and loc_lon in
     * whatever state they are in when a request is built.
     */
    private double lat, lng;
    private SessionManager sessionManager;
    private String vehicleId;
    /**
     * Holds the most recent API subscription so onDestroy can cancel it; a later request replaces
     * the reference.
     */
    private Subscription registerSubs;
    private CallbackManager callbackManager;
    /**
     * Graph "me" response that passed the field check, read by fbLogin for the request and by the
     * password dialog for display.
     */
    private JSONObject fbDataObject;
    private Dialog pwDialog;
    /**
     * Defaults to R.id.rl_tab_search when the extra is absent; it is added to the refresh
     * broadcast only when it differs from that default.
     */
    private int fragmentId;

    private RccApi rccApi = RccApiService.createService();
    /**
     * Fallback sent as app_version if the package lookup in onCreate fails.
     */
    String version = "1.0";

    /**
     * The Facebook callback is registered before the layout is set, so onActivityResult always has
     * a callbackManager. init() must run before any listener is attached because the view fields
     * are null until it binds them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        facebookSetup();
        setContentView(R.layout.activity_register);
        init();
        vehicleId = getIntent().getStringExtra("vehicle_id");
        purpose = getIntent().getStringExtra("type");
        fragmentId = getIntent().getIntExtra("fragment_id", R.id.rl_tab_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle.setText(getResources().getString(R.string.sign_up));
        ivBack.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvRegisterFb.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvTermsOfUse.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        // Pressing Done on the last password field submits the form like the sign-up button.
        // Returning false for other actions leaves them to the keyboard's default handling.
        this.etRetypePassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                Log.i(ActivityRegister.TAG, "onEditorAction: ");
                ActivityRegister.this.methodRegisterId(true);
                return true;
            }
        });
        // Each name field gets its own Watcher so the length error follows that field as the user
        // types.
        this.etFirstName.addTextChangedListener(new Watcher(this.etFirstName));
        this.etLastName.addTextChangedListener(new Watcher(this.etLastName));
        // Fetched here because onResume, which always runs after onCreate, uses it to request
        // location updates.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        TextInputFilter filter = new TextInputFilter();
        etFirstName.setFilters(new InputFilter[]{filter});
        etLastName.setFilters(new InputFilter[]{filter});
        try {
            version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a single LoginManager callback for this activity. Login results reach it only
     * through callbackManager, which onActivityResult feeds.
     */
    private void facebookSetup() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i("Facebook", "Response: Success");
                        // The dialog opened here stays up through token registration and fbLogin;
                        // the branches below and fbLogin's outcomes dismiss it.
                        progress = ProgressDialog.show(mActivity, "", getResources().getString(R.string.logging_in), true, false);
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // A failed request (no network, a refused token) gives no object.
                                        if (object == null) {
                                            progress.dismiss();
                                            Toast.makeText(mActivity, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        try {
                                            Log.d(TAG, "Response: " + object.toString(2));
                                            // Writes the pretty-printed profile to
                                            // VehicleShare/log.txt in the app's internal files
                                            // directory. FileWriter is opened without append mode,
                                            // so the file holds only the latest response. Write
                                            // failures are only logged and the flow continues.
                                            File root = new File(mActivity.getFilesDir(), "VehicleShare");
                                            if (!root.exists()) {
                                                root.mkdirs();
                                            }
                                            File logFile = new File(root, "log.txt");
                                            FileWriter writer = new FileWriter(logFile);
                                            writer.append("\nRegister-----\n" + object.toString(2));
                                            writer.flush();
                                            writer.close();
                                        } catch (JSONException | IOException e) {
                                            e.printStackTrace();
                                        }

                                        // All five fields requested below must be present;
                                        // otherwise the user is told which permission to grant and
                                        // no request is made.
                                        if (object.has("id") && object.has("first_name") && object.has("last_name") &&
                                                object.has("picture") && object.has("email")) {
                                            fbDataObject = object;
                                            methodRegisterId(false);
                                        } else {
                                            progress.dismiss();
                                            // A missing email gets its own message; any other
                                            // missing field falls through to the public-profile
                                            // message.
                                            if (!object.has("email"))
                                                Toast.makeText(mActivity, "Please Provide your Email Access in Facebook", Toast.LENGTH_SHORT).show();
                                            else
                                                Toast.makeText(mActivity, "Please Provide your Public Profile Access in Facebook", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // picture.type(large) makes the response carry picture.data.url, which
                        // fbLogin sends as profile_pic.
                        parameters.putString("fields", "id,first_name,last_name,email,picture.type(large)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("Facebook", "Canceled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.i("Facebook", "Error");
                        // On an authorization error with a token still held, logging out makes the
                        // next button press start a fresh login instead of reusing that token.
                        if (error instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Binds the view fields used everywhere else. SessionManager is built with mActivity, so
     * onCreate must set mActivity before calling this.
     */
    private void init() {

        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvRegisterFb = findViewById(R.id.tv_register_fb);
        tvLogin = findViewById(R.id.tv_login);
        tvTermsOfUse = findViewById(R.id.tv_terms_of_use);
        tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etEmail = findViewById(R.id.et_email);
        etMobileNumber = findViewById(R.id.et_mobile_number);
        etPassword = findViewById(R.id.et_password);
        etRetypePassword = findViewById(R.id.et_retype_password);
        sessionManager = new SessionManager(mActivity);

    }

    /**
     * isNormalLogin is true for the form and false for Facebook. The network check comes first,
     * then the device token request; only the token's success callback moves on to register() or
     * fbLogin().
     */
    private void methodRegisterId(final boolean isNormalLogin) {
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            FirebaseClientManager firebaseClientManager = new FirebaseClientManager(this);
            firebaseClientManager.registerIfNeeded(new FirebaseClientManager.RegistrationCompletedHandler() {
                @Override
                public void onSuccess(String fcmId, boolean isNewRegistration) {
                    FCM_REG_DEVICE_ID = fcmId;
                    Log.e("===", "gcm id is :" + FCM_REG_DEVICE_ID);

                    if (isNormalLogin) {
                        // Names over 10 characters after trimming are refused before any dialog is
                        // shown, so these early exits have nothing to dismiss. This is the same
                        // limit the Watcher flags while typing.
                        if (etFirstName.getText().toString().trim().length() > 10) {
                            Toast.makeText(mActivity, getResources().getString(R.string.text_length_should_less_than), Toast.LENGTH_SHORT).show();
                        } else if (etLastName.getText().toString().trim().length() > 10) {
                            Toast.makeText(mActivity, getResources().getString(R.string.text_length_should_less_than), Toast.LENGTH_SHORT).show();
                        } else {
                            if (isNormalLogin) {
                                // Shown only now, after the length checks; register() dismisses it
                                // on each of its failure branches.
                                progress = ProgressDialog.show(ActivityRegister.this, "", getResources().getString(R.string.signing_up), true, false);
                            }
                            register();
                        }
                    } else {
                        // The Facebook path reuses the dialog already opened in the Graph login
                        // callback.
                        fbLogin();
                    }
                }

                @Override
                public void onFailure(String ex) {
                    // progress is null if no dialog was ever created, for example on a first form
                    // sign-up, so the check avoids dismissing a missing dialog.
                    if (progress != null) {
                        progress.dismiss();
                    }
                    // runOnUiThread posts the toast to the main thread whichever thread delivers
                    // this failure.
                    ActivityRegister.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, R.string.please_try_again, Toast.LENGTH_LONG).show();
                        }
                    });
                    super.onFailure(ex);
                }
            });


        } else {
            // the Facebook path's dialog from its onSuccess handler is still showing
            if (!isNormalLogin) {
                progress.dismiss();
            }
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Expects progress to be showing. Checks run in order: all five fields non-empty, no
     * whitespace inside either name, email pattern, matching passwords, then a second network
     * check before the request is built.
     */
    private void register() {
        final String firstName = etFirstName.getText().toString().trim();
        final String lastName = etLastName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String confirmPassword = etRetypePassword.getText().toString().trim();
        if (!firstName.equals("") && !lastName.equals("") && !email.equals("") && !password.equals("") && !confirmPassword.equals("")) {

            String pattern = "\\s";// Pattern to find space
            Pattern p = Pattern.compile(pattern);
            // Names are already trimmed, so find() only catches inner whitespace. For example,
            // "Mary Ann" sets b1 to true and is rejected.
            Matcher m1 = p.matcher(firstName);
            Matcher m2 = p.matcher(lastName);

            boolean b1 = m1.find();
            boolean b2 = m2.find();

            System.out.println("fouund space>>" + b1);
            System.out.println("second space>>" + b2);

            if (b1) {
                progress.dismiss();
                etFirstName.setError(getResources().getString(R.string.invalid_first_name));
                Toast.makeText(mActivity, getResources().getString(R.string.invalid_first_name), Toast.LENGTH_SHORT).show();
            } else if (b2) {
                progress.dismiss();
                etLastName.setError(getResources().getString(R.string.invalid_last_name));
                Toast.makeText(mActivity, getResources().getString(R.string.invalid_last_name), Toast.LENGTH_SHORT).show();
            } else {
                Pattern pattern1 = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

                if (!pattern1.matcher(email).matches()) {
                    progress.dismiss();
                    etEmail.setError(getResources().getString(R.string.invalid_email));
                } else if (!password.equals(confirmPassword)) {
                    progress.dismiss();
                    etRetypePassword.setError(getResources().getString(R.string.unmatched_password));
                } else {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("device_type", "android");
                    param.put("device_id", sessionManager.getDeviceId());
                    // Filled by the token callback in methodRegisterId just before register() was
                    // called.
                    param.put("google_device_token", FCM_REG_DEVICE_ID);
                    param.put("loc_lat", String.valueOf(lat));
                    param.put("loc_lon", String.valueOf(lng));
                    param.put("first_name", firstName);
                    param.put("last_name", lastName);
                    param.put("email", email);
                    param.put("password", password);
                    param.put("app_version", version);
                    // An empty stored language becomes "en", and "in" is sent as "id". The same
                    // mapping is repeated in fbLogin.
                    String languageCode = sessionManager.getLanguage();
                    if (languageCode.equalsIgnoreCase("")) {
                        languageCode = "en";
                    }
                    if (languageCode.equalsIgnoreCase("in")) {
                        languageCode = "id";
                    }
                    // Checked again because the token request took time after the first check in
                    // methodRegisterId.
                    if (NetworkUtils.isNetworkAvailable(mActivity)) {
                        // The request runs on a new thread, and observeOn moves onNext and onError
                        // to the main thread so they can touch the dialog and views.
                        registerSubs = rccApi.register(languageCode, param)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<LoginResponse>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        progress.dismiss();
                                        e.printStackTrace();
                                        if (e instanceof SocketTimeoutException) {
                                            Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                                        } else if (e instanceof HttpException) {
                                            int statusCode = ((HttpException) e).code();
                                            if (statusCode == 500) {
                                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onNext(LoginResponse response) {
                                        // isError false means the account was created: the user,
                                        // access token and verification flags are saved before
                                        // navigating.
                                        if (!response.isError()) {
                                            sessionManager.setLoggedIn(true);
                                            sessionManager.setUserDetail(response.getUser().getId(), response.getUser().getFirstName(), response.getUser().getLastName(), response.getUser().getEmail(), response.getAccessToken());
                                            sessionManager.setBankAccount(response.getUser().getDepositeInfoUpdated() == 1);
                                            sessionManager.setPayment(response.getUser().getPaymentInfoUpdated() == 1);
                                            sessionManager.setMobileVerified(response.getUser().getMobileVerified() == 1);
                                            sessionManager.setLicenseVerified(response.getUser().getLicenceVerified());
                                            sessionManager.setMobileNumber(response.getUser().getMobileNumber().equalsIgnoreCase("") ? "" : response.getUser().getMobileNumber());
                                            sessionManager.setCountryCode(response.getUser().getMobileCountryCode().equalsIgnoreCase("") ? "" : response.getUser().getMobileCountryCode());
                                            // A booking sign-up opens number verification with the
                                            // booking extras, then still broadcasts and finishes
                                            // below.
                                            if (purpose != null && purpose.equalsIgnoreCase("book")) {
                                                // continue booking via mobile number verification
                                                Intent intent = new Intent(mActivity, ActivityVerifyNumber.class)
                                                        .putExtra("vehicle_id", vehicleId)
                                                        .putExtra("type", "book")
                                                        .putExtra("booking_date", getIntent().getSerializableExtra("booking_date"));
                                                startActivity(intent);
                                            }
                                            Intent intent = new Intent("refresh_viewpager").putExtra("message", true);
                                            if (fragmentId != R.id.rl_tab_search)
                                                intent.putExtra("fragment_id", fragmentId);
                                            // Local broadcast inside this app's process only;
                                            // fragment_id was added above only for a non-default
                                            // tab.
                                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                                            progress.dismiss();
                                            // Finishing after starting the next screen keeps back
                                            // navigation from returning to the sign-up form.
                                            finish();
                                        } else {
                                            // when error is true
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
            }
        } else {
            // Every empty field is flagged at once, not just the first one found.
            progress.dismiss();
            if (firstName.equals("")) {
                etFirstName.setError(getResources().getString(R.string.firstname_error));
            }
            if (lastName.equals("")) {
                etLastName.setError(getResources().getString(R.string.lastname_error));
            }
            if (email.equals("")) {
                etEmail.setError(getResources().getString(R.string.email_error));
            }
            if (password.equals("")) {
                etPassword.setError(getResources().getString(R.string.password_error));
            }
            if (confirmPassword.equals("")) {
                etRetypePassword.setError(getResources().getString(R.string.password_error));
            }

        }
    }

    /**
     * Needs progress to exist from the Graph login callback. When called again from
     * setPasswordOfFb after the dialog was dismissed for a password prompt, it reopens that same
     * dialog.
     */
    private void fbLogin() {
        if (progress.isShowing() == false) {
            progress.show();
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("device_type", "android");
        param.put("device_id", sessionManager.getDeviceId());
        param.put("google_device_token", FCM_REG_DEVICE_ID);
        param.put("loc_lat", String.valueOf(lat));
        param.put("loc_lon", String.valueOf(lng));
        param.put("app_version", version);
        // A JSON failure is only logged, and the keys after the failing one are left out. For
        // example, a missing picture.data still sends the id, names and email, but no profile_pic.
        try {
            param.put("fb_id", fbDataObject.getString("id"));
            param.put("first_name", fbDataObject.getString("first_name"));
            param.put("last_name", fbDataObject.getString("last_name"));
            param.put("email", fbDataObject.getString("email"));
            param.put("profile_pic", fbDataObject.getJSONObject("picture").getJSONObject("data").getString("url"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fields exist only after the password dialog was inflated, and their ids confirm they
        // came from that layout. Once set they stay, so every later call sends the password too.
        if (etNewPassword != null && etConfirmPassword != null) {
            if (etNewPassword.getId() == R.id.et_new_password && etConfirmPassword.getId() == R.id.et_confirm_password) {
                param.put("password", etNewPassword.getText().toString().trim());
            }
        }
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            String languageCode = sessionManager.getLanguage();
            if (languageCode.equalsIgnoreCase("")) {
                languageCode = "en";
            }
            if (languageCode.equalsIgnoreCase("in")) {
                languageCode = "id";
            }
            registerSubs = rccApi.fbLogin(languageCode, param)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progress.dismiss();
                            e.printStackTrace();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                int statusCode = ((HttpException) e).code();
                                if (statusCode == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(LoginResponse response) {
                            if (!response.isError()) {
                                // passwordRequired of 1 means the server wants a password for this
                                // Facebook account. The prompt's save action calls fbLogin again,
                                // now with the password.
                                if (response.getPasswordRequired() == 1) {
                                    progress.dismiss();
                                    showCreatePasswordDialog();
                                } else {
                                    sessionManager.setLoggedIn(true);
                                    sessionManager.setUserDetail(response.getUser().getId(), response.getUser().getFirstName(), response.getUser().getLastName(), response.getUser().getEmail(), response.getAccessToken());
                                    sessionManager.setBankAccount(response.getUser().getDepositeInfoUpdated() == 1);
                                    sessionManager.setPayment(response.getUser().getPaymentInfoUpdated() == 1);
                                    sessionManager.setMobileNumber(response.getUser().getMobileNumber().equals("") ? "" : response.getUser().getMobileNumber());
                                    sessionManager.setCountryCode(response.getUser().getMobileCountryCode().equals("") ? "" : response.getUser().getMobileCountryCode());
                                    int mobileVerified = response.getUser().getMobileVerified();
                                    int licenceVerified = response.getUser().getLicenceVerified();
                                    sessionManager.setMobileVerified(mobileVerified == 1);
                                    sessionManager.setLicenseVerified(licenceVerified);
                                    Intent intent = new Intent("refresh_viewpager").putExtra("message", true);
                                    if (fragmentId != R.id.rl_tab_search)
                                        intent.putExtra("fragment_id", fragmentId);
                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                                    // Booking continues with the first unmet step: phone
                                    // (ActivityVerifyNumber when no number is stored, else
                                    // ActivityMobileVerification), then licence, else the
                                    // calendar. Each early exit dismisses and finishes itself
                                    // because it returns before the common exit.
                                    if (purpose != null && purpose.equalsIgnoreCase("book")) {
                                        if (mobileVerified == 0) {
                                            // goto mobile verify after fb login success
                                            Intent intent1;
                                            // Reads the number saved a few lines above from this
                                            // same response.
                                            if (sessionManager.getMobileNumber().equals(""))
                                                intent1 = new Intent(mActivity, ActivityVerifyNumber.class);
                                            else
                                                intent1 = new Intent(mActivity, ActivityMobileVerification.class);

                                            intent1.putExtra("vehicle_id", vehicleId).putExtra("type", "book")
                                                    .putExtra("booking_date", getIntent().getSerializableExtra("booking_date"));
                                            startActivity(intent1);

                                            progress.dismiss();
                                            finish();
                                            return;
                                        }
                                        if (licenceVerified == 0) {
                                            // goto license verify after fb login success
                                            Intent intent2 = new Intent(mActivity, ActivityVerifyLicense.class)
                                                    .putExtra("vehicle_id", vehicleId).putExtra("type", "book")
                                                    .putExtra("booking_date", getIntent().getSerializableExtra("booking_date"));
                                            startActivity(intent2);
                                            progress.dismiss();
                                            finish();
                                            return;
                                        }
                                        Intent intent3 = new Intent(mActivity, ActivityCalendar.class)
                                                .putExtra("vehicle_id", vehicleId).putExtra("type", "book")
                                                .putExtra("booking_date", getIntent().getSerializableExtra("booking_date"));
                                        startActivity(intent3);
                                    }
                                    progress.dismiss();
                                    finish();
                                }
                            } else {
                                // when error is true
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
     * Inflates the create-password dialog, fills the read-only name and email from fbDataObject,
     * and assigns the two password fields that fbLogin later checks.
     */
    private void showCreatePasswordDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_create_password, null);
        pwDialog = new Dialog((mActivity));
        pwDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pwDialog.setContentView(dialogLayout);
        pwDialog.show();
        // The window is set to full width only after show().
        pwDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvFirstName = dialogLayout.findViewById(R.id.tv_first_name);
        TextView tvLastName = dialogLayout.findViewById(R.id.tv_last_name);
        TextView tvEmail = dialogLayout.findViewById(R.id.tv_email);
        etNewPassword = dialogLayout.findViewById(R.id.et_new_password);
        etConfirmPassword = dialogLayout.findViewById(R.id.et_confirm_password);
        TextView tvSave = dialogLayout.findViewById(R.id.tv_save);

        try {
            String firstName = fbDataObject.getString("first_name");
            String lastName = fbDataObject.getString("last_name");
            String email = fbDataObject.getString("email");

            tvFirstName.setText(firstName);
            tvLastName.setText(lastName);
            tvEmail.setText(email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the new dialog without waiting for a field tap.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPasswordOfFb();
            }
        });
        // Done on the confirm field submits like the save button.
        etConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

    /**
     * On a match, fbLogin reads the password synchronously while the dialog fields still hold it,
     * and only then is the dialog dismissed. If both fields are empty, the early return flags only
     * the new-password field.
     */
    private void setPasswordOfFb() {
        String password = etNewPassword.getText().toString().trim();
        String confirmPw = etConfirmPassword.getText().toString().trim();
        if (!password.equals("") && !confirmPw.equals("")) {
            if (!password.equals(confirmPw)) {
                etConfirmPassword.setError(getResources().getString(R.string.unmatched_password));
                return;
            } else {
                fbLogin();
                pwDialog.dismiss();
            }
        } else {
            if (password.equals("")) {
                etNewPassword.setError(getString(R.string.password_error));
                return;
            }
            if (confirmPw.equals("")) {
                etConfirmPassword.setError(getString(R.string.password_error));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sign_up:
                methodRegisterId(true);
                break;
            case R.id.tv_register_fb:
                // Asks for the public_profile and email permissions; the result reaches the
                // registered callback through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
                break;
            case R.id.tv_login:
                // Switches to the login screen carrying the tab id and, for a booking, the booking
                // extras, then closes this screen.
                Intent intent = new Intent(mActivity, ActivityLogin.class).putExtra("fragment_id", fragmentId);
                if (purpose != null && purpose.equalsIgnoreCase("book")) {
                    intent.putExtra("vehicle_id", vehicleId).putExtra("type", "book")
                            .putExtra("booking_date", getIntent().getSerializableExtra("booking_date"));
                }
                startActivity(intent);
                finish();
                break;
            case R.id.tv_terms_of_use:
                // Opens the terms and privacy addresses from Constants in whatever app handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TERMS_OF_USE)));
                break;
            case R.id.tv_privacy_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PRIVACY_POLICY)));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook login result never reaches the LoginManager callback
        // registered in facebookSetup.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests updates from every enabled provider, at most every 60000 ms and 1 m. If neither
     * fine nor coarse permission is granted it returns without requesting anything, and it never
     * asks for the permission itself.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                //Name of the provider, minTime between notifications in milliseconds, min distance between notifications in meters, listener
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.requestLocationUpdates(provider, 60000, 1, this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        // Same permission gate as onResume; when neither permission is held no updates were
        // registered, so there is nothing to remove.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps only the latest fix from whichever provider reported last.
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
    @Override
    protected void onDestroy() {
        // Cancelling stops onNext or onError from touching the dialog and views of a destroyed
        // activity.
        if (registerSubs != null && !registerSubs.isUnsubscribed()) {
            registerSubs.unsubscribe();
        }
        super.onDestroy();
    }


    /**
     * Flags a name field while it has more than 10 characters and clears the error at 10 or fewer.
     * It counts raw characters while methodRegisterId trims, so "  Alexander " (12) shows an error
     * here but passes as "Alexander" (9) at submit.
     */
    public class Watcher implements TextWatcher {
        EditText etText;

        public Watcher(EditText text) {
            etText = text;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 10) {
                etText.setError(getResources().getString(R.string.text_length_should_less_than));
            } else {
                etText.setError(null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
