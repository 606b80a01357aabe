/*
 * Lets the user pick a country from a list and hands the chosen id and name back to the caller as
 * the activity result. On create it draws the country list cached in the application object right
 * away, unless that cache holds an error or the language has changed. It then asks the server
 * again through an Rx call keyed by the session language. A good reply replaces the cache and is
 * redrawn by parseResponse, which also checks the row whose id matches the id passed in. The
 * subscription is kept so onDestroy can stop a reply that arrives after the screen is gone.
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

import co.cymedor.Adapter.CountryAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.CountryResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityCountry extends AppCompatActivity {

    private Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvCountry;
    private SessionManager sessionManager;
    private ProgressDialog progressDialog;
    private CountryAdapter countryAdapter;
    /**
     * Id passed in the "id" extra; it may be null, in which case no row is checked because
     * equalsIgnoreCase returns false for null.
     */
    private String selectedId;
    /**
     * Backing list shared with countryAdapter; it is filled in place and never replaced, so the
     * adapter keeps seeing the same object.
     */
    private List<CountryResponse.Result> countryList = new ArrayList<>();
    private Subscription countrySubs;
    private RccApi rccApi = RccApiService.createService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);

        mActivity = this;
        init();
        initListener();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.country));

        countryAdapter = new CountryAdapter(mActivity, countryList);
        lvCountry.setAdapter(countryAdapter);

        // Read before the cached list is parsed, because parseResponse uses it to check the
        // current row.
        selectedId = getIntent().getStringExtra("id");

        CountryResponse countryResponse = CymeDorApplication.getInstance().getCountryResponse();
        boolean isLanguageChanged = CymeDorApplication.getInstance().isLanguageChanged();

        // With a usable cache the list shows at once and the call below only refreshes it; after a
        // language change the cache is skipped and the list stays empty until the reply in the
        // session language arrives.
        if (countryResponse != null && !countryResponse.isError() && !isLanguageChanged) {
            parseResponse(countryResponse);
        }
        getCountry();
    }

    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        lvCountry = findViewById(R.id.lv_reviews);
        sessionManager = new SessionManager(mActivity);
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryResponse.Result country = (CountryResponse.Result) parent.getItemAtPosition(position);

                Intent i = new Intent().putExtra("id", country.getId())
                        .putExtra("title", country.getName());
                // When this activity is embedded in a parent, the result is set on the parent
                // instead; either way the extras are "id" and "title".
                if (getParent() == null) {
                    setResult(RESULT_OK, i);
                } else {
                    getParent().setResult(RESULT_OK, i);
                }
                finish();
            }
        });
    }

    private void getCountry() {
        // The dialog cannot be cancelled, so it stays until a callback or the offline branch
        // dismisses it, even when the cached list is already visible.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // Runs the request on a new thread and delivers callbacks on the main thread so they
            // may touch the list, the adapter and the dialog.
            countrySubs = rccApi.country(sessionManager.getLanguage())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CountryResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // Only a socket timeout or an HTTP 500 gets a message; any other
                            // failure just closes the dialog and leaves the current list.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500)
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(CountryResponse countryResponse) {
                            // The error flag in the body decides success; only a good reply is
                            // cached, so a later visit never reuses an error response.
                            if (!countryResponse.isError()) {
                                CymeDorApplication.getInstance().setCountryResponse(countryResponse);
                                parseResponse(countryResponse);
                            } else {
                                Toast.makeText(mActivity, countryResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    private void parseResponse(CountryResponse countryResponse) {
        // The cached list may already be shown; replace it instead of appending
        countryList.clear();
        for (CountryResponse.Result r : countryResponse.getResult()) {
            countryList.add(r);
        }

        // Ids are compared ignoring case and only the first match is checked; with no match no row
        // is checked.
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getId().equalsIgnoreCase(selectedId)) {
                lvCountry.setItemChecked(i, true);
                break;
            }
        }
        countryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (countrySubs != null && !countrySubs.isUnsubscribed()) {
            // Stops a pending request from touching the list or the dialog after destroy; its
            // dialog, still showing, goes with the screen.
            countrySubs.unsubscribe();
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
