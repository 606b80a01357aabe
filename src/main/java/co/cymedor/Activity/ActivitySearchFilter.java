/*
 * Lets the user edit a car search filter kept in SessionManager: price and delivery caps, delivery
 * offer, transmission, instant booking, sort order, and the chosen vehicle types, makes and
 * features. onCreate loads the stored values into the views, then fills the vehicle-type list from
 * the CarTypeResponse cached in CymeDorApplication, or from the carType network call when there is
 * no cached response, the cached one is an error, or the language has changed. Taps and seek-bar
 * moves change only fields in memory until Save writes them all back, while Reset writes defaults
 * at once. Makes and features are picked in separate activities whose results return through
 * onActivityResult, and both Save and Reset set RESULT_OK with "filter_changed".
 */
package co.cymedor.Activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.cymedor.Adapter.CarTypeAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.CarTypeResponse;
import co.cymedor.views.scrollablelistview.ScrollableListView;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for every tappable row and label and as the change listener for
 * both seek bars, telling them apart by view id.
 */
public class ActivitySearchFilter extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Request codes for the feature and make pickers, matched again in onActivityResult.
     */
    private static final int VEHICLE_FEATURE = 200;
    private static final int VEHICLE_MAKE = 201;
    private static final String TAG = ActivitySearchFilter.class.getSimpleName();
    /**
     * Retrofit client created once per activity instance and used only by getCarType.
     */
    private RccApi rccApi = RccApiService.createService();
    private RelativeLayout rlSortBy, rlSelectMake, rlSelectFeature, rlInstantBooking, rlManual, rlAutomatic,rlDeliveryOffer;
    private ScrollView scrollView;
    private TextView tvCancel, tvSave, tvPriceAmount, tvDeliveryAmount, tvReset, tvDistance, tvPrice, tvRating, tvAddedDate, tvFilterCancel, tvSelectedFilter;
    private LinearLayout llSlider;
    private Animation animation;
    private View viewBackground;
    private ScrollableListView lvVehicleType;
    private CarTypeAdapter adapter;
    private ProgressDialog progressDialog;
    private ImageView ivManual, ivAutomatic, ivInstant,ivDeliveryOffers;
    private SeekBar seekBarPrice,seekBarDelivery;
    private Subscription typeSubs;
    private SessionManager sessionManager;
    /**
     * The three status fields hold "all_checked", "all_unchecked" or "partial_checked";
     * transmission holds "manual", "automatic" or "both"; filterType holds one of the four sortBy
     * keys.
     */
    private String allTypeChecked, allMakeChecked, allFeatureChecked, transmission, filterType;
    private Activity mActivity;
    /**
     * Ids chosen in the make and feature pickers, sent to them and replaced by the lists they
     * return.
     */
    private List<String> makeList, featureList;
    /**
     * Shared with the adapter, so rows appended or ticked here show up after notifyDataSetChanged.
     */
    private List<CarTypeResponse.VehicleType> carTypeList = new ArrayList<>();
    /**
     * Instant booking flag: 0 is off, 1 is on.
     */
    private int instant = 0;
    /**
     * Gates the delivery seek bar; while false, onProgressChanged forces it back to 0.
     */
    private boolean deliveryOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter);
        mActivity = this;
        init();
        initListener();
        // These lists must exist before setDataOfPref, which adds the stored ids to them; moving
        // this after that call would throw a NullPointerException.
        makeList = new ArrayList<>();
        featureList = new ArrayList<>();
        ObjectAnimator.ofInt(scrollView, "scrollY", 0).setDuration(500).start();
        // The adapter must be attached before parseResponse runs, since parseResponse fills
        // carTypeList and calls notifyDataSetChanged.
        adapter = new CarTypeAdapter(mActivity, carTypeList);
        lvVehicleType.setAdapter(adapter);
        setDataOfPref();
        CarTypeResponse carTypeResponse = CymeDorApplication.getInstance().getCarTypeResponse();
        boolean isLanguageChanged = CymeDorApplication.getInstance().isLanguageChanged();
        // The cached response is reused only if it is not an error and the language has not
        // changed, so type names match the current language; otherwise the list is fetched again.
        if (carTypeResponse != null && !carTypeResponse.isError() && !isLanguageChanged)
        {
            parseResponse(carTypeResponse);

        } else
        {
            getCarType();
            rlSortBy.requestFocus();
        }

    }

    private void init()
    {
        sessionManager = new SessionManager(mActivity);
        scrollView = findViewById(R.id.scroll_view);
        tvCancel = findViewById(R.id.tv_cancel);
        tvSave = findViewById(R.id.tv_save);
        tvPriceAmount = findViewById(R.id.tv_price_amount);
        seekBarPrice = findViewById(R.id.seekbar_price);
        tvDeliveryAmount = findViewById(R.id.tv_delivery_amount);
        rlDeliveryOffer= findViewById(R.id.rl_delivery_offer);
        ivDeliveryOffers = findViewById(R.id.iv_delivery_offer);
        seekBarDelivery = findViewById(R.id.seekbar_delivery);
        rlManual = findViewById(R.id.rl_manual);
        rlAutomatic = findViewById(R.id.rl_automatic);
        ivManual = findViewById(R.id.iv_manual);
        ivAutomatic = findViewById(R.id.iv_automatic);
        lvVehicleType = findViewById(R.id.lv_vehicle_type);
        rlSelectMake = findViewById(R.id.rl_select_makes);
        rlSelectFeature = findViewById(R.id.rl_select_features);
        rlInstantBooking = findViewById(R.id.rl_instant_booking);
        ivInstant = findViewById(R.id.iv_instant);
        tvReset = findViewById(R.id.tv_reset);
        rlSortBy = findViewById(R.id.rl_datePicker);
        tvDistance = findViewById(R.id.tv_distance);
        tvPrice = findViewById(R.id.tv_price);
        tvRating = findViewById(R.id.tv_rating);
        tvAddedDate = findViewById(R.id.tv_addedDate);
        tvFilterCancel = findViewById(R.id.tv_filterCancel);
        tvSelectedFilter = findViewById(R.id.tv_selectedFilter);
        llSlider = findViewById(R.id.ll_slider);
        viewBackground = findViewById(R.id.view_background);
        // Maps the stored sort key to its label, with an empty value treated as distance; any
        // other stored value matches no branch, so filterType keeps its null default and the label
        // is left as laid out.
        if(sessionManager.getFilterType().equalsIgnoreCase("") || sessionManager.getFilterType().equalsIgnoreCase("sortByDistance"))
        {
            filterType = "sortByDistance";
            tvSelectedFilter.setText(getResources().getString(R.string.distance_closets_to_me));
        }else if(sessionManager.getFilterType().equalsIgnoreCase("sortByPrice"))
        {
            filterType = "sortByPrice";
            tvSelectedFilter.setText(getResources().getString(R.string.price_low_to_high));
        }else if(sessionManager.getFilterType().equalsIgnoreCase("sortByRating")){
            filterType = "sortByRating";
            tvSelectedFilter.setText(getResources().getString(R.string.rating_highest_rating_first));
        }else if(sessionManager.getFilterType().equalsIgnoreCase("sortByDate")){
            filterType = "sortByDate";
            tvSelectedFilter.setText(getResources().getString(R.string.added_date_new_listings_first));
        }
    }

    private void initListener()
    {
        tvCancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        rlSelectMake.setOnClickListener(this);
        rlSelectFeature.setOnClickListener(this);
        rlManual.setOnClickListener(this);
        rlAutomatic.setOnClickListener(this);
        rlDeliveryOffer.setOnClickListener(this);
        seekBarPrice.setOnSeekBarChangeListener(this);
        seekBarDelivery.setOnSeekBarChangeListener(this);
        rlInstantBooking.setOnClickListener(this);
        rlSortBy.setOnClickListener(this);
        tvFilterCancel.setOnClickListener(this);
        tvDistance.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        tvRating.setOnClickListener(this);
        tvAddedDate.setOnClickListener(this);

        lvVehicleType.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CarTypeResponse.VehicleType vehicleType = carTypeList.get(position);
                vehicleType.setChecked(!vehicleType.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void setDataOfPref()
    {

        // The stored price string is parsed and shown to two decimals, then the seek bar takes its
        // truncated value. For "152.7" the label becomes "152.70" and progress 152, which
        // onProgressChanged rounds to 150, rewriting the label as "150.00". A non-numeric stored
        // value makes parseFloat throw.
        tvPriceAmount.setText(String.format(Locale.US, "%.2f", Float.parseFloat(sessionManager.getPricePerDay())));
        seekBarPrice.setProgress((int) Float.parseFloat(tvPriceAmount.getText().toString()));
        // deliveryOffer is set before the delivery seek bar moves, so onProgressChanged sees the
        // stored state; with delivery off the bar is pushed to 0 while the label keeps the stored
        // amount.
        deliveryOffer = sessionManager.isDeliveryOn();
        if(sessionManager.isDeliveryOn())
            ivDeliveryOffers.setImageResource(R.drawable.on);

        tvDeliveryAmount.setText(String.format(Locale.US, "%.2f", Float.parseFloat(sessionManager.getDeliveryAmount())));
        seekBarDelivery.setProgress((int) Float.parseFloat(tvDeliveryAmount.getText().toString()));

        // Any value other than "manual" or "automatic" ticks both boxes and is treated as "both".
        transmission = sessionManager.getTransmission();
        if (transmission.equalsIgnoreCase("manual"))
        {
            ivManual.setImageResource(R.drawable.tick_on);
        } else if (transmission.equalsIgnoreCase("automatic"))
        {
            ivAutomatic.setImageResource(R.drawable.tick_on);
        } else
        {
            ivManual.setImageResource(R.drawable.tick_on);
            ivAutomatic.setImageResource(R.drawable.tick_on);
        }

        // Stored statuses, overridden below to partial_checked whenever a non-empty id set is
        // stored.
        allMakeChecked = sessionManager.getMakeStatus();
        allFeatureChecked = sessionManager.getFeatureStatus();

        instant = sessionManager.getInstantBooking();
        if (instant == 0)
        {
            ivInstant.setImageResource(R.drawable.tick_off);
        } else
        {
            ivInstant.setImageResource(R.drawable.tick_on);
        }

        Set<String> vehicleMake = sessionManager.getVehicleMake();
        if (vehicleMake.size() > 0)
        {
            allMakeChecked = "partial_checked";
            makeList.addAll(vehicleMake);
        }

        Set<String> featureSet = sessionManager.getVehicleFeature();
        if (featureSet.size() > 0)
        {
            allFeatureChecked = "partial_checked";
            featureList.addAll(featureSet);
        }
    }

    private void getCarType()
    {
        // Indeterminate dialog that cannot be cancelled; each path below (error, response, no
        // network) dismisses it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity))
        {
            // The request runs on a new thread and delivers to the main thread so the callbacks
            // can touch views; the Subscription is kept so onDestroy can cancel it.
            typeSubs = rccApi.carType(sessionManager.getLanguage())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CarTypeResponse>()
                    {
                        @Override
                        public void onError(Throwable e)
                        {
                            progressDialog.dismiss();
                            // Only timeouts and HTTP 500 show a message; any other error just
                            // closes the dialog.
                            if (e instanceof SocketTimeoutException)
                            {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException)
                            {
                                if (((HttpException) e).code() == 500)
                                {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onCompleted()
                        {
                        }

                        @Override
                        public void onNext(CarTypeResponse response)
                        {
                            // A successful response is cached on the application so later openings
                            // skip the request, and its types are added to the list.
                            if (!response.isError())
                            {
                                CymeDorApplication.getInstance().setCarTypeResponse(response);
                                parseResponse(response);

                            } else
                            {
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();

                            }
                            progressDialog.dismiss();
                        }

                    });
        } else
        {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    private void parseResponse(CarTypeResponse response)
    {
        // The stored type status decides each row's tick; a non-empty stored id set forces partial
        // mode.
        allTypeChecked = sessionManager.getTypeStatus();
        Set<String> typeSet = sessionManager.getVehicleType();
        if (typeSet.size() > 0)
            allTypeChecked = "partial_checked";
        for (CarTypeResponse.VehicleType vehicleType : response.getVehicleTypes())
        {
            // In partial mode a type is ticked only if its id matches a stored id, ignoring case;
            // otherwise every type gets the same tick, on only for "all_checked".
            if (allTypeChecked.equalsIgnoreCase("partial_checked"))
            {
                // The cached response holds the objects ticked on an earlier visit, so each type
                // starts unchecked.
                vehicleType.setChecked(false);
                for (String id : typeSet)
                {
                    if (id.equalsIgnoreCase(vehicleType.getId()))
                    {
                        vehicleType.setChecked(true);
                        break;
                    }
                }
            } else
            {
                vehicleType.setChecked(allTypeChecked.equalsIgnoreCase("all_checked"));
            }

            // Types are appended to the list the adapter shows.
            carTypeList.add(vehicleType);
        }
        adapter.notifyDataSetChanged();
    }

    private void saveDataToPref()
    {
        // The labels are saved as shown, for example "150.00", which setDataOfPref parses back;
        // after the delivery toggle is switched off the label is "0".
        sessionManager.setPricePerDay(tvPriceAmount.getText().toString());
        sessionManager.setDeliveryAmount(tvDeliveryAmount.getText().toString());
        sessionManager.setDelivery(deliveryOffer);
        sessionManager.setTransmission(transmission);
        sessionManager.setInstantBooking(instant);
        sessionManager.setMakeStatus(allMakeChecked);
        sessionManager.setFeatureStatus(allFeatureChecked);
        sessionManager.setFilterType(filterType);

        // Make and feature sets are stored in every mode: the pickers return an empty list unless
        // partial_checked, so going back to "all" also drops the stored set.
        Set<String> featureSet = new HashSet<>(featureList);
        sessionManager.setVehicleFeature(featureSet);
        Set<String> makeSet = new HashSet<>(makeList);
        sessionManager.setVehicleMake(makeSet);

        // Derives the type status from the ticks. All ticked gives "all_checked" with an empty id
        // set, none ticked gives "all_unchecked" with an empty set, and a mix gives
        // "partial_checked" with the ticked ids. With three types and two ticked, the two ids are
        // stored. An empty list, as when loading failed, counts as all ticked.
        List<String> typeList = new ArrayList<>();
        boolean isAllSelected = true;

        for (CarTypeResponse.VehicleType vehicleType : carTypeList)
        {
            if (!vehicleType.isChecked())
            {
                isAllSelected = false;
                break;
            }
        }

        if (!isAllSelected)
        {
            boolean isAllUnSelected = true;

            for (CarTypeResponse.VehicleType vehicleType : carTypeList)
            {
                if (vehicleType.isChecked())
                {
                    isAllUnSelected = false;
                    typeList.add(vehicleType.getId());
                }
            }
            allTypeChecked = isAllUnSelected ? "all_unchecked" : "partial_checked";
        } else
        {
            allTypeChecked = "all_checked";
        }

        sessionManager.setTypeStatus(allTypeChecked);
        Set<String> typeSet = new HashSet<>(typeList);
        sessionManager.setVehicleType(typeSet);
        Intent mainIntent = new Intent().putExtra("filter_changed", true);
        // When this activity is embedded in a parent, the result is set on the parent, otherwise
        // on itself.
        if (getParent() == null)
        {
            setResult(Activity.RESULT_OK, mainIntent);
        } else
        {
            getParent().setResult(Activity.RESULT_OK, mainIntent);
        }

    }

    private void resetUIData()
    {
        // Defaults are all types and makes, no features, no delivery, both transmissions, instant
        // booking off and sort by distance.
        allMakeChecked = "all_checked";
        allTypeChecked = "all_checked";
        allFeatureChecked = "all_unchecked";

        // Unlike the other edits, reset is persisted at once, so Cancel after Reset still leaves
        // the defaults stored.
        sessionManager.setTypeStatus(allTypeChecked);
        sessionManager.setMakeStatus(allMakeChecked);
        sessionManager.setFeatureStatus(allFeatureChecked);

        deliveryOffer = false;
        sessionManager.setDelivery(false);
        transmission = "both";
        sessionManager.setTransmission(transmission);

        tvPriceAmount.setText("200000.00");
        sessionManager.setPricePerDay("200000");
        tvDeliveryAmount.setText("0.00");
        sessionManager.setDeliveryAmount("0");
        // SeekBar clamps progress to its max, and onProgressChanged then rewrites the price label
        // with the clamped value rounded down to a multiple of 5.
        seekBarPrice.setProgress(200000);
        // deliveryOffer is cleared above first, so the callback for this move returns early and
        // the "0.00" label stays.
        seekBarDelivery.setProgress(0);
        ivDeliveryOffers.setImageResource(R.drawable.off_btn);

        ivManual.setImageResource(R.drawable.tick_on);
        ivAutomatic.setImageResource(R.drawable.tick_on);

        ivInstant.setImageResource(R.drawable.tick_off);
        instant = 0;
        sessionManager.setInstantBooking(instant);
        tvSelectedFilter.setText(tvDistance.getText().toString().trim());
        filterType = "sortByDistance";

        makeList.clear();
        featureList.clear();

        sessionManager.setVehicleType(new HashSet<>());
        sessionManager.setVehicleMake(new HashSet<>());
        sessionManager.setVehicleFeature(new HashSet<>());
        // Every type is ticked again to match the "all_checked" status.
        for (CarTypeResponse.VehicleType vehicleType : carTypeList)
        {
            vehicleType.setChecked(true);
        }
        adapter.notifyDataSetChanged();
        showResetDialog();
        if (getParent() == null)
        {
            setResult(Activity.RESULT_OK, new Intent().putExtra("filter_changed", true));
        } else
        {
            getParent().setResult(Activity.RESULT_OK, new Intent().putExtra("filter_changed", true));
        }
    }

    private void showResetDialog()
    {
        new AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.success))
                .setMessage(getString(R.string.reset_successful))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // After OK the form scrolls back to the top.
                        ObjectAnimator.ofInt(scrollView, "scrollY", 0).setDuration(500).start();
                    }
                })
                .show();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_cancel:
                // Closes without saving; only changes already persisted by Reset remain.
                finish();
                break;
            case R.id.tv_save:
                // Values are written before finish so the result is set before the activity
                // closes.
                saveDataToPref();
                finish();
                break;
            case R.id.tv_reset:
                resetUIData();
                break;
            case R.id.rl_select_makes:
                // The current make list and status go to the picker, the list as a Serializable
                // extra, so it can show the present selection.
                startActivityForResult(new Intent(mActivity, VehicleMakeActivity.class).putExtra("make_list",
                        (Serializable) makeList)
                        .putExtra("status", allMakeChecked), VEHICLE_MAKE);
                break;
            case R.id.rl_select_features:
                startActivityForResult(new Intent(mActivity, VehicleFeatureActivity.class).putExtra("feature_list",
                        (Serializable) featureList)
                        .putExtra("status", allFeatureChecked), VEHICLE_FEATURE);
                break;
            case R.id.rl_manual:
                // Transmission toggles: tapping Manual while both are on leaves only Automatic,
                // and tapping it again restores both. When only Manual is set, tapping Manual does
                // nothing, so at least one box always stays ticked.
                if (transmission.equalsIgnoreCase("both"))
                {
                    transmission = "automatic";
                    ivManual.setImageResource(R.drawable.tick_off);
                    ivAutomatic.setImageResource(R.drawable.tick_on);

                } else if (transmission.equalsIgnoreCase("automatic"))
                {
                    transmission = "both";
                    ivManual.setImageResource(R.drawable.tick_on);

                }
                break;
            case R.id.rl_automatic:
                // Mirror of the Manual case: tapping Automatic while both are on leaves only
                // Manual, and when only Automatic is set the tap is ignored.
                if (transmission.equalsIgnoreCase("both"))
                {
                    transmission = "manual";
                    ivManual.setImageResource(R.drawable.tick_on);
                    ivAutomatic.setImageResource(R.drawable.tick_off);

                } else if (transmission.equalsIgnoreCase("manual"))
                {
                    transmission = "both";
                    ivAutomatic.setImageResource(R.drawable.tick_on);
                }
                break;
            case R.id.rl_instant_booking:

                // Flips instant booking between 0 and 1 and its tick icon.
                if (instant == 0)
                {
                    ivInstant.setImageResource(R.drawable.tick_on);
                    instant = 1;
                } else
                {
                    ivInstant.setImageResource(R.drawable.tick_off);
                    instant = 0;
                }

                break;
            case R.id.rl_delivery_offer:
            {
                // Switching off clears the flag before moving the bar, so onProgressChanged
                // returns early and the label is set here to "0".
                if(deliveryOffer){
                    deliveryOffer = false;
                    seekBarDelivery.setProgress(0);
                    tvDeliveryAmount.setText("0");
                    ivDeliveryOffers.setImageResource(R.drawable.off_btn);
                }
                else{
                    // Switching on moves the bar to its max, so the delivery amount starts at the
                    // highest value.
                    deliveryOffer = true;
                    // the amount label is updated by onProgressChanged
                    seekBarDelivery.setProgress(seekBarDelivery.getMax());
                    ivDeliveryOffers.setImageResource(R.drawable.on);
                }
                break;
            }
            case R.id.rl_datePicker:
                // Shows the sort sheet sliding up over a dimmed background; each sort option below
                // slides it away, shows its label and sets filterType.
                animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);
                llSlider.startAnimation(animation);
                llSlider.setVisibility(View.VISIBLE);
                viewBackground.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_distance:
                animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
                llSlider.startAnimation(animation);
                llSlider.setVisibility(View.GONE);
                viewBackground.setVisibility(View.GONE);
                tvSelectedFilter.setText(tvDistance.getText().toString().trim());
                filterType = "sortByDistance";
                break;
            case R.id.tv_price:
                animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
                llSlider.startAnimation(animation);
                llSlider.setVisibility(View.GONE);
                viewBackground.setVisibility(View.GONE);
                tvSelectedFilter.setText(tvPrice.getText().toString().trim());
                filterType = "sortByPrice";
                break;
            case R.id.tv_rating:
                animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
                llSlider.startAnimation(animation);
                llSlider.setVisibility(View.GONE);
                viewBackground.setVisibility(View.GONE);
                tvSelectedFilter.setText(tvRating.getText().toString().trim());
                filterType = "sortByRating";
                break;
            case R.id.tv_addedDate:
                animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
                llSlider.startAnimation(animation);
                llSlider.setVisibility(View.GONE);
                viewBackground.setVisibility(View.GONE);
                tvSelectedFilter.setText(tvAddedDate.getText().toString().trim());
                filterType = "sortByDate";
                break;
            case R.id.tv_filterCancel:
                // Closes the sort sheet and leaves filterType as it was.
                animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
                llSlider.startAnimation(animation);
                llSlider.setVisibility(View.GONE);
                viewBackground.setVisibility(View.GONE);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case VEHICLE_MAKE:
            {
                // Only RESULT_OK with a status replaces the list and status. Backing out of the
                // picker, or a picker whose list never loaded (no status), keeps the current
                // selection.
                if (resultCode == RESULT_OK && data.hasExtra("status"))
                {
                    // The unchecked cast relies on the picker returning a List of strings under
                    // "make_list"; the returned list replaces the one kept here.
                    makeList = (List<String>) data.getSerializableExtra("make_list");
                    allMakeChecked = data.getStringExtra("status");
                }
                break;
            }

            case VEHICLE_FEATURE:
            {
                if (resultCode == RESULT_OK && data.hasExtra("status"))
                {
                    featureList = (List<String>) data.getSerializableExtra("feature_list");
                    allFeatureChecked = data.getStringExtra("status");
                }
                break;
            }
        }
    }


    @Override
    protected void onDestroy()
    {
        // Cancels a pending type request so its callbacks cannot run against a destroyed activity.
        if (typeSubs != null && !typeSubs.isUnsubscribed())
        {
            typeSubs.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId())
        {
            case R.id.seekbar_price:
            {
                Log.i(TAG, "onTouch: seekbar price"+seekBarPrice.getProgress());
                // Rounds the price down to a multiple of 5, for example 153 to 150. The
                // setProgress call re-enters this method with 150, which rounds to 150 again and
                // leaves progress unchanged, so the calls stop there; the label then reads
                // "150.00".
                int price = seekBarPrice.getProgress() / 5 * 5;
                seekBarPrice.setProgress(price);
                tvPriceAmount.setText(String.format(Locale.US, "%.2f", (float) price));
                break;
            }

            case R.id.seekbar_delivery:
            {
                // While delivery is off, any move snaps the bar back to 0 without touching the
                // label.
                if (!deliveryOffer) {
                    seekBarDelivery.setProgress(0);
                    return;
                }
                // Same rounding as the price: a delivery of 47 becomes 45 and the label "45.00".
                int delivery = seekBarDelivery.getProgress() / 5 * 5;
                seekBarDelivery.setProgress(delivery);
                tvDeliveryAmount.setText(String.format(Locale.US, "%.2f", (float) delivery));
                break;
            }
        }

    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; all the work is done in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
