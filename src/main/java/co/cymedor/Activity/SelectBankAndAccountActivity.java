/*
 * Lets the user pick either an account type or a bank from one list and hands the pick back to the
 * caller as an activity result. The "select_account" extra chooses the mode. When it is true, two
 * fixed entries are added locally. When it is false, banks are fetched over the network through an
 * RxJava subscription and appended to the same list the adapter wraps. The "id" extra marks the
 * earlier choice as checked, a row tap returns the picked item and closes the screen, and
 * onDestroy cancels a request still in flight.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.Adapter.BankAndAccountAdapter;
import co.cymedor.R;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.BankResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectBankAndAccountActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvBank;
    private BankAndAccountAdapter adapter;
    private Activity mActivity;
    /**
     * The adapter is built on this same list instance, so both fill paths add items here and then
     * call notifyDataSetChanged instead of replacing the list.
     */
    private List<BankResponse.Result> resultList = new ArrayList<>();
    private RccApi rccApi = RccApiService.createService();
    private SessionManager sessionManager;
    private ProgressDialog progressDialog;
    private String id;
    /**
     * Read once in onCreate; it decides both how the list is filled and whether the click result
     * carries a bank brand.
     */
    private boolean selectAccount;
    /**
     * Kept so onDestroy can cancel the bank request; it stays null in account mode or when the
     * device is offline.
     */
    private Subscription bankSubs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank_and_account);
        mActivity = SelectBankAndAccountActivity.this;

        // init must run before initListener and setSupportActionBar, because both use the toolbar
        // and views it looks up.
        init();
        initListener();
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The adapter is attached before the extras are read, so each branch below only has to
        // fill resultList.
        adapter = new BankAndAccountAdapter(mActivity, resultList);
        lvBank.setAdapter(adapter);

        id = getIntent().getStringExtra("id");
        selectAccount = getIntent().getBooleanExtra("select_account", false);

        if (selectAccount) {
            tvTitle.setText(getResources().getText(R.string.account_type));
            resultList.add(new BankResponse.Result("1", "Individual", ""));
            resultList.add(new BankResponse.Result("2", "Corporation", ""));

            // The incoming id is used as a 1-based row position: id "2" checks row 1, the
            // Corporation entry. A non-numeric id makes Integer.parseInt throw
            // NumberFormatException.
            if (id != null)
                lvBank.setItemChecked(Integer.parseInt(id) - 1, true);

            adapter.notifyDataSetChanged();
        } else {
            tvTitle.setText(getResources().getText(R.string.bank));
            getBankList();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        lvBank = findViewById(R.id.lv_bank);

        sessionManager = new SessionManager(mActivity);
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the adapter through the parent view, so it is the object
                // held in resultList at that row.
                BankResponse.Result bItem = (BankResponse.Result) parent.getItemAtPosition(position);

                Intent data = new Intent()
                        .putExtra("id", bItem.getId())
                        .putExtra("name", bItem.getName());

                if (!selectAccount)
                    data.putExtra("bank_brand", bItem.getBankBrand());

                // When this activity is embedded in a parent activity, the result is set on the
                // parent instead, so that it reaches the caller.
                if (getParent() == null)
                    setResult(Activity.RESULT_OK, data);
                else
                    getParent().setResult(Activity.RESULT_OK, data);

                finish();
            }
        });
    }

    private void getBankList() {
        // The last argument makes the dialog non-cancelable, so it stays up until onNext, onError
        // or the offline branch dismisses it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // The call runs on a new thread and its callbacks are delivered on the main thread,
            // which onNext and onError need because they touch views, the adapter and Toasts.
            bankSubs = rccApi.bank(sessionManager.getLanguage())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BankResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // A timeout and an HTTP 500 have their own message; any other
                            // failure asks to try again, so the empty list is not taken as "no banks".
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                HttpException error = (HttpException) e;
                                switch (error.code()) {
                                    case 500:
                                        Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Toast.makeText(mActivity, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } else {
                                Toast.makeText(mActivity, R.string.please_try_again, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(BankResponse bankResponse) {

                            // Results are appended in response order, so index i is also the row
                            // position. The row whose id equals the incoming id, ignoring case, is
                            // checked; a null id matches no row.
                            if (!bankResponse.isError()) {
                                for (int i = 0; i < bankResponse.getResult().size(); i++) {
                                    if (bankResponse.getResult().get(i).getId().equalsIgnoreCase(id))
                                        lvBank.setItemChecked(i, true);
                                    resultList.add(bankResponse.getResult().get(i));
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // On a server-flagged error its own message is shown and the list
                                // stays empty.
                                Toast.makeText(mActivity, bankResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps a late onNext or onError from touching the views and dialog of a
        // destroyed activity.
        if (bankSubs != null && !bankSubs.isUnsubscribed())
            bankSubs.unsubscribe();

        super.onDestroy();
    }
}
