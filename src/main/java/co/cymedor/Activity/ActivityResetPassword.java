/*
 * Lets a user ask the server for a password-reset email. onCreate wires the toolbar back icon and
 * the send button to the shared onClick handler. Sending reads the trimmed email and checks it and
 * the network. It then calls the reset endpoint with the stored language on a background thread
 * and handles the result on the main thread. A success response calls clearSession and shows a
 * dialog whose OK button returns to MainActivity. The pending request is kept in a field so
 * onDestroy can cancel it.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.R;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.SimpleResponse;

import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityResetPassword extends AppCompatActivity implements View.OnClickListener {

    private Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private ProgressDialog progressDialog;
    private EditText etEmail;
    private TextView tvSendEmail;


    /**
     * Created once per activity instance, when the object is constructed and before onCreate runs.
     */
    private RccApi rccApi = RccApiService.createService();
    private SessionManager sessionManager;
    /**
     * Holds the in-flight reset request so onDestroy can unsubscribe; it stays null until the
     * first valid send.
     */
    private Subscription resetPasswordSubs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Assigned before init because init passes mActivity to SessionManager; reversing the
        // order would hand it null.
        mActivity = ActivityResetPassword.this;
        init();
        setSupportActionBar(toolbar);
        // The title is shown by the custom tvTitle inside the toolbar, so the action bar's own
        // title and up arrow are turned off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle.setText(getResources().getString(R.string.reset_password));
        ivBack.setOnClickListener(this);
        tvSendEmail.setOnClickListener(this);

    }

    private void init()
    {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        etEmail = findViewById(R.id.et_email);
        tvSendEmail = findViewById(R.id.tv_send_email);
        sessionManager = new SessionManager(mActivity);
    }

    @Override
    public void onClick(View view) {
        // Both views arrive here because the activity registered itself as their click listener;
        // any other id is ignored.
        switch (view.getId())
        {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_send_email:

                sendEmailAddressToServer();

                break;
        }
    }

    /**
     * This method send email address to server
     */

    private void sendEmailAddressToServer()
    {
        // The dialog is shown before validation and is not cancelable (last argument false), so
        // every branch below, errors included, must dismiss it or the screen stays blocked.
        progressDialog = ProgressDialog.show(mActivity,"",getString(R.string.sending_email_address),true,false);
        // Trimmed, so input made only of spaces counts as empty.
        final String email = etEmail.getText().toString().trim();

        // Both conditions must hold to send; otherwise the else branch reports the failure,
        // checking the empty email first.
        if(!email.equals("") && NetworkUtils.isNetworkAvailable(mActivity))
        {
            // Network work runs on a new thread while callbacks are delivered on the main thread,
            // where the toasts and dialogs below may touch views.
            resetPasswordSubs = rccApi.resetPassword(sessionManager.getLanguage(),email)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();

                            // Only timeouts and HTTP 500 produce a message; any other error just
                            // closes the progress dialog.
                            if(e instanceof SocketTimeoutException)
                            {
                                Toast.makeText(mActivity, R.string.time_out,Toast.LENGTH_SHORT).show();
                            }

                            else if(e instanceof HttpException)
                            {
                                if(((HttpException)e).code() == 500)
                                {
                                    Toast.makeText(mActivity, R.string.server_error,Toast.LENGTH_SHORT).show();

                                }
                            }

                        }

                        @Override
                        public void onNext(SimpleResponse resetPasswordResponse) {

                            // A null body or a set error flag falls through to the toast, which
                            // uses the server message when a body exists and the generic server
                            // error text otherwise.
                            if(resetPasswordResponse!=null && !resetPasswordResponse.isError())
                            {
                                // The session is cleared before the dialog appears, so it is gone
                                // even if the user leaves without pressing OK.
                                sessionManager.clearSession();
                                showAlertDialog(resetPasswordResponse.getMessage());

                            }
                            else
                            {
                                Toast.makeText(mActivity, resetPasswordResponse != null ? resetPasswordResponse.getMessage() : getString(R.string.server_error),Toast.LENGTH_SHORT).show();
                            }

                            progressDialog.dismiss();
                        }
                    });
        }
        else
        {
            progressDialog.dismiss();

            // An empty email takes precedence over no network: with both, only the field error is
            // shown.
            if(email.equals(""))
            {
                etEmail.setError(getString(R.string.enter_email));
            }

            else
            {
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        }

    }

    /**
     * This method will show alert dialog with custom message
     * @param message  message which to show in alert dialog
     */


    private void showAlertDialog(String message)
    {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task
                        // and finishes the activities above it, instead of stacking a new copy.
                        startActivity(new Intent(mActivity,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {

        // Cancelling keeps onNext or onError from running against the views of a destroyed
        // activity.
        if(resetPasswordSubs!=null && !resetPasswordSubs.isUnsubscribed())
            resetPasswordSubs.unsubscribe();

        super.onDestroy();
    }
}
