/*
 * Lets the user view and save the bank account that deposits go to. On create, the form is filled
 * from a response cached on the application when that response is present, successful, and no
 * language change is flagged. Otherwise, if the session says an account is set, the account is
 * fetched from the server and cached. The account type and the bank are chosen in a separate
 * picker screen and come back through onActivityResult under request codes 102 and 103, setting
 * accountType, accountTypeId, bankId and bankBrand. Saving checks the form, posts a parameter map,
 * marks the session, broadcasts "last_four_account" and closes the screen.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import co.cymedor.retrofit.model.SimpleResponse;
import co.cymedor.retrofit.model.UserBankAccountResponse;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityBankAccountNew extends AppCompatActivity implements View.OnClickListener {

    private Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle, tvSave, tvAccountType, tvBankName;
    private LinearLayout llAccountType, llBankName;
    private EditText etAccountName, etEmail, etAccountNumber, etDesc, etTax;
    /**
     * One client, created with the activity, serves both the fetch in getAccountInfo and the save
     * in sendToServer.
     */
    private RccApi rccApi = RccApiService.createService();
    private SessionManager sessionManager;
    /**
     * The fetch and the save both store their subscription here, so a newer request replaces the
     * older reference, and onDestroy can only unsubscribe the most recent one.
     */
    private Subscription depositeSubs;
    /**
     * Each request puts a new dialog in this field, and each exit path of getAccountInfo and
     * sendToServer dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * All four stay null until parseResponse or a picker result sets them. sendToServer will not
     * send while accountType, bankId or bankBrand is null. accountTypeId and bankId are also sent
     * to the picker to preselect the current choice.
     */
    private String accountType, bankId, bankBrand, accountTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_new);
        // This must be set before init, because init builds the SessionManager from mActivity.
        mActivity = ActivityBankAccountNew.this;
        // init runs before the toolbar setup and listener wiring below, because every view field
        // is null until it runs.
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle.setText(R.string.bank_account);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(R.string.save);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        llAccountType.setOnClickListener(this);
        llBankName.setOnClickListener(this);

        // A successful cached response is used only when the language-change flag is false. When
        // the flag is true, or nothing is cached, the fetch runs if the session has a bank
        // account. If neither holds, the form stays empty.
        UserBankAccountResponse accountResponse = CymeDorApplication.getInstance().getUserBankAccountResponse();
        boolean languageChanged = CymeDorApplication.getInstance().isLanguageChanged();
        if (accountResponse != null && !accountResponse.isError() && !languageChanged) {
            parseResponse(accountResponse);
        } else if (sessionManager.isBankAccountSet()){
            getAccountInfo();
        }
    }

    /**
     * Fills the form from a successful response and restores the local account type, its id,
     * bank id and brand so that a save without new picks still passes validation.
     */
    private void parseResponse(UserBankAccountResponse accountResponse){
        etAccountName.setText(accountResponse.getResult().getName());
        etEmail.setText(accountResponse.getResult().getEmail());
        etTax.setText(accountResponse.getResult().getTaxId());
        // The number is set only as a hint, so the field's text stays empty and sendToServer asks
        // for it to be typed again before any save. For example, a returned value of 1234 shows as
        // the hint "**** 1234".
        etAccountNumber.setHint("**** " + accountResponse.getResult().getAccountNumber());
        etDesc.setText(accountResponse.getResult().getDescription());
        accountType = accountResponse.getResult().getAccountType();
        // Any type other than "corporation", compared ignoring case, maps to id "1". So
        // "Corporation" gives "2" and "individual" gives "1".
        if (accountType.equalsIgnoreCase("corporation")) {
            accountTypeId = "2";
        } else {
            accountTypeId = "1";
        }
        tvAccountType.setText(accountType);
        tvAccountType.setTextColor(getResources().getColor(android.R.color.black));
        tvBankName.setText(accountResponse.getResult().getBankName());
        tvBankName.setTextColor(getResources().getColor(android.R.color.black));

        bankId = accountResponse.getResult().getBankId();
        bankBrand = accountResponse.getResult().getBankBrand();

        // Each cursor moves to the end of the restored text. The account number field holds no
        // text, so its cursor goes to position 0.
        etAccountName.setSelection(etAccountName.getText().length());
        etEmail.setSelection(etEmail.getText().length());
        etTax.setSelection(etTax.getText().length());
        etDesc.setSelection(etDesc.getText().length());
        etAccountNumber.setSelection(etAccountNumber.getText().length());
    }

    private void init() {
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);
        etAccountName = findViewById(R.id.et_account_name);
        etEmail = findViewById(R.id.et_email);
        etTax = findViewById(R.id.et_tax_id);
        etAccountNumber = findViewById(R.id.et_account_number);
        etDesc = findViewById(R.id.et_desc);
        llAccountType = findViewById(R.id.ll_account_type);
        tvAccountType = findViewById(R.id.tv_account_type);
        llBankName = findViewById(R.id.ll_bank_name);
        tvBankName = findViewById(R.id.tv_bank_name);
    }

    private void getAccountInfo() {
        // The last argument makes the dialog non-cancelable. It is shown before the network check,
        // so both branches below must dismiss it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // The token and the user id are both read from the session's user detail map.
            depositeSubs = rccApi.getUserDepositeInfo(sessionManager.getUserDetail().get("user_token"), sessionManager.getUserDetail().get("user_id"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserBankAccountResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only a timeout or an HTTP 500 shows a message. Any other failure
                            // just closes the dialog and leaves the form as it was.
                            progressDialog.dismiss();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(UserBankAccountResponse accountResponse) {
                            // Only a successful response is cached, so a later onCreate can fill
                            // the form without asking the server again.
                            if (!accountResponse.isError()) {
                                CymeDorApplication.getInstance().setUserBankAccountResponse(accountResponse);
                                parseResponse(accountResponse);
                            } else {
                                Toast.makeText(mActivity, accountResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is dismissed only after parseResponse has filled the
                            // form, or after the error toast.
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // tv_next is the toolbar text that init relabels as the save action.
            case R.id.tv_next:
                sendToServer();
                break;
            case R.id.ll_account_type:
                // Both choices open the same picker screen. This one carries the select_account
                // flag and the bank choice does not.
                Intent accountTypeIntent = new Intent(mActivity, SelectBankAndAccountActivity.class).putExtra("select_account", true);
                if (accountTypeId != null) {
                    accountTypeIntent.putExtra("id", accountTypeId); // key: id value: account type id
                }
                // The request codes 102 and 103 must match the cases in onActivityResult.
                startActivityForResult(accountTypeIntent, 102);
                break;
            case R.id.ll_bank_name:
                Intent intent = new Intent(mActivity, SelectBankAndAccountActivity.class);
                if (bankId != null) {
                    intent.putExtra("id", bankId); // key: id value: bank_id
                }
                startActivityForResult(intent, 103);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                if (resultCode == RESULT_OK) {
                    // Any other result code, such as a cancel, changes nothing, so the earlier
                    // choice and its label stay.
                    accountTypeId = data.getStringExtra("id");
                    accountType = data.getStringExtra("name");
                    tvAccountType.setText(accountType);
                    tvAccountType.setTextColor(getResources().getColor(android.R.color.black));
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    bankId = data.getStringExtra("id"); //bank_id
                    tvBankName.setText(data.getStringExtra("name"));
                    // bankId is needed by validation and for preselecting in the picker. Only
                    // bankBrand is sent in the save request.
                    bankBrand = data.getStringExtra("bank_brand");
                    tvBankName.setTextColor(getResources().getColor(android.R.color.black));
                }
                break;
        }
    }

    private void sendToServer() {
        // The dialog opens before any validation, so every failing branch below dismisses it
        // before returning.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.saving_account), true, false);
        String accountName = etAccountName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String taxId = etTax.getText().toString().trim();
        String accountNumber = etAccountNumber.getText().toString().trim();
        String desc = etDesc.getText().toString().trim();
        // Tax id and description are optional. The name, email, account number, account type, bank
        // id and bank brand are all required.
        if (!accountName.equals("") && bankId != null && bankBrand != null && !email.equals("") && accountType != null && !accountNumber.equals("")) {
            // The trimmed name must contain a space. "Ana Ruiz" passes, while "Ana" gets the
            // enter_full_name error and no request is sent.
            if (accountName.contains(" ")) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                params.put("account_name", accountName);
                params.put("email", email);
                if (!taxId.equals("")) {
                    params.put("tax_id", taxId);
                }
                if (!desc.equals("")) {
                    params.put("description", desc);
                }
                // The type is lowercased, so "Corporation" is sent as "corporation", the same form
                // that parseResponse compares against.
                params.put("account_type", accountType.toLowerCase());
                params.put("bank_brand", bankBrand);
                params.put("account_number", accountNumber);

                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    depositeSubs = rccApi.setUserDepositeInfo(sessionManager.getUserDetail().get("user_token"), params)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<SimpleResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressDialog.dismiss();
                                    if (e instanceof SocketTimeoutException) {
                                        Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof HttpException) {
                                        if (((HttpException) e).code() == 500) {
                                            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onNext(SimpleResponse simpleResponse) {
                                    // On success, the session flag is set so that a later onCreate
                                    // takes the fetch path. The broadcast carries message=true to
                                    // any local receiver of "last_four_account".
                                    if (!simpleResponse.isError()) {
                                        sessionManager.setBankAccount(true);
                                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("last_four_account").putExtra("message", true));
                                        finish();
                                    } else {
                                        Toast.makeText(mActivity, simpleResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    // This runs after finish() as well, so the dialog is closed on
                                    // both outcomes.
                                    progressDialog.dismiss();
                                }
                            });
                } else {
                    progressDialog.dismiss();
                    NetworkUtils.showNoConnectionDialog(mActivity);
                }
            } else {
                progressDialog.dismiss();
                etAccountName.setError(getString(R.string.enter_full_name));
            }
        } else {
            progressDialog.dismiss();
            // Every empty text field gets its own error at once. Only one toast appears, and a
            // missing account type takes priority over a missing bank.
            if (accountName.equals("")) {
                etAccountName.setError(getString(R.string.enter_account_name));
            }
            if (accountNumber.equals("")) {
                etAccountNumber.setError(getString(R.string.enter_account_number));
            }
            if (email.equals("")) {
                etEmail.setError(getString(R.string.enter_email));
            }
            if (accountType == null) {
                Toast.makeText(mActivity, R.string.select_account_type, Toast.LENGTH_SHORT).show();
            } else if (bankId == null || bankBrand == null) {
                Toast.makeText(mActivity, R.string.select_bank, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Only the last stored subscription is released here, which stops its callbacks from
        // touching views after the activity is gone.
        if (depositeSubs != null && !depositeSubs.isUnsubscribed()) {
            depositeSubs.unsubscribe();
        }
        super.onDestroy();
    }
}
