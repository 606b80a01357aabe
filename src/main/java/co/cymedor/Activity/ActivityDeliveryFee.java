/*
 * Shows the list of delivery fee options fetched for the session language and returns the one the
 * user taps. The caller's current fee arrives in the "delivery_price" extra, and the matching row
 * is checked once the list loads. Tapping a row sends its text back as the "delivery_fee" result
 * and closes the screen, while the back arrow closes it with no result. The Rx subscription is
 * kept so onDestroy can stop a reply that comes after the screen is gone.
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

import co.cymedor.Adapter.DeliveryFeeAdapter;
import co.cymedor.R;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.DeliveryFeeResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityDeliveryFee extends AppCompatActivity {

    private Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvDelivery;
    private SessionManager sessionManager;
    private ProgressDialog progressDialog;
    private DeliveryFeeAdapter adapter;
    /**
     * Fee passed in by the caller, compared as text with each option to decide which row starts
     * checked.
     */
    private String deliveryPrice;
    /**
     * Plain fee strings, filled in place so the adapter built on this list sees each addition.
     */
    private List<String> deliveryFeeList = new ArrayList<>();
    private Subscription deliverySubs;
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
        tvTitle.setText(getResources().getText(R.string.delivery_fee_per_10km));

        adapter = new DeliveryFeeAdapter(mActivity, deliveryFeeList);
        lvDelivery.setAdapter(adapter);
        deliveryPrice = getIntent().getStringExtra("delivery_price");
        getDeliveryFeeList();
    }

    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        lvDelivery = findViewById(R.id.lv_reviews);
        sessionManager = new SessionManager(mActivity);
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

       lvDelivery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checking the row before finishing is only visual; the value returned is the
                // row's own string.
                lvDelivery.setItemChecked(position, true);
                String deliveryPriceString = (String) parent.getItemAtPosition(position);

                Intent i = new Intent().putExtra("delivery_fee", deliveryPriceString);
                // When this activity is embedded in a parent, the result is set on the parent.
                // ActivityDelivery reads "delivery_fee" from this result under request code 100.
                if (getParent() == null) {
                    setResult(RESULT_OK, i);
                } else {
                    getParent().setResult(RESULT_OK, i);
                }
                finish();
            }
        });
    }

    private void getDeliveryFeeList() {
        // The dialog cannot be cancelled, so it stays until onNext, onError or the offline branch
        // closes it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            deliverySubs = rccApi.deliveryFee(sessionManager.getLanguage())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DeliveryFeeResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // Only a socket timeout or an HTTP 500 produces a message; other
                            // failures just close the dialog and leave the list empty.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500)
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(DeliveryFeeResponse deliveryFeeResponse) {
                            if (!deliveryFeeResponse.isError()) {
                                // Reply rows are appended to the list rather than replacing it;
                                // this request runs once per screen, from onCreate.
                                for (String s : deliveryFeeResponse.getResult()) {
                                    deliveryFeeList.add(s);
                                }
                                adapter.notifyDataSetChanged();

                                // Matching ignores case and stops at the first hit. For example, a
                                // passed fee "10" checks the first option whose text is "10"; with
                                // no match nothing is checked.
                                for (int i = 0; i < deliveryFeeList.size(); i++) {
                                    if (deliveryPrice.equalsIgnoreCase(deliveryFeeList.get(i))) {
                                        lvDelivery.setItemChecked(i, true);
                                        break;
                                    }
                                }

                            } else {
                                // An error body shows the server's message, and the list stays as
                                // it was.
                                Toast.makeText(mActivity, deliveryFeeResponse.getMessage(), Toast.LENGTH_SHORT).show();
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
        if (deliverySubs != null && !deliverySubs.isUnsubscribed()) {
            // Unsubscribing stops onNext and onError from touching the adapter, the list or the
            // dialog after destroy.
            deliverySubs.unsubscribe();
        }
        super.onDestroy();
    }
}
