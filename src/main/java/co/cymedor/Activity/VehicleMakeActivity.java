/*
 * Lets the user tick car makes in a list topped by a check-all row and returns the selection to
 * the calling screen. onCreate takes the starting status and make ids from the Intent. It then
 * builds the rows from the make response cached in the application object, or loads them through
 * getCarMake, which stores a successful reply in that cache. parseResponse applies the status to
 * each make and inserts the check-all row at index 0, which the click listener keeps consistent
 * with the other rows. onBackPressed encodes the ticks as a status plus id list in the result, and
 * onDestroy cancels an unfinished request.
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

import co.cymedor.Adapter.CarMakeAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.CarMakeResponse;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VehicleMakeActivity extends AppCompatActivity {
    private Activity mActivity;

    private ImageView ivBack;
    private TextView tvTitle;
    private Toolbar toolbar;
    private ListView lvVehicleMake;
    private CarMakeAdapter adapter;

    private ProgressDialog progressDialog;
    private Subscription makeSubs;
    /**
     * Each activity instance builds its own API client, used only by getCarMake.
     */
    private RccApi rccApi = RccApiService.createService();

    /**
     * Mode handed in by the caller and consumed by parseResponse; onBackPressed writes a new mode
     * into the result Intent.
     */
    private String status;
    /**
     * Rows behind the adapter; after parsing, index 0 is the check-all row with a null id and real
     * makes occupy index 1 onward.
     */
    private List<CarMakeResponse.CarMake> carMakeList = new ArrayList<>();
    /**
     * Replaced in onCreate by the caller's ticked ids; cleared on exit and refilled with the ids
     * ticked here.
     */
    private List<String> makeList = new ArrayList<>();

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

        tvTitle.setText(getString(R.string.make));
        // The adapter holds this still-empty list; parseResponse adds to the same object and
        // notifies, so the field must keep pointing at it.
        adapter = new CarMakeAdapter(mActivity, carMakeList);
        lvVehicleMake.setAdapter(adapter);

        // These extras must be in place before parseResponse may run below, since it reads
        // makeList and status.
        makeList = (List<String>) getIntent().getSerializableExtra("make_list");
        status = getIntent().getStringExtra("status");

        CarMakeResponse makeResponse = CymeDorApplication.getInstance().getCarMakeResponse();
        boolean isLanguageChanged = CymeDorApplication.getInstance().isLanguageChanged();

        // The cache is used only if present, not an error reply, and isLanguageChanged is false;
        // in every other case the makes are fetched again.
        if(makeResponse != null && !makeResponse.isError() && !isLanguageChanged)
        {
            parseResponse(makeResponse);
        }
        else
        {
            getCarMake();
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

        lvVehicleMake.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                boolean isChecked;

                // A tap on a make row flips just that row and then ticks the check-all row only if
                // all rows from index 1 are ticked. Example: makes a, b, c with a and b ticked;
                // tapping c ticks c and row 0.
                if(position != 0)
                {
                    CarMakeResponse.CarMake carMake = carMakeList.get(position);
                    carMake.setChecked(!carMake.isChecked());

                    isChecked = true;
                    for(int i = 1; i < carMakeList.size(); i++)
                    {
                        if(!carMakeList.get(i).isChecked())
                        {
                            isChecked = false;
                            break;
                        }
                    }

                    carMakeList.get(0).setChecked(isChecked);
                }
                else
                {
                    // A tap on the check-all row captures its current tick and sets all rows, row
                    // 0 included, to the reverse, clearing everything when it was ticked and
                    // ticking everything when it was not.
                    CarMakeResponse.CarMake carMake = carMakeList.get(0);
                    isChecked = carMake.isChecked();

                    for(CarMakeResponse.CarMake make : carMakeList)
                    {
                        make.setChecked(!isChecked);
                    }
                }

                // The ticks live on the shared model objects, so the list is redrawn from them.
                adapter.notifyDataSetChanged();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void init()
    {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        lvVehicleMake = findViewById(R.id.lv_vehicle_make);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private void getCarMake()
    {
        // Indeterminate, non-cancelable dialog; onNext, onError and the offline branch each
        // dismiss it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);

        if(NetworkUtils.isNetworkAvailable(mActivity))
        {
            SessionManager sessionManager = new SessionManager(mActivity);

            // The call runs on a fresh background thread and reports back on the main thread,
            // where the UI is updated. Keeping the subscription lets onDestroy cancel it.
            makeSubs = rccApi.carMake(sessionManager.getLanguage())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<CarMakeResponse>()
                            {
                                @Override
                                public void onCompleted()
                                {

                                }

                                @Override
                                public void onError(Throwable throwable)
                                {
                                    progressDialog.dismiss();

                                    // Messages appear only for a socket timeout or an HTTP 500;
                                    // other errors close the dialog silently with an empty list.
                                    if(throwable instanceof SocketTimeoutException)
                                    {
                                        Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                                    }
                                    else if(throwable instanceof HttpException)
                                    {
                                        if(((HttpException) throwable).code() == 500)
                                        {
                                            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onNext(CarMakeResponse carMakeResponse)
                                {
                                    if(!carMakeResponse.isError())
                                    {
                                        // Successful replies alone are cached, so later screens
                                        // can skip the request.
                                        CymeDorApplication.getInstance().setCarMakeResponse(carMakeResponse);

                                        parseResponse(carMakeResponse);
                                    }
                                    else
                                    {
                                        // An error reply shows its message and no rows are added.
                                        Toast.makeText(mActivity, carMakeResponse.getMessage(), Toast.LENGTH_SHORT).show();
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

    private void parseResponse(CarMakeResponse carMakeResponse)
    {
        // Adds to carMakeList instead of replacing it, so calling it twice would duplicate the
        // makes and the check-all row.
        for(CarMakeResponse.CarMake carMake : carMakeResponse.getCarMake())
        {
            // With "partial_checked", a make is checked when its id matches an entry in makeList,
            // ignoring case, and unchecked otherwise (the cached objects keep the ticks of an
            // earlier visit). Any other status checks all makes only for "all_checked" and
            // unchecks them otherwise.
            if(status.equalsIgnoreCase("partial_checked"))
            {
                carMake.setChecked(false);
                for(String make: makeList)
                {
                    if(make.equalsIgnoreCase(carMake.getId()))
                    {
                        carMake.setChecked(true);
                        break;
                    }
                }
            }
            else
            {
                carMake.setChecked(status.equalsIgnoreCase("all_checked"));
            }

            carMakeList.add(carMake);
        }

        // The check-all row begins ticked only when no make is unticked, which includes an empty
        // response. Example: makes x, y with status "all_checked" tick both, so this stays true.
        boolean isChecked = true;

        for(CarMakeResponse.CarMake carMake : carMakeList)
        {
            if(!carMake.isChecked())
            {
                isChecked = false;
                break;
            }
        }

        // Added after the scan so only real makes are counted; its null id is never collected,
        // because onBackPressed starts at index 1.
        carMakeList.add(0, new CarMakeResponse.CarMake(null, getString(R.string.check_all), isChecked));
        adapter.notifyDataSetChanged();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed()
    {
        // The incoming ids are discarded; the list and Intent passed to setResult next are the
        // same objects that receive the new ids and status below.
        makeList.clear();

        Intent intent = new Intent().putExtra("make_list", (Serializable) makeList);

        // An activity embedded in a parent activity sets the result on the parent.
        if(getParent() == null)
        {
            setResult(RESULT_OK, intent);
        }
        else
        {
            getParent().setResult(RESULT_OK, intent);
        }

        // If no rows were loaded, the result carries an empty id list and no status extra.
        if(carMakeList.size() > 0)
        {
            if(carMakeList.get(0).isChecked())
            {
                // A ticked check-all row is reported as "all_checked" and no ids are collected.
                intent.putExtra("status", "all_checked");
            }
            else
            {
                // Otherwise the ids of ticked rows from index 1 are gathered; finding none yields
                // "all_unchecked", finding some yields "partial_checked". Example: only a ticked
                // of a, b gives "partial_checked" with ids [a].
                boolean isEmpty = true;

                for(int i = 1; i < carMakeList.size(); i++)
                {
                    if(carMakeList.get(i).isChecked())
                    {
                        isEmpty = false;
                        makeList.add(carMakeList.get(i).getId());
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
        // Stops an unfinished request so its callbacks are not delivered after this activity is
        // destroyed.
        if(makeSubs != null && !makeSubs.isUnsubscribed())
        {
            makeSubs.unsubscribe();
        }

        super.onDestroy();
    }
}
