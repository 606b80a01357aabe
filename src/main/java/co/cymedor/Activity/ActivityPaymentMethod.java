/*
 * Shows the number from the user's saved card and opens the screen for managing the payment
 * method. The card info loads when the screen is created, and again when a "last_four_card" local
 * broadcast carries a true "message" extra. Each load first cancels the one still running. A
 * successful reply is stored on the application object and in the session, and its card number is
 * shown as given. onDestroy releases the receiver and the running load.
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
import co.cymedor.retrofit.model.UserCardResponse;

import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityPaymentMethod extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ActivityPaymentMethod.class.getSimpleName();
    private Activity mActivity;
    private TextView tvCreditCardLastDigit;

    private TextView tvPaymentMethod;

    private ImageView ivBack;

    private TextView tvTitle;

    private Toolbar toolbar;

    private SessionManager sessionManager;
    /**
     * Shared client that getCardInfo uses for every load.
     */
    private RccApi rccApi = RccApiService.createService();
    /**
     * The load in flight; getCardInfo cancels it before starting another, and onDestroy cancels it
     * on teardown.
     */
    private Subscription paymentSubs;
    /**
     * One dialog field shared by all loads; each call to getCardInfo replaces it.
     */
    private ProgressDialog progressDialog;

    // Kept so the same instance can be unregistered in onDestroy
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        mActivity = this;
        init();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.payment_method));

        ivBack.setOnClickListener(this);
        tvPaymentMethod.setOnClickListener(this);

        receiver = messageReceiver();
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(receiver, new IntentFilter("last_four_card"));


        // First load. Later loads come only from the receiver.
        getCardInfo(mActivity);

    }

    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);

        tvCreditCardLastDigit = findViewById(R.id.tv_credit_card_last_digit);
        tvPaymentMethod = findViewById(R.id.tv_payment_method);
        this.sessionManager = new SessionManager(mActivity);
    }

    /**
     * The given context serves the network check, toasts and the no-connection dialog. From
     * onCreate it is this activity; from the receiver it is the context passed to onReceive.
     */
    private void getCardInfo(final Context context) {
        // A reload replaces a load still running: its dialog closes and its answer is dropped.
        if (paymentSubs != null) paymentSubs.unsubscribe();
        if (progressDialog != null) progressDialog.dismiss();
        // If showing the dialog throws, the error is printed and the load still goes ahead.
        try {
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }

        // Offline, no request is made: the dialog just opened is closed and the no-connection
        // dialog shows.
        if (NetworkUtils.isNetworkAvailable(context)) {
            paymentSubs = rccApi.userCardInfo(sessionManager.getUserDetail().get("user_token"), sessionManager.getUserDetail().get("user_id"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserCardResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable error) {
                            progressDialog.dismiss();
                            error.printStackTrace();
                            if (error instanceof SocketTimeoutException) {
                                Toast.makeText(context, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (error instanceof HttpException && ((HttpException) error).code() == 500) {
                                Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onNext(UserCardResponse response) {
                            if (!response.isError()) {
                                // The whole response goes on the application object, and the card
                                // number goes to both the label and the session.
                                CymeDorApplication.getInstance().setUserCardResponse(response);
                                String lastFourDigits = response.getResult().getCreditCardNumber();
                                tvCreditCardLastDigit.setText(lastFourDigits);
                                sessionManager.setLastFourCard(lastFourDigits);
                            } else {
                                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Runs on both branches, so the dialog closes whether or not the
                            // server set the error flag.
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(context);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_payment_method:
                startActivity(new Intent(mActivity, ActivityPaymentNew.class));
                break;
        }
    }

    /**
     * Builds the receiver for "last_four_card". Only a true boolean "message" extra starts a
     * reload; a missing extra defaults to false and does nothing.
     */
    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isCardAdded = intent.getBooleanExtra("message", false);

                if (isCardAdded) {
                    getCardInfo(context);
                }
            }
        };
    }

    /**
     * Unregistering and unsubscribing here stop broadcasts and late replies from reaching this
     * screen's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        }
        if (paymentSubs != null && !paymentSubs.isUnsubscribed()) {
            paymentSubs.unsubscribe();
        }
        super.onDestroy();
    }
}
