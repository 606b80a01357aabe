/*
 * Lets the user tick car features in a list headed by a check-all row, and hands the ticks back to
 * the calling screen. onCreate reads the starting status and id list from the Intent. It then
 * fills the list from the response cached in the application object, or fetches it through
 * getCarFeatures, which caches a successful reply. parseResponse sets each feature's tick and puts
 * the check-all row at index 0, and the click listener keeps that row in step with the others.
 * onBackPressed turns the ticks into a status and id list for the result, and onDestroy cancels
 * any pending request.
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

import co.cymedor.Adapter.CarFeatureAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.CarFeatureResponse;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VehicleFeatureActivity extends AppCompatActivity {
    private Activity mActivity;

    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvFeature;
    private CarFeatureAdapter adapter;

    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private Subscription featureSubs;
    /**
     * A new API client is made for each activity instance; getCarFeatures calls it with the
     * session's language.
     */
    private RccApi rccApi = RccApiService.createService();

    /**
     * Selection mode passed in by the caller and read by parseResponse; onBackPressed reports a
     * new mode through the result Intent.
     */
    private String status;
    /**
     * Holds the caller's ticked ids after onCreate replaces it with the Intent extra; on exit it
     * is cleared and refilled with the ids ticked on this screen.
     */
    private List<String> featureList = new ArrayList<>();
    /**
     * Rows shown by the adapter; once parsed, index 0 is the check-all row with a null id and the
     * real features start at index 1.
     */
    private List<CarFeatureResponse.CarFeature> carFeatureList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make);

        mActivity = this;

        init();
        initListener();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tvTitle.setText(getString(R.string.features));
        // The adapter is bound to the still-empty list; parseResponse fills this same list object
        // and notifies the adapter, so the field must not be swapped for a new list.
        adapter = new CarFeatureAdapter(mActivity, carFeatureList);
        lvFeature.setAdapter(adapter);

        // Both extras are read before parseResponse can run below, because it depends on status
        // and featureList.
        status = getIntent().getStringExtra("status");
        featureList = (List<String>) getIntent().getSerializableExtra("feature_list");

        CarFeatureResponse carFeatureResponse = CymeDorApplication.getInstance().getCarFeatureResponse();
        boolean isLanguageChanged = CymeDorApplication.getInstance().isLanguageChanged();

        // The cached response is reused only when it exists, is not an error reply and
        // isLanguageChanged is false; otherwise the features are requested again.
        if(carFeatureResponse != null && !carFeatureResponse.isError() && !isLanguageChanged)
        {
            parseResponse(carFeatureResponse);
        }
        else
        {
            getCarFeatures();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void initListener()
    {
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        lvFeature.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                boolean isChecked;

                // Tapping a feature row flips only that row, then ticks the check-all row exactly
                // when every row from index 1 on is ticked. Example: with three features of which
                // two are ticked, tapping the third ticks it and row 0 as well.
                if(position != 0)
                {
                    CarFeatureResponse.CarFeature carFeature = carFeatureList.get(position);
                    carFeature.setChecked(!carFeature.isChecked());

                    isChecked = true;

                    for(int i = 1; i < carFeatureList.size(); i++)
                    {
                        if(!carFeatureList.get(i).isChecked())
                        {
                            isChecked = false;
                            break;
                        }
                    }

                    carFeatureList.get(0).setChecked(isChecked);
                }
                else
                {
                    // Tapping the check-all row reads its tick first, then sets every row, itself
                    // included, to the opposite, so a ticked row 0 clears the whole list and an
                    // unticked one ticks it all.
                    CarFeatureResponse.CarFeature carFeature = carFeatureList.get(0);
                    isChecked = carFeature.isChecked();

                    for(CarFeatureResponse.CarFeature feature : carFeatureList)
                    {
                        feature.setChecked(!isChecked);
                    }
                }

                // The ticks were changed on the shared model objects, so the rows are redrawn from
                // them.
                adapter.notifyDataSetChanged();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void init()
    {
        sessionManager = new SessionManager(mActivity);

        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        lvFeature = findViewById(R.id.lv_vehicle_make);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void getCarFeatures()
    {
        // Indeterminate dialog the user cannot cancel; it is dismissed in onNext, in onError and
        // in the no-network branch.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);

        if(NetworkUtils.isNetworkAvailable(mActivity))
        {
            // The request runs on a new background thread and its callbacks return on the main
            // thread, where the toasts, list and dialog are touched. The subscription is kept so
            // onDestroy can cancel it.
            featureSubs = rccApi.carFeatures(sessionManager.getLanguage())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<CarFeatureResponse>()
                                {
                                    @Override
                                    public void onCompleted()
                                    {

                                    }

                                    @Override
                                    public void onError(Throwable e)
                                    {
                                        progressDialog.dismiss();

                                        // Only a socket timeout or an HTTP 500 shows a message;
                                        // any other failure just closes the dialog and leaves the
                                        // list empty.
                                        if(e instanceof SocketTimeoutException)
                                        {
                                            Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                                        }
                                        else if(e instanceof HttpException)
                                        {
                                            if(((HttpException) e).code() == 500)
                                            {
                                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onNext(CarFeatureResponse carFeatureResponse)
                                    {
                                        if(!carFeatureResponse.isError())
                                        {
                                            // Only a successful reply is cached, so a later
                                            // onCreate can reuse it without a request.
                                            CymeDorApplication.getInstance().setCarFeatureResponse(carFeatureResponse);

                                            parseResponse(carFeatureResponse);
                                        }
                                        else
                                        {
                                            // An error reply shows the server's message and leaves
                                            // the list empty.
                                            Toast.makeText(mActivity, carFeatureResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                        }

                                        progressDialog.dismiss();
                                    }
                                });
        }
        else
        {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void parseResponse(CarFeatureResponse carFeatureResponse)
    {
        // Appends to carFeatureList rather than replacing it, so a second call would add the
        // features again along with a second check-all row.
        for(CarFeatureResponse.CarFeature carFeature : carFeatureResponse.getCarFeatures())
        {
            // With "partial_checked", a feature is checked when its id matches an entry in
            // featureList, ignoring case, and unchecked otherwise (the cached objects keep the
            // ticks of an earlier visit). Any other status sets every feature to whether status
            // is "all_checked", so an unknown value unchecks all.
            if(status.equalsIgnoreCase("partial_checked"))
            {
                carFeature.setChecked(false);
                for(String feature: featureList)
                {
                    if(feature.equalsIgnoreCase(carFeature.getId()))
                    {
                        carFeature.setChecked(true);
                        break;
                    }
                }
            }
            else
            {
                carFeature.setChecked(status.equalsIgnoreCase("all_checked"));
            }

            carFeatureList.add(carFeature);
        }

        // The check-all row starts ticked only if every feature is ticked; with an empty response
        // the loop never runs and it stays ticked. Example: ids a, b, c with featureList ["B"]
        // under "partial_checked" tick only b, so this ends false.
        boolean isChecked = true;

        for(CarFeatureResponse.CarFeature carFeature : carFeatureList)
        {
            if(!carFeature.isChecked())
            {
                isChecked = false;
                break;
            }
        }

        // Inserted after the scan so the scan sees only real features; onBackPressed collects ids
        // from index 1, so this row's null id never reaches the result.
        carFeatureList.add(0, new CarFeatureResponse.CarFeature(null, getString(R.string.check_all), isChecked));
        adapter.notifyDataSetChanged();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void onBackPressed()
    {
        // The incoming ids are dropped here; the same list and Intent objects handed to setResult
        // are filled with the new status and ids further down.
        featureList.clear();

        Intent intent = new Intent().putExtra("feature_list", (Serializable) featureList);

        // When this activity is embedded in a parent activity, the result is set on the parent
        // instead.
        if(getParent() == null)
        {
            setResult(RESULT_OK, intent);
        }
        else
        {
            getParent().setResult(RESULT_OK, intent);
        }

        // With no rows, as after a failed load, no status extra is added and the id list stays
        // empty.
        if(carFeatureList.size() > 0)
        {
            if(carFeatureList.get(0).isChecked())
            {
                // Everything ticked is reported as "all_checked" with an empty id list.
                intent.putExtra("status", "all_checked");
            }
            else
            {
                // Otherwise the ids of ticked rows from index 1 are collected; none gives
                // "all_unchecked" and some give "partial_checked". Example: b ticked out of a, b,
                // c yields "partial_checked" with ids [b].
                boolean isEmpty = true;

                for(int i = 1; i < carFeatureList.size(); i++)
                {
                    if(carFeatureList.get(i).isChecked())
                    {
                        isEmpty = false;
                        featureList.add(carFeatureList.get(i).getId());
                    }
                }

                if(isEmpty)
                {
                    intent.putExtra("status", "all_unchecked");
                }
                else
                {
                    intent.putExtra("status", "partial_checked");
                }
            }
        }

        super.onBackPressed();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy()
    {
        // Cancels a request still in flight, so its callbacks are no longer delivered to this
        // activity once it is destroyed.
        if(featureSubs != null && !featureSubs.isUnsubscribed())
        {
            featureSubs.unsubscribe();
        }

        super.onDestroy();
    }
}
