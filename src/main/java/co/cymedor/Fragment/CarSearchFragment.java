/*
 * Shows vehicles found around a chosen point as a paged list and as price markers on a map. The
 * point comes from the device location or from a place picked in an autocomplete list, which typed
 * text fills after a one-second pause through two Volley lookups; both routes set latitude and
 * longitude and then call searchVehicle. searchVehicle sends the point, the chosen dates and the
 * filters kept in SessionManager through an Rx call, appends each page to carList and duplicate,
 * and hands duplicate to setMarkers. The calendar and filter screens report back through
 * onActivityResult, which clears the results and searches again from page one. Opening a car from
 * a row or a marker passes dateList, the booking range with one entry per day.
 */
package co.cymedor.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import co.cymedor.Activity.ActivityCalendar;
import co.cymedor.Activity.ActivitySearchFilter;
import co.cymedor.Activity.ActivityVehicleDetail;
import co.cymedor.Adapter.AddressAdapter;
import co.cymedor.Adapter.VehicleSearchAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.GPSTracker;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.Utils.Utils;
import co.cymedor.model.CalendarDataModel;
import co.cymedor.model.VehicleSearchModel;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.SearchResponse;
import co.cymedor.views.CustomMarker.IconGenerator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own click, map-ready and location listener, so every callback below runs on
 * this one object and shares its fields; apart from the Volley, Timer and Rx plumbing, they all
 * run on the main thread.
 */
public class CarSearchFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, LocationListener {

    private static final String TAG = CarSearchFragment.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these four values to
     * tell which settings page or screen has returned.
     */
    private static final int LOCATION_ACCESS = 104;
    private static final int SEARCH_FILTER = 103;
    private static final int CALENDAR_DATE = 102;
    private static final int INTERNET_ACCESS = 101;
    /**
     * Null until onMapReady delivers the map, so any code that can run earlier has to check it
     * before use.
     */
    private GoogleMap googleMap;
    //display format of the pickup and return dates
    private final SimpleDateFormat sdf = new SimpleDateFormat("MMM, dd yyyy", Locale.getDefault());
    /**
     * The centre of the search. A zero in either coordinate is treated as "no position" by
     * getCurrentLocation, setupTimer and searchVehicle.
     */
    private double longitude, latitude;
    private ImageView ivSearchFilter, ivClose, ivMap;
    private AutoCompleteTextView etSearch;
    private LinearLayout llPickUp, llReturn, llVehicle, llPlace, llMapView;
    private TextView tvPickup, tvReturn;
    private ListView lvVehicleList, lvPlaceList;
    //progress dialog shown while searching
    private ProgressDialog progressDialog;
    private AddressAdapter placeAdapter;
    /**
     * Read from the filter screen's result; a new search runs only when it is true.
     */
    private boolean isFilterChanged;
    /**
     * Row 0 is always the "use current location" entry with an empty place_id; autocomplete
     * predictions are appended after it.
     */
    private List<HashMap<String, String>> placeList = new ArrayList<HashMap<String, String>>();
    /**
     * Holds a second model object for each entry of carList, in the same order; setMarkers moves
     * the coordinates in these copies and places the markers from them.
     */
    private List<VehicleSearchModel> duplicate = new ArrayList<VehicleSearchModel>();
    private InputMethodManager imm;
    /**
     * The last autocomplete request, kept so that typing, the map toggle and onDestroyView can
     * cancel it.
     */
    private StringRequest stringRequest;
    /**
     * search is set by touching the search box and cleared when a place is picked, and it alone
     * lets typed text start a place lookup; showMapView tells which of the two panels is shown.
     */
    private boolean search, showMapView;
    /**
     * The markers from the last setMarkers call; the map-loaded callback reads them to fit the
     * camera.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private SessionManager sessionManager;
    private MapView mapview;
    private View progressPlaceView;
    private RccApi rccApi = RccApiService.createService();
    /**
     * Only the most recent search is kept here, so onDestroy can unsubscribe that one and no
     * earlier one.
     */
    private Subscription carSearchSubs;
    /**
     * Pages are counted from 1. Every new search resets pageNumber to 1, and the scroll listener
     * raises it by one for each further page of dataPerPage results.
     */
    private int pageNumber = 1;
    private int dataPerPage = 10;
    private VehicleSearchAdapter vehicleSearchAdapter;
    private List<VehicleSearchModel> carList = new ArrayList<VehicleSearchModel>();
    private LinearLayout hintText;
    /**
     * Pickup and return moments from the calendar screen; searchVehicle sends them in seconds and
     * the booking range is built from them.
     */
    private final Calendar pickupCal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
    private final Calendar returnCal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
    /**
     * While true, the scroll listener will not ask for another page. It is set when a request
     * starts and cleared only when a full page comes back, so a short last page ends the paging.
     */
    private boolean loading;
    /**
     * True when the fragment was created without saved state; the first time it is seen, a search
     * from the current location runs and the flag is cleared.
     */
    private boolean reload;
    /**
     * Debounce timer for typed text. A cancelled Timer cannot be used again, so afterTextChanged
     * creates a new one for each pause.
     */
    private Timer timer = new Timer();
    /**
     * One CalendarDataModel per day from pickup to return, passed with every car opened; row
     * clicks and calendar results both refill it.
     */
    private List<CalendarDataModel> dateList = new ArrayList<>();
    /**
     * Set by the watcher on every text change, and no code in this class sets it back to false.
     */
    private boolean isSearchChanged = false;

    /**
     * Runs when the tab becomes visible or hidden, which can be before the views exist, hence the
     * null checks. Becoming visible resets the stored return time and coupon, and may start a
     * fresh search from the device location.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(sessionManager != null){
                sessionManager.setReturnTime("0");
                sessionManager.setCoupenNumber("");
                Constants.ISMORE_SELECT=false;
            }
            // The first search of a fragment created while it was not visible; onViewCreated
            // handles the case where it is already visible.
            if (reload) {
                pageNumber = 1;
                reload = false;
                carList.clear();
                duplicate.clear();
                googleMap.clear();
                vehicleSearchAdapter.notifyDataSetChanged();
                etSearch.setText(R.string.use_current_location);
                lvVehicleList.smoothScrollToPositionFromTop(0, 0);
                getCurrentLocation();

            }
            // An emptied search box is refilled with the current-location label and searched
            // again. The watcher is detached while the text is set, so afterTextChanged cannot
            // open the place list or schedule a lookup for the label.
            if (isSearchChanged && etSearch.getText().toString().trim().isEmpty()) {
                pageNumber = 1;
                reload = false;
                carList.clear();
                duplicate.clear();
                if(watcher != null)
                    etSearch.removeTextChangedListener(watcher);
                // A turned screen comes here with its box restored empty, before its map is ready.
                if (googleMap != null)
                    googleMap.clear();
                vehicleSearchAdapter.notifyDataSetChanged();
                etSearch.setText(R.string.use_current_location);
                lvVehicleList.smoothScrollToPositionFromTop(0, 0);
                getCurrentLocation();
                if(watcher != null)
                    etSearch.addTextChangedListener(watcher);

            }

        } else {
            // Hiding the tab drops focus from the search box, so the keyboard does not stay bound
            // to a screen that is not shown.
            if (etSearch != null) {
                etSearch.clearFocus();
            }
        }
    }

    /**
     * Saves the loaded rows, the box text, the paging state and the search centre. duplicate and
     * the markers are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The key "dateList" holds carList, not dateList; onActivityCreated reads it back under
        // the same key.
        savedInstanceState.putSerializable("dateList", (Serializable) carList);
        savedInstanceState.putString("edittext_value", etSearch.getText().toString());
        savedInstanceState.putInt("page_number", pageNumber);
        savedInstanceState.putInt("data_per_page", dataPerPage);
        savedInstanceState.putDouble("latitude", latitude);
        savedInstanceState.putDouble("longitude", longitude);
        savedInstanceState.putBoolean("loading", loading);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs after onViewCreated, so the adapter and views it uses already exist when saved state is
     * put back.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            carList.clear(); // the adapter holds this list object, so it is refilled in place
            carList.addAll((List<VehicleSearchModel>) savedInstanceState.getSerializable("dateList")); // savedinstance has restored the model
            vehicleSearchAdapter.notifyDataSetChanged();
            etSearch.setText(savedInstanceState.getString("edittext_value")); // put the edittext value again
            // Restored text means a search was showing, so the clear button is shown again.
            ivClose.setVisibility(View.VISIBLE);
            pageNumber = savedInstanceState.getInt("page_number");
            dataPerPage = savedInstanceState.getInt("data_per_page");
            latitude = savedInstanceState.getDouble("latitude");
            longitude = savedInstanceState.getDouble("longitude");
            loading = savedInstanceState.getBoolean("loading");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // reload is cleared at once if the fragment is already visible; otherwise
        // setUserVisibleHint runs the first location search when the tab is shown. A fragment
        // recreated with saved state keeps its restored results and runs no first search. loading
        // starts true so the scroll listener cannot page before the first full page arrives.
        reload = savedInstanceState == null;
        loading = true;
        // init must run before initializeListeners, because the listeners are attached to the
        // fields that init fills.
        init();
        initializeListeners();

        // A MapView needs the host's lifecycle calls forwarded to it; onCreate gets the saved
        // bundle so the map can restore its own state.
        mapview.onCreate(savedInstanceState);
        mapview.onResume(); // needed to get the map to display immediately

        //to set auto complete textview has no cursor
        etSearch.setCursorVisible(false);

        // hintText shows in place of the list whenever carList is empty.
        lvVehicleList.setEmptyView(hintText);
        carList.clear();
        // Adds the fixed current-location row at index 0, which the place-list click handler
        // treats as "use GPS".
        HashMap<String, String> map = new HashMap<>();
        map.put("name", getString(R.string.use_current_location));
        map.put("place_id", "");
        placeList.add(0, map);
        lvVehicleList.smoothScrollToPositionFromTop(0, 0);
        // The adapter keeps this very list object, so every later change mutates carList in place
        // and then calls notifyDataSetChanged.
        vehicleSearchAdapter = new VehicleSearchAdapter(getActivity(), carList);
        lvVehicleList.setAdapter(vehicleSearchAdapter);

        placeAdapter = new AddressAdapter(getActivity(), placeList);
        lvPlaceList.setAdapter(placeAdapter);

        // The map arrives later through onMapReady; until then setMarkers returns without drawing
        // anything.
        mapview.getMapAsync(this);

        // Already visible on creation, so setUserVisibleHint will not run the first search and it
        // runs here instead.
        if (getUserVisibleHint() && reload) {
            etSearch.setText(R.string.use_current_location);
            getCurrentLocation();
            reload = false;
        }
    }

    /**
     * Looks each view up through the hosting activity rather than the fragment's own view, so
     * every id must resolve in the activity's window; a missing id leaves its field null, and
     * initializeListeners then fails on it.
     */
    private void init() {
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        ivSearchFilter = getActivity().findViewById(R.id.iv_search_filter);
        etSearch = getActivity().findViewById(R.id.et_search);
        ivClose = getActivity().findViewById(R.id.iv_close);
        ivMap = getActivity().findViewById(R.id.iv_map);
        tvPickup = getActivity().findViewById(R.id.tv_pickup);
        tvReturn = getActivity().findViewById(R.id.tv_return);
        lvVehicleList = getActivity().findViewById(R.id.lv_vehicle_search);
        hintText = getActivity().findViewById(R.id.empty_view_search);
        llVehicle = getActivity().findViewById(R.id.ll_list);
        llPlace = getActivity().findViewById(R.id.ll_place);
        llMapView = getActivity().findViewById(R.id.ll_map);
        mapview = getActivity().findViewById(R.id.mapview);
        lvPlaceList = getActivity().findViewById(R.id.lv_place_list);
        sessionManager = new SessionManager(getActivity());
        progressPlaceView = getActivity().findViewById(R.id.progress_place_view);
        llPickUp = getActivity().findViewById(R.id.ll_pickup);
        llReturn = getActivity().findViewById(R.id.ll_return);
    }

    /**
     * Wires the buttons to onClick and sets up the place list, search box, results list and paging
     * listeners.
     */
    private void initializeListeners() {
        ivSearchFilter.setOnClickListener(this);
        llPickUp.setOnClickListener(this);
        llReturn.setOnClickListener(this);
        ivMap.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        lvPlaceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing search means the setText below only refreshes the place list and does
                // not start a new lookup.
                search = false;
                HashMap<String, String> placeDetail = (HashMap) parent.getItemAtPosition(position);
                etSearch.setText(placeDetail.get("name"));
                pageNumber = 1;
                carList.clear();
                duplicate.clear();
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                vehicleSearchAdapter.notifyDataSetChanged();
                // Row 0 is the current-location entry with an empty place_id; any other row
                // carries a place_id that getPlaceDetail turns into coordinates before it
                // searches.
                if (position == 0) {
                    getCurrentLocation();

                } else {
                    getPlaceDetail(placeDetail.get("place_id"));
                }

                //to set auto complete textview has no cursor
                etSearch.setCursorVisible(false);
                llPlace.setVisibility(View.GONE);
                llVehicle.setVisibility(View.VISIBLE);
            }
        });

        // The same watcher instance is removed and re-added in setUserVisibleHint, so it must stay
        // in the field.
        etSearch.addTextChangedListener(watcher);
        // A touch returns from the map to the list, shows the cursor and sets search, so the text
        // typed next triggers place lookups.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (showMapView) {
                    showMapView = false;
                    llVehicle.setVisibility(View.VISIBLE);
                    llMapView.setVisibility(View.GONE);
                    ivMap.setImageResource(R.drawable.map);
                }
                search = true;
                ivClose.setVisibility(View.VISIBLE);
                etSearch.setSelection(etSearch.getText().length());
                //to set auto complete textview has cursor
                etSearch.setCursorVisible(true);
                // Returning false lets the box handle the touch as usual, so focus and the
                // keyboard still come up.
                return false;
            }
        });

        // The keyboard's search key looks up the typed text at once, without the watcher's
        // one-second wait.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performPlaceSearch(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });


        // Loads the next page when the list is scrolled to its end and no request is pending.
        lvVehicleList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
                // With 25 rows loaded, first 18 and visible 7 give 25, so page 4 is fetched. first
                // > 0 keeps a list that fits on screen without scrolling from asking for more.
                if ((visible + first) == total && first > 0 && !loading) {
                    Log.i(TAG, "onScroll:loading " + loading);
                    pageNumber = pageNumber + 1;
                    searchVehicle();
                    Log.i(TAG, "here");
                    // Set after the call, which is safe because the response arrives later on this
                    // same thread; onNext clears it again only for a full page.
                    loading = true;
                }
            }
        });


        // Opens the detail screen for the tapped car, first rebuilding dateList from the dates
        // shown on screen.
        lvVehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VehicleSearchModel vehicleSearchModel = (VehicleSearchModel) parent.getItemAtPosition(position);
                Log.i(TAG, "onItemClick:vehicleId " + vehicleSearchModel.getVehicleId());

                String pickUpTime = tvPickup.getText().toString().trim();
                String returnTime = tvReturn.getText().toString().trim();

                // "NA" in either date label means no dates have been chosen, and dateList is then
                // passed on unchanged.
                if (!pickUpTime.equalsIgnoreCase("NA") && !returnTime.equalsIgnoreCase("NA")) {

                    final Calendar currDate = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                    try {
                        // The pickup day is parsed from its label, so it starts at midnight, while
                        // returnCal keeps the time the calendar returned.
                        currDate.setTime(sdf.parse(pickUpTime));
                        dateList.clear();
                        //get date range for the selected pickup and return date
                        while (currDate.compareTo(returnCal) != 1) {
                            dateList.add(new CalendarDataModel(currDate.getTime(), false, false, true));
                            //date with addition of 1
                            currDate.add(Calendar.DATE, 1);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // The model and the booking range go to the detail screen as extras; dateList is
                // serialized into the intent.
                startActivity(new Intent(getActivity(), ActivityVehicleDetail.class)
                        .putExtra("vehicle_id", vehicleSearchModel.getVehicleId())
                        .putExtra("make_model", vehicleSearchModel.getVehicleMakeModel())
                        .putExtra("distance", vehicleSearchModel.getDistance())
                        .putExtra("booking_date", (Serializable) dateList));

            }
        });

    }

    /**
     * Resets the stored return time, coupon and message every time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        sessionManager.setReturnTime("0");
        sessionManager.setCoupenNumber("");
        sessionManager.setMessage("");
        Constants.ISMORE_SELECT=false;

    }

    /**
     * Reads one fix from GPSTracker and searches around it. If no provider is usable, the user is
     * asked to turn location on instead.
     */
    private void getCurrentLocation() {

        // creating GPS Class object
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            // A fix with a zero coordinate counts as no fix; the box is emptied and the clear
            // button is hidden.
            if (longitude != 0 && latitude != 0) {
                searchVehicle();
            } else {
                etSearch.setText("");
                ivClose.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.unable_to_get_lat_lng, Toast.LENGTH_SHORT).show();
            }

        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            showAlertDialog();
        }

    }

    /**
     * Offers the system location settings. Cancel empties the box, so the next visible tab can
     * take the isSearchChanged path and try again.
     */
    private void showAlertDialog() {
        Log.i(TAG, "showAlertDialog: ");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.location).setMessage(R.string.enable_gps).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The return from settings reaches onActivityResult as LOCATION_ACCESS, which
                // starts setupTimer whatever the result code is.
                startActivityForResult(intent, LOCATION_ACCESS);
            }
        }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                etSearch.setCursorVisible(false);
                etSearch.setText("");
                ivClose.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.unable_to_get_location, Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    /**
     * The settings pages are handled whatever their result code; the calendar needs RESULT_OK, and
     * the filter screen needs non-null data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LOCATION_ACCESS:
                // Location may need a moment after it is switched on, so a timer polls for a fix
                // rather than reading one at once.
                setupTimer();
                break;

            case INTERNET_ACCESS:
                Log.i(TAG, "onActivityResult: ");
                // A search is retried on return from the Wi-Fi settings only if a network is now
                // available.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    searchVehicle();
                }
                break;

            case CALENDAR_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "onActivityResult: here");
                    // A missing extra reads as 0 milliseconds.
                    long start_date = data.getLongExtra("start_date", 0);
                    long end_date = data.getLongExtra("end_date", 0);

                    pickupCal.setTimeInMillis(start_date);
                    returnCal.setTimeInMillis(end_date);

                    tvPickup.setText(sdf.format(pickupCal.getTime()));
                    tvReturn.setText(sdf.format(returnCal.getTime()));

                    // The booking range, one entry a day, for a car opened from a list row or a
                    // map marker alike.
                    dateList.clear();
                    // The loop walks a clone so pickupCal keeps its value. The clone keeps the
                    // pickup time of day: pickup at 10:00 on day D and return at 09:00 on D+2 give
                    // only D and D+1, because D+2 at 10:00 is after the return.
                    Calendar day = (Calendar) pickupCal.clone();
                    while (day.compareTo(returnCal) != 1) {
                        dateList.add(new CalendarDataModel(day.getTime(), false, false, true));
                        day.add(Calendar.DATE, 1);
                    }

                    // New dates mean the old results no longer apply, so the lists are emptied
                    // before page 1 is fetched.
                    carList.clear();
                    duplicate.clear();
                    vehicleSearchAdapter.notifyDataSetChanged();

                    pageNumber = 1;
                    searchVehicle();
                }
                break;

            // Returning with no data (back pressed, for example) changes nothing.
            case SEARCH_FILTER:
                if (data != null) {
                    isFilterChanged = data.getBooleanExtra("filter_changed", false);
                } else {
                    break;
                }
                if (isFilterChanged) {
                    carList.clear();
                    duplicate.clear();
                    vehicleSearchAdapter.notifyDataSetChanged();
                    pageNumber = 1;
                    searchVehicle();
                }
                break;
        }
    }

    /**
     * Waits one second and reads a fix. It retries every second while a coordinate is zero, and
     * stops with a message once no provider can be used.
     */
    private void setupTimer() {

        // Observable.timer emits on a background scheduler, so the work is posted to the UI thread
        // before it touches views.
        Observable.timer(1, TimeUnit.SECONDS).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //getting your location
                        GPSTracker gpsTracker = new GPSTracker(getActivity());
                        if (gpsTracker.canGetLocation()) {
                            latitude = gpsTracker.getLatitude();
                            longitude = gpsTracker.getLongitude();
                            Log.i(TAG, "onResponse: " + latitude);
                            Log.i(TAG, "onResponse: " + longitude);
                            // Schedules another one-second wait; there is no upper limit on the
                            // number of retries.
                            if (longitude != 0 && latitude != 0) {
                                searchVehicle();
                            } else setupTimer();
                        } else
                            Toast.makeText(getActivity(), getContext().getResources().getString(R.string.unable_to_get_location), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Requests one page of results for the current centre, dates and filters and appends it to
     * carList and duplicate. A progress dialog covers the screen until the response arrives or a
     * check fails.
     */
    private void searchVehicle() {
        try {
            // The dialog cannot be cancelled by the user; every exit path below dismisses it.
            if (!getActivity().isFinishing()) {
                progressDialog = ProgressDialog.show(getActivity(), "", "Loading in...", true, false);
            }
        } catch (Exception _ex) {
            System.out.println("Dialog error>>" + _ex.toString());
        }
        String searchingLocation = etSearch.getText().toString().trim();
        // All three must hold before a request is sent: a network, both coordinates non-zero, and
        // non-empty text in the search box.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && (latitude != 0 && longitude != 0) && !searchingLocation.equals("")) {
            Map<String, String> header = new HashMap<String, String>();
            // The language header always goes out; the access token is added only for a logged-in
            // session.
            header.put("lang", sessionManager.getLanguage());
            if (sessionManager.isLoggedIn()) {
                header.put("access-token", sessionManager.getUserDetail().get("user_token"));
            }
            Map<String, String> fields = new HashMap<String, String>();
            // Every value is sent as a string in a flat map of form fields.
            fields.put("from_android", "1");

            fields.put("loc_lat", String.valueOf(latitude));
            fields.put("loc_lon", String.valueOf(longitude));
            String pickUpTime = tvPickup.getText().toString().trim();
            String returnTime = tvReturn.getText().toString().trim();
            // The dates are sent only when both labels show a date; milliseconds are divided by
            // 1000 and cut to an int, so 90,500 ms becomes 90.
            if (!pickUpTime.equalsIgnoreCase("NA") && !returnTime.equalsIgnoreCase("NA")) {
                //get time in second
                fields.put("from_date", String.valueOf((int) (pickupCal.getTimeInMillis() / 1000)));
                fields.put("to_date", String.valueOf((int) (returnCal.getTimeInMillis() / 1000)));
            }
            // The price filter is left out when the stored value is either of these two strings.
            if (!sessionManager.getPricePerDay().equals("100000") && !sessionManager.getPricePerDay().equals("0")) {
                fields.put("price_per_day", sessionManager.getPricePerDay());
            }

            //check if filter is put for delivery on or off
            if (sessionManager.isDeliveryOn()) {
                // With delivery on, the stored delivery amount is sent next to the flag.
                fields.put("offers_delivery", "true");
                fields.put("delivery_fee", sessionManager.getDeliveryAmount());
            }

            //filter types is transmission, vehicle type, vehicle make, vehicle features, instant booking
            String transmission = sessionManager.getTransmission();
            // Any other stored transmission value adds no transmission field.
            if (transmission.equalsIgnoreCase("automatic"))
                fields.put("transmission[0]", "Automatic");
            else if (transmission.equalsIgnoreCase("manual"))
                fields.put("transmission[0]", "Manual");

            Set<String> vehicleType = sessionManager.getVehicleType();
            // A set is flattened into indexed keys, so two types give vehicle_type_id[0] and
            // vehicle_type_id[1], in the set's iteration order.
            if (vehicleType.size() > 0) {
                List<String> vehicle_type_list = new ArrayList<>(vehicleType);
                for (int i = 0; i < vehicle_type_list.size(); i++) {
                    fields.put("vehicle_type_id[" + i + "]", vehicle_type_list.get(i));
                }
            }
            Set<String> vehicleMake = sessionManager.getVehicleMake();
            if (vehicleMake.size() > 0) {
                List<String> vehicle_make_list = new ArrayList<String>(vehicleMake);
                for (int i = 0; i < vehicle_make_list.size(); i++) {
                    fields.put("make_id[" + i + "]", vehicle_make_list.get(i));
                }
            }
            Set<String> vehicleFeature = sessionManager.getVehicleFeature();
            if (vehicleFeature.size() > 0) {
                List<String> vehicle_features_list = new ArrayList<String>(vehicleFeature);
                for (int i = 0; i < vehicle_features_list.size(); i++) {
                    fields.put("features[" + i + "]", vehicle_features_list.get(i));
                }
            }
            int instant_book = sessionManager.getInstantBooking();
            // Paging fields are always sent; pageNumber tells the server which slice of
            // dataPerPage rows to return.
            fields.put("per_page", String.valueOf(dataPerPage));
            fields.put("page_number", String.valueOf(pageNumber));
            if (instant_book != 0) {
                fields.put("instant_booking", String.valueOf(instant_book));
            }
            // The sort order is always sent, even when no filter is set.
            fields.put("sort_by", sessionManager.getFilterType());
            System.out.println("Fields>>" + new Gson().toJson(fields));


            // The call runs on a new thread and its results come back on the main thread, so the
            // callbacks below can touch views directly.
            carSearchSubs = rccApi.getSearch(header, fields)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SearchResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // After an error, loading stays true, so scrolling fetches no more
                            // pages until a later search returns a full page.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            // Only a timeout, an HTTP 500 and a JSON error show a message; any
                            // other failure is only printed.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                            if (e instanceof JSONException) {
                                Toast.makeText(getActivity(), "JSON Exception", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onNext(SearchResponse response) {
                            // A server-side error flag shows the server's message and leaves the
                            // lists unchanged.
                            if (!response.getError()) {
                                List<SearchResponse.Result> result = response.getResult();
                                for (SearchResponse.Result searchResponse : result) {
                                    String vehicleId = String.valueOf(searchResponse.getId());
                                    String userId = String.valueOf(searchResponse.getUserId());
                                    String firstName = searchResponse.getUserFirstName();
                                    String lastName = searchResponse.getUserLastName();
                                    String profileImage = searchResponse.getUserProfilePic();
                                    String vehicleMake = searchResponse.getMakeTitle();
                                    String vehicleModel = searchResponse.getModelTitle();
                                    String vehicleYear = String.valueOf(searchResponse.getYearMade());
                                    String vehiclePic = searchResponse.getCarImage();
                                    String vehicleNumber = searchResponse.getOverridePicName();
                                    int instantBooking = searchResponse.getIsInstantBookingEnable();
                                    String pricePerDay;
                                    // A custom price is used when its flag is 1; otherwise the
                                    // estimated price is used.
                                    if (searchResponse.getEnableCustomPrice() == 1) {
                                        pricePerDay = searchResponse.getCustomPrice();
                                    } else {
                                        pricePerDay = searchResponse.getCarEstimatedPrice();
                                    }
                                    double finalLat = searchResponse.getLocLat();
                                    double finalLong = searchResponse.getLocLon();
                                    // Two separate model objects are built so that setMarkers can
                                    // move the marker coordinates in duplicate while carList,
                                    // which feeds the list and the marker clicks, keeps the server
                                    // position. Both lists must stay the same length and in the
                                    // same order.
                                    VehicleSearchModel vehicleSearchModel = new VehicleSearchModel(vehicleId, userId, firstName, lastName, profileImage, vehiclePic, vehicleMake, vehicleModel, vehicleYear, latitude, longitude, finalLat, finalLong, pricePerDay, instantBooking, vehicleNumber);
                                    carList.add(vehicleSearchModel);
                                    VehicleSearchModel duplicateModel = new VehicleSearchModel(vehicleId, userId, firstName, lastName, profileImage, vehiclePic, vehicleMake, vehicleModel, vehicleYear, latitude, longitude, finalLat, finalLong, pricePerDay, instantBooking, vehicleNumber);
                                    duplicate.add(duplicateModel);
                                }

                                // The list is refreshed before the markers are drawn, so the rows
                                // show even when the map is not ready.
                                vehicleSearchAdapter.notifyDataSetChanged();

                                //place the map markers, spreading those that share a position
                                setMarkers();
                                // A page shorter than dataPerPage is the last one, and loading
                                // stays true: with 10 per page, 7 results end the paging and 10
                                // allow another page.
                                if (response.getResult().size() < dataPerPage)
                                    progressDialog.dismiss();
                                else loading = false;
                            } else {
                                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // The dialog is dismissed on every response, whether it succeeded or
                            // not.
                            progressDialog.dismiss();
                        }
                    });

        } else {
            // Messages are chosen in this order: empty text first, then both coordinates zero,
            // otherwise the no-connection dialog.
            progressDialog.dismiss();
            if (searchingLocation.equals("")) {
                etSearch.setError(getString(R.string.please_search_for_some_place));
            } else if ((latitude == 0 && longitude == 0)) {
                Toast.makeText(getActivity(), R.string.unable_to_get_lat_lng, Toast.LENGTH_SHORT).show();
            } else {
                showNoConnectionDialog();
            }
        }
    }

    /**
     * Offers the Wi-Fi settings; coming back reaches onActivityResult as INTERNET_ACCESS and
     * retries the search.
     */
    private void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.internet_connection));
        builder.setTitle(getString(R.string.connect_to_internet));
        builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, INTERNET_ACCESS);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Drives the place lookup: each change cancels the pending lookup, and a lookup starts one
     * second after the last change while search is set.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Marks that the box was edited, which setUserVisibleHint uses to rerun a location
            // search when the box is empty.
            isSearchChanged = true;

            // Cancelling on each keystroke means that typing a word fast schedules one lookup, one
            // second after the final key.
            if (timer != null) {
                timer.cancel();
                Log.i(TAG, "onTextChanged: " + s);
            }

            // Text set by picking an autocomplete entry keeps the request that is already in
            // flight.
            if (etSearch.isPerformingCompletion()) {
                return;
            }
            // An older autocomplete reply is dropped, so it cannot add stale predictions to the
            // list.
            if (stringRequest != null) {
                stringRequest.cancel();
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // The list goes back to just the current-location row on every change; a reply appends
            // its predictions after it.
            placeList.clear();
            HashMap<String, String> map = new HashMap<>();
            map.put("name", getString(R.string.use_current_location));
            //assigned to empty string
            map.put("place_id", "");
            placeList.add(0, map);
            placeAdapter.notifyDataSetChanged();
            // An emptied box clears the results and the map and shows the list panel again,
            // whatever the search flag is.
            if (s.length() == 0) {
                pageNumber = 1;
                carList.clear();
                duplicate.clear();
                vehicleSearchAdapter.notifyDataSetChanged();
                if(googleMap != null) {
                    googleMap.clear();
                }
                llVehicle.setVisibility(View.VISIBLE);
                llPlace.setVisibility(View.GONE);
                return;
            }
            // Text set by code while search is false, such as a picked place name, stops here
            // without a lookup.
            if (search) {
                // Spaces become '+' for the lookup URL, so "main street" is sent as "main+street".
                final String query = s.toString().replace(" ", "+");
                Log.i(TAG, "afterTextChanged: " + query);
                llVehicle.setVisibility(View.GONE);
                llPlace.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.VISIBLE);
                // A new Timer is needed because the previous one was cancelled in onTextChanged.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer's own thread and may fire after the fragment
                        // has left its activity, so it checks first and then hops to the UI
                        // thread.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                performPlaceSearch(query);
                            }
                        });

                    }
                }, 1000);
            }
        }
    };


    /**
     * Turns a picked place_id into coordinates with a Volley GET, then searches around them. This
     * request is not kept in stringRequest, so nothing cancels it.
     */
    private void getPlaceDetail(String placeId) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            System.out.println("Url>>" + Utils.getPlaceDetailsUrl(placeId) + ", placeid>>" + placeId);
            StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, Utils.getPlaceDetailsUrl(placeId), new Response.Listener<String>() {
                @Override
                public void onResponse(String responses) {
                    // The answer may come after the fragment has left its screen (a rotation).
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject response;
                    try {
                        response = new JSONObject(responses);
                        // The reply must hold result.geometry.location with lat and lng; a missing
                        // key ends in the JSONException branch and no search runs.
                        JSONObject loc = response.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                        String lat = loc.getString("lat");
                        String lng = loc.getString("lng");

                        // The coordinates are read as strings and parsed, and they replace the
                        // search centre before searchVehicle reads it.
                        latitude = Double.parseDouble(lat);
                        longitude = Double.parseDouble(lng);

                        Log.i(TAG, "onResponse: lat" + latitude);
                        Log.i(TAG, "onResponse: lng" + longitude);
                        searchVehicle();
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "JSON Exception", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "Server error!", Toast.LENGTH_LONG).show();
                }
            }) {
                // HIGH priority puts this request ahead of normal-priority requests in the shared
                // queue.
                @Override
                public Priority getPriority() {
                    return Priority.HIGH;
                }
            };
            CymeDorApplication.getInstance().addToRequestQueue(request, "High");
            // The timeout comes from Constants.TIME_OUT, with zero retries, so a slow reply fails
            // once and goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else
            NetworkUtils.showNoConnectionDialog(getActivity());
    }


    /**
     * Fetches autocomplete predictions for the query and appends them to placeList. An empty query
     * or the current-location label does nothing.
     */
    private void performPlaceSearch(String query) {
        Log.i(TAG, "performPlaceSearch: " + query);
        // Skipping the label stops the fixed "use current location" text from being sent as a
        // query.
        if (query.length() > 0 && !query.equals(getString(R.string.use_current_location))) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                progressPlaceView.setVisibility(View.VISIBLE);
                stringRequest = new StringRequest(com.android.volley.Request.Method.GET, Utils.getAutoCompleteUrl(query), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(response);
                            JSONArray predsJsonArray;
                            String status = jsonObj.getString("status");
                            Log.i(TAG, "onResponse: " + status);
                            switch (status) {
                                // Each prediction becomes a row with its description and place_id;
                                // a status other than the four listed here does nothing.
                                case "OK":
                                    predsJsonArray = jsonObj.getJSONArray("predictions");
                                    for (int i = 0; i < predsJsonArray.length(); i++) {
                                        String description = predsJsonArray.getJSONObject(i).getString("description");
                                        String placeId = predsJsonArray.getJSONObject(i).getString("place_id");
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("name", description);
                                        hashMap.put("place_id", placeId);
                                        // Appended after the current-location row that
                                        // afterTextChanged left at index 0.
                                        placeList.add(hashMap);
                                    }
                                    placeAdapter.notifyDataSetChanged();
                                    // The keyboard is hidden so the prediction list is not
                                    // covered.
                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                    break;
                                case "OVER_QUERY_LIMIT":
                                    //alert->quota over.try after sometime
                                    Toast.makeText(getActivity(), "quota over", Toast.LENGTH_SHORT).show();
                                    break;
                                case "REQUEST_DENIED":
                                    //deny
                                    Toast.makeText(getActivity(), "request denied", Toast.LENGTH_SHORT).show();
                                    break;
                                case "INVALID_REQUEST":
                                    //invalid request
                                    Toast.makeText(getActivity(), "invalid request", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "JSON Exception", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        // The spinner is hidden after any parsed status, and after a JSON failure
                        // too.
                        progressPlaceView.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    // A failed lookup returns to the vehicle list with an empty box and a message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error:----- " + error.getMessage());
                        Log.d(TAG, "JSONErrorMSG:---- " + error.getMessage());
                        Log.d(TAG, "JSONErrorStack:---- " + error.getStackTrace());
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        progressPlaceView.setVisibility(View.GONE);
                        llPlace.setVisibility(View.GONE);
                        llVehicle.setVisibility(View.VISIBLE);
                        // Emptying the box runs the watcher's empty branch, which also clears the
                        // results and the map.
                        etSearch.setText("");
                        etSearch.setCursorVisible(false);
                        ivClose.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Server error!", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    public Priority getPriority() {
                        return Priority.HIGH;
                    }
                };

                CymeDorApplication.getInstance().addToRequestQueue(stringRequest, "High");
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            } else
                NetworkUtils.showNoConnectionDialog(getActivity());
        }
    }

    /**
     * Handles the filter, the two date rows, the map toggle and the clear button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_filter:
                // Putting the label in the box keeps searchVehicle's non-empty check passing when
                // a changed filter triggers a search from the stored centre.
                etSearch.setText(getResources().getString(R.string.use_current_location));
                startActivityForResult(new Intent(getActivity(), ActivitySearchFilter.class), SEARCH_FILTER);
                break;

            case R.id.ll_pickup:
                // Pickup and return open the same calendar screen, which returns both dates
                // together.
                startActivityForResult(new Intent(getActivity(), ActivityCalendar.class).putExtra("type", "search"), CALENDAR_DATE);
                break;

            case R.id.ll_return:
                startActivityForResult(new Intent(getActivity(), ActivityCalendar.class).putExtra("type", "search"), CALENDAR_DATE);
                break;

            // Switching back to the list also cancels a pending autocomplete request.
            case R.id.iv_map:
                if (showMapView) {
                    if (stringRequest != null) {
                        stringRequest.cancel();
                    }
                    showMapView = false;
                    llVehicle.setVisibility(View.VISIBLE);
                    llMapView.setVisibility(View.GONE);
                    ivMap.setImageResource(R.drawable.map);
                } else {
                    showMapView = true;
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    etSearch.setCursorVisible(false);
                    llMapView.setVisibility(View.VISIBLE);
                    llVehicle.setVisibility(View.GONE);
                    ivMap.setImageResource(R.drawable.view_back);
                }
                break;

            // Resets the screen to an empty search: the results, the map and both panels; the
            // setText also runs the watcher's empty branch.
            case R.id.iv_close:
                pageNumber = 1;
                etSearch.setText("");
                carList.clear();
                duplicate.clear();
                vehicleSearchAdapter.notifyDataSetChanged();
                llPlace.setVisibility(View.GONE);
                llMapView.setVisibility(View.GONE);
                llVehicle.setVisibility(View.VISIBLE);
                googleMap.clear();
                showMapView = false;
                ivMap.setImageResource(R.drawable.map);
                break;
        }
    }

    /**
     * Draws one price marker per vehicle from duplicate, spreading markers that share a position
     * around a small circle. With no map yet, it returns before drawing.
     */
    private void setMarkers() {
        if (googleMap != null) {
            googleMap.clear();
            markers.clear();
        } else
            return;
        // Each carList entry keeps the server position; every duplicate entry still at that exact
        // position is moved. An entry alone at its position still matches its own copy and is
        // moved once.
        for (VehicleSearchModel vehicleSearchModel : carList) {//vehicles at the same position are spread on a circle to prevent overlap
            int i = 0;
            for (VehicleSearchModel searchModel : duplicate) {
                if (vehicleSearchModel.getFinalLat() == searchModel.getFinalLat() && vehicleSearchModel.getFinalLong() == searchModel.getFinalLong()) {
                    // Integer maths on the total count: 20 loaded vehicles give d = 10 * 20 / 2 =
                    // 100 metres, and one gives 5.
                    int d = 10 * duplicate.size() / 2; //circle radius in metres, grows with the number of vehicles
                    // i counts over all of duplicate, not just the matches, so with 20 entries the
                    // one at index 5 sits at 2π / 20 * 5 = π/2 radians.
                    double latAngle = 2 * Math.PI / duplicate.size() * i; //angle of this marker around the circle
                    double longAngle = 2 * Math.PI / duplicate.size() * i; //same angle, used for the longitude
                    double la0 = searchModel.getFinalLat() * Math.PI / 180; //parent marker latitude
                    double lo0 = searchModel.getFinalLong() * Math.PI / 180; //parent marker longitude
                    // d / 6378100.0 turns the metres into an angle in radians on a sphere of that
                    // radius; the result is in radians and is converted back to degrees below.
                    double la = Math.asin(Math.sin(la0)) * Math.cos(d / 6378100.0) + Math.cos(la0) * Math.sin(d / 6378100.0) * Math.cos(latAngle); //converting to lat/lon to plot in map
                    double lo = lo0 + Math.atan2(Math.sin(longAngle) * Math.sin(d / 6378100.0) * Math.cos(la0), Math.cos(d / 6378100.0) - Math.sin(la0) * Math.sin(la0)); //same to longitude
                    // Only the copy moves; carList keeps the server position, so later calls still
                    // compare against the original point.
                    searchModel.setFinalLat(la * 180 / Math.PI);
                    searchModel.setFinalLong(lo * 180 / Math.PI);
                }
                i++;
            }
        }

        // A new marker is made for every entry on each call, because the map was cleared above.
        for (VehicleSearchModel vehicleSearchModel : duplicate) {
            double finalLat = vehicleSearchModel.getFinalLat();
            double finalLong = vehicleSearchModel.getFinalLong();
            LatLng latLng = new LatLng(finalLat, finalLong);
            IconGenerator iconGenerator = new IconGenerator(getActivity());
            String pricePerDay = vehicleSearchModel.getPricePerDay();
            // The icon text is the currency string followed by the price per day.
            Bitmap icon = iconGenerator.makeIcon(getResources().getString(R.string.currency).concat(String.valueOf(pricePerDay)));
            Marker marker = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(icon)).position(latLng));
            // The vehicle id in the tag is how the marker-click listener in onMapReady finds the
            // car in carList.
            marker.setTag(vehicleSearchModel.getVehicleId());
            markers.add(marker);
        }


        // Fitting the camera waits until the map has loaded. The markers list is read then, and
        // the padding is 100 px. With no marker (no car found) there is nothing to fit.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The callback is registered again on every call and reads markers at the time it
                // fires, not when it was set.
                if (markers.isEmpty()) return;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    Log.i(TAG, "onClick: " + marker);
                    builder.include(marker.getPosition());
                }
                // The bounds cover every marker, and 100 px of padding keeps them away from the
                // edges.
                LatLngBounds bounds = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        });
    }


    /**
     * Stores the map, then, only when a location permission is granted, turns on the my-location
     * layer and registers the marker and button listeners. Without either permission it returns
     * early, and those listeners are not set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Finds the view with id 2 inside the parent of the view with id 1 and moves it to the
        // bottom edge of its RelativeLayout, with 30 px right and bottom margins.
        if (mapview != null && mapview.findViewById(Integer.parseInt("1")) != null) {
            View locationButton = ((View) mapview.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, 30, 30);
        }

        // Opens the detail screen for the tapped marker's car, with the same extras as a list-row
        // click.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (VehicleSearchModel vehicleSearchModel : carList) {
                    // The marker tag is the vehicle id set in setMarkers, matched here against
                    // carList. Returning false keeps the map's default marker behaviour.
                    if (marker.getTag().equals(vehicleSearchModel.getVehicleId())) {
                        startActivity(new Intent(getActivity(), ActivityVehicleDetail.class)
                                .putExtra("vehicle_id", vehicleSearchModel.getVehicleId())
                                .putExtra("make_model", vehicleSearchModel.getVehicleMakeModel())
                                .putExtra("distance", vehicleSearchModel.getDistance())
                                .putExtra("booking_date", (Serializable) dateList));

                        break;
                    }
                }
                // Returning false keeps the map's default marker behaviour as well.
                return false;
            }
        });


        // Animates to a fresh fix when one is available. Returning false also lets the map do its
        // own default move to the user's location.
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                GPSTracker gpsTracker = new GPSTracker(getActivity());
                if (gpsTracker.canGetLocation()) {
                    if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
                        LatLng current = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(current));
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.get_current_location), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
    }

    /**
     * Of the LocationListener methods, only this one does anything, and it just logs.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged: ");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Unsubscribes the latest search so its callbacks do not run after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {

        if (carSearchSubs != null && !carSearchSubs.isUnsubscribed()) {
            carSearchSubs.unsubscribe();
        }

        super.onDestroy();

    }

    /**
     * Dismisses the progress dialog so it does not outlive the view it was shown over.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A place lookup still on its way would answer into a view that is gone.
        if (stringRequest != null) {
            stringRequest.cancel();
        }
    }
}
