/*
 * Shows the user's payout bank account number and opens the screen for changing it. onCreate
 * registers a local broadcast receiver for "last_four_account" and loads the account through
 * getAccountInfo. That Rx call shows the result, caches it on the application object and saves it
 * in the session. When a broadcast arrives with its message extra set to true, the same load runs
 * again and replaces any load still in flight. onDestroy unregisters the receiver and cancels the
 * request.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.UserBankAccountResponse;

import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityEarning extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ActivityEarning.class.getSimpleName();
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;

    /**
     * Current account request; getAccountInfo cancels it before starting a new one, and onDestroy
     * cancels it at the end.
     */
    private Subscription depositeSubs ;
    private ImageView ivBack ;
    private TextView tvChangeAccount;
    private TextView tvTitle ;
    private Toolbar toolbar;
    private TextView tvAccountLastDigit;
    // kept so that the same instance is unregistered in onDestroy
    private BroadcastReceiver accountReceiver;

    private  RccApi rccApi = RccApiService.createService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        mActivity = this;
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.earnings));

        ivBack.setOnClickListener(this);
        tvChangeAccount.setOnClickListener(this);

        accountReceiver = messageReceiver();
        // Only broadcasts with the action last_four_account reach the receiver, and through
        // LocalBroadcastManager they come only from within this app's process.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(accountReceiver, new IntentFilter("last_four_account"));
        getAccountInfo(mActivity);

    }

    private void init(){
        sessionManager = new SessionManager(mActivity);
        toolbar =  findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvAccountLastDigit = findViewById(R.id.tv_account_last_digit);
        tvChangeAccount = findViewById(R.id.tv_change_account);

    }

    private void getAccountInfo(Context context){
        // Skips the load when the screen is finishing, so no dialog is shown on a closing
        // activity.
        if (!mActivity.isFinishing()) {

            // A reload replaces a load still running: its dialog closes and its answer is dropped.
            if (depositeSubs != null) depositeSubs.unsubscribe();
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = ProgressDialog.show(ActivityEarning.this, "", getString(R.string.loading), true, false);

            // The context argument, either this activity or the receiver's context, is used for
            // the network check, the toasts and the no-connection dialog.
            if (NetworkUtils.isNetworkAvailable(context)) {


                depositeSubs = rccApi.getUserDepositeInfo(sessionManager.getUserDetail().get("user_token"),
                        sessionManager.getUserDetail().get("user_id"))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserBankAccountResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // Only a timeout or an HTTP 500 gets a toast; other errors just close the
                        // dialog and leave the previous number shown.
                        if (e instanceof SocketTimeoutException) {
                            Toast.makeText(context, R.string.time_out, Toast.LENGTH_SHORT).show();
                        } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                            Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onNext(UserBankAccountResponse userBankAccountResponse) {

                        if (!userBankAccountResponse.isError()) {
                            CymeDorApplication.getInstance().setUserBankAccountResponse(userBankAccountResponse);
                            // The result's account number is shown as it comes and stored in the
                            // session through setLastFourAccount.
                            String lastFourAccount = userBankAccountResponse.getResult().getAccountNumber();
                            tvAccountLastDigit.setText(lastFourAccount);
                            sessionManager.setLastFourAccount(lastFourAccount);
                        } else {
                            Toast.makeText(context, userBankAccountResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        progressDialog.dismiss();
                    }
                });

            } else {

                progressDialog.dismiss();
                NetworkUtils.showNoConnectionDialog(context);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_change_account:
                startActivity(new Intent(mActivity, ActivityBankAccountNew.class));
                break;
            case R.id.iv_back:
                finish();
                break;
        }

    }

    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing or false message extra leaves the screen as it is; true reloads the
                // account.
                if (intent.getBooleanExtra("message", false))
                    getAccountInfo(context);
            }
        };
    }


    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy and only if the receiver was set, unregistering the same
        // instance that was registered.
        if (accountReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(accountReceiver);
        }

        if (depositeSubs != null && !depositeSubs.isUnsubscribed()){
            depositeSubs.unsubscribe();
        }
        super.onDestroy();
    }
}
