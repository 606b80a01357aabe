/*
 * Sends a feedback message from the signed-in user to the backend. submitFeedback reads the email,
 * subject and message and shows a progress dialog. When all three are non-empty and a network is
 * available, it posts them with the session's user id and token through RccApi.sendFeedback. A
 * successful reply shows the server's message and closes the screen, while a failed check marks
 * each problem on the form. onDestroy cancels a pending request.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.R;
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

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etEmail;
    private EditText etSubject;
    private EditText etFeedback;
    private Button btnSubmit;
    private ImageView ivBack;
    private TextView tvTitle;
    private SessionManager sessionManager;
    private Toolbar toolbar;
    /**
     * Created on each submission and dismissed by every branch of submitFeedback and its
     * callbacks.
     */
    ProgressDialog progressDialog;
    private Activity mActivity;
    private RccApi rccApi = RccApiService.createService();
    private Subscription feedbackSubs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mActivity = this;
        init();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.feedback));

        ivBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    //Initializing
    private void init() {
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        etEmail = findViewById(R.id.et_email);
        etSubject = findViewById(R.id.et_subject);
        etFeedback = findViewById(R.id.et_feedback_message);
        btnSubmit = findViewById(R.id.btn_submit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_submit:
                submitFeedback();
                break;
        }
    }

    // Submit feedback to back end
    private void submitFeedback() {
        // Values are trimmed, so input made only of spaces counts as empty.
        String mEmail = etEmail.getText().toString().trim();
        String mSubject = etSubject.getText().toString().trim();
        String mFeedback = etFeedback.getText().toString().trim();
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(mActivity);
        try {
            // A failure to show the dialog is printed, and submission continues.
            progressDialog = ProgressDialog.show(mActivity, "", "Loading in...", true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }

        // All three fields must be non-empty; for example, a blank subject alone blocks the
        // request.
        if (!mEmail.equals("") && !mSubject.equals("") && !mFeedback.equals("") && isNetworkAvailable) {

            HashMap<String , Object> dataMap = new HashMap<>();
            dataMap.put("user_id", sessionManager.getUserDetail().get("user_id"));
            dataMap.put("email", mEmail);
            dataMap.put("subject", mSubject);
            dataMap.put("feedback", mFeedback);
            String key = sessionManager.getUserDetail().get("user_token");

            // The request runs on the io scheduler, and callbacks come back on the main thread so
            // they can show toasts and finish the activity.
            feedbackSubs = rccApi.sendFeedback(key, dataMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SimpleResponse>() {
                @Override
                public void onCompleted() { }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    // Only timeouts and HTTP 500 produce a message; other errors just close the
                    // dialog and print the trace.
                    if (e instanceof SocketTimeoutException) {
                        Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                    } else if (e instanceof HttpException) {
                        if (((HttpException) e).code() == 500)
                            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNext(SimpleResponse response) {
                    // An error response shows nothing and keeps the form open for another attempt.
                    if (!response.isError()) {
                        Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    progressDialog.dismiss();
                }
            });
        } else {
            progressDialog.dismiss();
//          If any error occurs
            if (mEmail.equals("")) {
                etEmail.setError(getResources().getString(R.string.email_error));
            }
            if (mSubject.equals("")) {
                etSubject.setError(getResources().getString(R.string.subject_error));
            }
            if (mFeedback.equals("")) {
                etFeedback.setError(getResources().getString(R.string.feedback_error));
            }
            if (!isNetworkAvailable) {
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing here stops callbacks from touching a destroyed activity; the dialog of
        // the pending submission goes with the screen.
        if (feedbackSubs != null && !feedbackSubs.isUnsubscribed()) {
            feedbackSubs.unsubscribe();
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
