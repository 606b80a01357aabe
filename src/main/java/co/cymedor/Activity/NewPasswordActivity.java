/*
 * Sets a new password using a token passed in through the launching intent's access_token extra.
 * The user types the password twice, and the save label calls resetPassword. That method checks
 * that the trimmed entries match and that a network is available, then sends the token and
 * password through RccApi.newPassword on a new thread and reports the outcome on the main thread.
 * The resulting Subscription is kept so onDestroy can cancel it. Leaving the screen opens
 * MainActivity when the application reports it was closed.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.SimpleResponse;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewPasswordActivity extends AppCompatActivity implements View.OnClickListener{

    private Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle, tvSavePassword;
    private EditText etNewPassword, etConfirmNewPassword;

    private SessionManager sessionManager;
    private RccApi rccApi = RccApiService.createService();
    /**
     * Holds only the latest request; each save tap replaces it, and onDestroy cancels it if it is
     * still running.
     */
    private Subscription newPasswordSubs;

    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        mActivity = this;
        // This is null when the intent has no such extra; it is sent unchanged as the token field.
        accessToken = getIntent().getStringExtra("access_token");
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.new_password));
        ivBack.setOnClickListener(this);
        tvSavePassword.setOnClickListener(this);
    }
    private void init(){
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);

        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmNewPassword= findViewById(R.id.et_confirm_new_password);
        tvSavePassword = findViewById(R.id.tv_save_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_save_password:
                resetPassword();
                break;
        }
    }

    private void resetPassword() {
        // The dialog is shown before any check and the user cannot cancel it, so every branch
        // below must dismiss it: the error callback, the success callback and the local failure
        // branch each do.
        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        String newPassword = etNewPassword.getText().toString().trim();
        String confirmNewPassword = etConfirmNewPassword.getText().toString().trim();

        // Matching uses trimmed text, so "abc " and "abc" count as equal and "abc" is what gets
        // sent; two empty fields also match.
        if (newPassword.equals(confirmNewPassword) && NetworkUtils.isNetworkAvailable(mActivity)) {
            HashMap<String, String> data = new HashMap<>();
            data.put("token", accessToken);
            data.put("password", newPassword);

            // The request carries the session's language and runs on a new thread, while its
            // callbacks run on the main thread, where toasts and dialog changes are allowed.
            newPasswordSubs = rccApi.newPassword(sessionManager.getLanguage(), data)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResponse>() {
                        @Override
                        public void onCompleted() { }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // Every failure says the password was not changed: a timeout, an
                            // HTTP 500, or any other refusal or network failure.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(SimpleResponse response) {
                            Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            // A mismatch takes precedence over being offline: with mismatched entries and no
            // network, only the field error appears and no connection dialog is shown.
            if (!newPassword.equals(confirmNewPassword))
                etConfirmNewPassword.setError(getString(R.string.unmatched_password));
            else
                NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    @Override
    public void onBackPressed() {
        // When the application reports it was closed, MainActivity is started before finishing, so
        // closing this screen opens it rather than just ending.
        if (CymeDorApplication.getInstance().isAppClosed()) {
            Intent mainIntent = new Intent(mActivity, MainActivity.class);
            startActivity(mainIntent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending request from calling back into a destroyed activity to
        // show toasts or dismiss its dialog.
        if (newPasswordSubs != null && !newPasswordSubs.isUnsubscribed()) {
            newPasswordSubs.unsubscribe();
        }
        super.onDestroy();
    }
}
