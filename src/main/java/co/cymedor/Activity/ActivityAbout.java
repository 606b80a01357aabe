/*
 * Collects a vehicle's details and posts them to the server in one request. Type, make and model
 * are picked in ActivityType, which answers through onActivityResult. Year, mileage and seats are
 * picked from list dialogs that share one layout. Transmission, estimated value and an
 * instant-booking flag are set on this screen. On a successful save it opens ActivityLocation with
 * the returned car_id, broadcasts "new_car_added", stores the transmission in the session and
 * finishes. At creation it fetches instant-booking info over Retrofit/RxJava, which decides
 * whether the toggle row shows and whether tapping it toggles or asks for payment details.
 */
package co.cymedor.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.Adapter.YearAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.InstantResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One click handler serves the toolbar, every picker row, both transmission rows and the
 * instant-booking row, dispatching on view id.
 */
public class ActivityAbout extends AppCompatActivity implements View.OnClickListener {
    private  RccApi api;
    Toolbar toolbar;
    private ImageView ivBack;
    /**
     * Each row opens a picker; its chosen label goes into the matching TextView below.
     */
    private LinearLayout llVehicleType, llVehicleMake, llVehicleModel, llYear, llMileage, llSeat;
    private TextView tvTitle, tvSave, tvYear, tvSeat, tvVehicleMake, tvVehicleModel, tvVehicleType, tvMileage;
    Activity mActivity;
    private RelativeLayout rlManual, rlAutomatic;
    EditText etEstimatedValue;
    /**
     * Shared by the year, mileage and seat dialogs; each opening replaces it, and an item click
     * dismisses whichever one is current.
     */
    Dialog dialogBox;
    /**
     * Captured once when the activity is built; the year list counts down from its current year.
     */
    Calendar calendar = Calendar.getInstance();
    private final static String TAG = ActivityAbout.class.getSimpleName();
    ProgressDialog progressDialog;
    /**
     * An empty string means nothing is picked yet; sendToBackEnd refuses to post while any of
     * these is empty.
     */
    private String vehicleTypeId = "", vehicleMakeId = "", vehicleModelId = "";
    SessionManager sessionManager;
    /**
     * Empty until a transmission row is tapped, then exactly "Manual" or "Automatic", which is the
     * value posted.
     */
    private String transmission = "";
    private ImageView ivManualTick, ivAutomaticTick;
    private RelativeLayout rlInstantBooking;
    /**
     * 0 or 1, posted as is_instant_booking_enabled; its start value comes from getInstantInfo.
     */
    private int instantBooking=0;
    private ImageView iv_instant;
    private Subscription instantBookingSub;
    /**
     * Set only from the instant-booking response; while false, tapping the toggle opens the
     * payment prompt instead of switching.
     */
    private boolean isPaymentInfoUpdated=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Assigned before init, because init passes it to SessionManager.
        mActivity = this;
        // init must run first: it finds the toolbar that setSupportActionBar needs, and the views
        // the listeners and click handlers use.
        init();
        initListener();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.about));
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(getString(R.string.save));
        // Runs after init because it reads the user id, token and language from sessionManager.
        getInstantInfo();

        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        llVehicleType.setOnClickListener(this);
        llVehicleMake.setOnClickListener(this);
        llVehicleModel.setOnClickListener(this);
        llYear.setOnClickListener(this);
        llMileage.setOnClickListener(this);
        llSeat.setOnClickListener(this);
        rlManual.setOnClickListener(this);
        rlAutomatic.setOnClickListener(this);
        // The cursor stays hidden until the field is touched; the touch listener turns it on.
        etEstimatedValue.setCursorVisible(false);
        rlInstantBooking.setOnClickListener(this);


    }

    private void init() {
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);
        llVehicleType = findViewById(R.id.ll_vehicle_type);
        tvVehicleType = findViewById(R.id.tv_vehicle_type);
        llYear = findViewById(R.id.ll_year);
        tvYear = findViewById(R.id.tv_year);
        llVehicleMake = findViewById(R.id.ll_vehicle_make);
        tvVehicleMake = findViewById(R.id.tv_vehicle_make);
        llVehicleModel = findViewById(R.id.ll_vehicle_model);
        tvVehicleModel = findViewById(R.id.tv_vehicle_model);
        llMileage = findViewById(R.id.ll_mileage);
        tvMileage = findViewById(R.id.tv_mileage);
        llSeat = findViewById(R.id.ll_seat);
        tvSeat = findViewById(R.id.tv_seats);
        etEstimatedValue = findViewById(R.id.et_estimated_value);
        rlManual = findViewById(R.id.rl_manual);
        ivManualTick = findViewById(R.id.iv_manual_tick);
        rlAutomatic = findViewById(R.id.rl_automatic);
        rlInstantBooking = findViewById(R.id.rl_enable_instant_booking);
        ivAutomaticTick = findViewById(R.id.iv_automatic_tick);
        iv_instant = findViewById(R.id.iv_instant);

    }

    private void initListener() {
        etEstimatedValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Commas from the last formatting pass are removed so the digits parse, e.g.
                // "1,2345" parses as 12345 and is shown as "12,345".
                String v = s.toString().replaceAll(",", "");
                long    longval;
                String formattedString = "";
                // When parsing fails, formattedString stays "", so the field is cleared. This
                // covers deleting the last digit, non-digit input and values beyond the long
                // range.
                try {
                    longval = Long.parseLong(v);
                    // grouping with commas so they can be stripped again before parsing
                    formattedString = String.format(Locale.US, "%,d", longval);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                //setting text after format to EditText
                etEstimatedValue.removeTextChangedListener(this);
                etEstimatedValue.setText(formattedString);
                // setText resets the cursor, so it is moved to the end to let typing continue
                // after the last digit.
                etEstimatedValue.setSelection(etEstimatedValue.getText().length());
                etEstimatedValue.addTextChangedListener(this);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etEstimatedValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etEstimatedValue.setCursorVisible(true);
                // Returning false lets the EditText still handle the touch itself, so focus and
                // the keyboard work as usual.
                return false;
            }
        });
        etEstimatedValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard saves exactly as the toolbar Save does.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendToBackEnd();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_mileage:
                showMileageDialog();
                break;
            case R.id.ll_seat:
                showSeatDialog();
                break;
            case R.id.ll_year:
                showYearDialog();
                break;
            case R.id.rl_manual:
                // Manual and Automatic behave as a pair: choosing one clears the other's tick only
                // if that one was the current choice.
                if(!transmission.equals("")&&transmission.equalsIgnoreCase("Automatic"))
                    ivAutomaticTick.setImageResource(R.drawable.tick_off);
                transmission = "Manual";
                ivManualTick.setImageResource(R.drawable.tick_on);
                break;
            case R.id.rl_automatic:
                if(!transmission.equals("")&&transmission.equalsIgnoreCase("Manual"))
                    ivManualTick.setImageResource(R.drawable.tick_off);
                transmission = "Automatic";
                ivAutomaticTick.setImageResource(R.drawable.tick_on);
                break;
            case R.id.rl_enable_instant_booking:
                callInstantBooking();
                break;
            case R.id.tv_next:
                sendToBackEnd();
                break;
            case R.id.ll_vehicle_make:
                // Request codes 100 (type), 101 (make) and 102 (model) must match the cases in
                // onActivityResult. select_id passes the current pick so the list can mark it.
                Intent makeIntent = new Intent(mActivity, ActivityType.class)
                        .putExtra("value", "make").putExtra("select_id", vehicleMakeId);
                startActivityForResult(makeIntent, 101);
                break;
            case R.id.ll_vehicle_model:
                // Models are listed per make through make_id, so a make must be chosen first.
                if (!vehicleMakeId.equals("")) {
                    Intent modelIntent = new Intent(mActivity, ActivityType.class)
                            .putExtra("value", "model").putExtra("select_id", vehicleModelId)
                            .putExtra("make_id", vehicleMakeId);
                    startActivityForResult(modelIntent, 102);
                } else
                    Toast.makeText(mActivity, R.string.select_model_before_manu, Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_vehicle_type:
                Intent typeIntent = new Intent(mActivity, ActivityType.class)
                        .putExtra("value", "type").putExtra("select_id", vehicleTypeId);
                startActivityForResult(typeIntent, 100);
                break;
        }

    }

    private void callInstantBooking() {
    // Without updated payment info the toggle never changes; the user is sent to the confirm
    // dialog instead.
    if(isPaymentInfoUpdated)
    {
        // Flips between 0 and 1 and swaps the switch image to match.
        if(instantBooking==1)
        {
            iv_instant.setImageDrawable(getResources().getDrawable(R.drawable.off_btn));
            instantBooking=0;
        }
        else
        {
            iv_instant.setImageDrawable(getResources().getDrawable(R.drawable.on));
            instantBooking=1;
        }
    }
    else
    showConfirmDialog();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every picker returns the picked item's "id" and "name" extras; a result other than
        // RESULT_OK leaves the previous pick untouched.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    vehicleMakeId = data.getStringExtra("id");
                    tvVehicleMake.setText(data.getStringExtra("name"));
                    // The text turns black once a real value replaces the placeholder.
                    tvVehicleMake.setTextColor(getResources().getColor(android.R.color.black));
                    // A new make clears the model, since the old model belonged to the previous
                    // make; saving then asks for a model again.
                    tvVehicleModel.setText("");
                    vehicleModelId = "";

                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    vehicleModelId = data.getStringExtra("id");
                    tvVehicleModel.setText(data.getStringExtra("name"));
                    tvVehicleModel.setTextColor(getResources().getColor(android.R.color.black));
                }
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    vehicleTypeId = data.getStringExtra("id");
                    tvVehicleType.setText(data.getStringExtra("name"));
                    tvVehicleType.setTextColor(getResources().getColor(android.R.color.black));

                }
                break;

        }

    }


    private void showSeatDialog() {
        final List<String> seats = new ArrayList<>();
        // Builds nine plain numbers "1" to "9", then a tenth label "10 " followed by the or_more
        // string; getParams maps that label back to "10".
        for (int i = 0; i < 10; i++) {
            if (i != 9)
                seats.add(String.valueOf(i + 1));
            else
                seats.add("10 " + getString(R.string.or_more));
        }
        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutinflater.inflate(R.layout.dialog_year_chooser, null);
        // The list is built locally, so the dialog layout's progress bar is hidden.
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        dialogBox = new Dialog(mActivity);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(view);
        dialogBox.show();
        dialogBox.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.no_of_seats);
        ListView lvYear = view.findViewById(R.id.lv_year);
        final YearAdapter adapter = new YearAdapter(mActivity, seats);
        lvYear.setAdapter(adapter);
        // Pre-checks the row whose label equals the seats already shown, so reopening shows the
        // current choice.
        if (!tvSeat.getText().toString().equals("")) {
            for (int j = 0; j < seats.size(); j++) {
                if (tvSeat.getText().toString().equalsIgnoreCase(seats.get(j))) {
                    Log.i(TAG, "showSeatDialog: " + tvSeat.getText().toString());
                    lvYear.setItemChecked(j, true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        lvYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked label is copied as is into tvSeat and sent later as total_seats.
                String selectedItem = (String) parent.getItemAtPosition(position);
                tvSeat.setText(selectedItem);
                tvSeat.setTextColor(getResources().getColor(android.R.color.black));
                dialogBox.dismiss();
            }
        });
    }

    private void showMileageDialog() {
        // Entries come from the mileage_array resource; the picked label is posted verbatim as
        // mileage_used.
        final List<String> mileages = Arrays.asList(getResources().getStringArray(R.array.mileage_array));
        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutinflater.inflate(R.layout.dialog_year_chooser, null);
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        dialogBox = new Dialog(mActivity);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(view);
        dialogBox.show();
        dialogBox.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.select_mileage);
        ListView lvYear = view.findViewById(R.id.lv_year);
        final YearAdapter adapter = new YearAdapter(mActivity, mileages);
        lvYear.setAdapter(adapter);
        // Marks the row matching the mileage already shown; nothing is checked when no label
        // matches.
        for (int i = 0; i < mileages.size(); i++) {
            if (tvMileage.getText().toString().equalsIgnoreCase(mileages.get(i))) {
                lvYear.setItemChecked(i, true);
            }
        }
        adapter.notifyDataSetChanged();
        lvYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                tvMileage.setText(selectedItem);
                tvMileage.setTextColor(getResources().getColor(android.R.color.black));
                dialogBox.dismiss();
            }
        });
    }


    private void showYearDialog() {
        final List<String> years = new ArrayList<>();
        int year = calendar.get(Calendar.YEAR);
        // With current year Y the loop adds Y, Y-1 … Y-8 and stops before Y-9, so exactly nine
        // years, newest first.
        int last = calendar.get(Calendar.YEAR) - 9;
        for (int i = year; i > last; i--) {
            years.add(String.valueOf(i));
        }
        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutinflater.inflate(R.layout.dialog_year_chooser, null);
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        dialogBox = new Dialog(mActivity);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(view);
        dialogBox.show();
        dialogBox.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.select_year);
        ListView lvYear = view.findViewById(R.id.lv_year);
        final YearAdapter adapter = new YearAdapter(mActivity, years);
        lvYear.setAdapter(adapter);
        // Pre-checks the year already shown, if it is one of the nine.
        for (int i = 0; i < years.size(); i++) {
            if (tvYear.getText().toString().equalsIgnoreCase(years.get(i))) {
                lvYear.setItemChecked(i, true);
                Log.i(TAG, "showYearDialog: " + i);
            }
        }
        adapter.notifyDataSetChanged();
        lvYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                // The picked year string becomes year_made in the save request.
                tvYear.setText(selectedItem);
                tvYear.setTextColor(getResources().getColor(android.R.color.black));
                dialogBox.dismiss();
            }
        });

    }

    private void sendToBackEnd() {
        // The progress dialog opens before validation, so every path below dismisses it: failed
        // validation, no network, a response or an error.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        // Commas added by the formatter are removed, e.g. "12,345" is posted as "12345".
        final String estimatedValue = etEstimatedValue.getText().toString().trim().replaceAll(",", "");

        // Posts only when type, year, make, model, seats, mileage, estimated value and
        // transmission are all set.
        if (vehicleTypeId != null && !vehicleTypeId.equals("") && !tvYear.getText().toString().trim().equals("")
                && !vehicleMakeId.equals("") && !vehicleModelId.equals("")
                && !tvSeat.getText().toString().trim().equals("")
                && !tvMileage.getText().toString().trim().equals("") && !estimatedValue.equals("")
                && !transmission.equals("")) {
            if (NetworkUtils.isNetworkAvailable(mActivity)) {
                StringRequest request = new StringRequest(Request.Method.POST, Constants.VEHICLE_ADD,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i(TAG, "onResponse: " + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The reply is JSON with a boolean "error"; on false it
                                    // carries the new car's "car_id", and on true a "message"
                                    // shown to the user.
                                    if (!jsonObject.getBoolean("error")) {
                                        String carId = jsonObject.getString("car_id");
                                        // Location entry continues on the next screen for the id
                                        // just created; the broadcast asks listeners to reload the
                                        // car list.
                                        startActivity(new Intent(mActivity, ActivityLocation.class)
                                                .putExtra("vehicle_id", carId));
                                        LocalBroadcastManager.getInstance(mActivity)
                                                .sendBroadcast(new Intent("new_car_added")
                                                        .putExtra("message","reload_my_car"));
                                        // The chosen transmission is stored in the session before
                                        // this screen closes.
                                        sessionManager.setTempTransmission(transmission);
                                        finish();
                                    } else {
                                        Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {

                                    // Malformed JSON shows a toast and still reaches the dismiss
                                    // below.
                                    Toast.makeText(mActivity, "JSON Exception", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                progressDialog.dismiss();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.dismiss();
                        // Only timeouts give feedback; other failures just close the progress
                        // dialog.
                        if (error instanceof TimeoutError)
                            Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> header = new HashMap<>();
                        // The session's user_token is sent in the access-token header.
                        header.put("access-token", sessionManager.getUserDetail().get("user_token"));
                        return header;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // Form fields are read when Volley builds the body, from the same views
                        // validated above.
                        params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                        params.put("year_made", tvYear.getText().toString().trim());
                        params.put("vehicle_type_id",vehicleTypeId);
                        params.put("make_id", vehicleMakeId);
                        params.put("model_id", vehicleModelId);
                        params.put("mileage_used", tvMileage.getText().toString().trim());
                        // The seat label "10 " + or_more, as the seat dialog builds it, is sent as the
                        // number 10; every other label is already a plain number.
                        if (tvSeat.getText().toString().trim().equalsIgnoreCase("10 " + getString(R.string.or_more)))
                            params.put("total_seats", "10");
                        else
                            params.put("total_seats", tvSeat.getText().toString().trim());
                        params.put("estimated_value", estimatedValue);
                        params.put("transmission", transmission);
                        // Sent as "0" or "1".
                        params.put("is_instant_booking_enabled", "" + instantBooking);
                        Log.i(TAG, "getParams: " + params);
                        System.out.println(params.toString());
                        return params;
                    }
                };
                // A 30000 ms timeout with 0 retries, so a slow save is never posted twice. It is set
                // before queueing, as a dispatcher thread may take the request at once.
                request.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                CymeDorApplication.getInstance().addToRequestQueue(request);

            } else {
                progressDialog.dismiss();
                NetworkUtils.showNoConnectionDialog(mActivity);
            }

        } else {
            // On failed validation the estimated-value field gets its own inline error. Then only
            // the first missing choice is toasted, checked in the order type, year, make, model,
            // mileage, seats, transmission.
            progressDialog.dismiss();
            if (estimatedValue.equals(""))
                etEstimatedValue.setError(getString(R.string.enter_estimated_value));
           if (vehicleTypeId.equals("")) {
                Toast.makeText(mActivity, R.string.select_vehicle_type, Toast.LENGTH_SHORT).show();
            } else if (tvYear.getText().toString().equals("")) {
                Toast.makeText(mActivity, R.string.select_year, Toast.LENGTH_SHORT).show();
            } else if (vehicleMakeId.equals("")) {
                Toast.makeText(mActivity, R.string.select_vehicle_make, Toast.LENGTH_SHORT).show();
            } else if (vehicleModelId.equals("")) {
                Toast.makeText(mActivity, R.string.select_vehicle_model, Toast.LENGTH_SHORT).show();
            } else if (tvMileage.getText().toString().equals("")) {
                Toast.makeText(mActivity, R.string.select_mileage_used, Toast.LENGTH_SHORT).show();
            } else if (tvSeat.getText().toString().equals("")) {
                Toast.makeText(mActivity, R.string.select_seat, Toast.LENGTH_SHORT).show();
            } else if (transmission.equals("")) {
                Toast.makeText(mActivity, R.string.select_transmission, Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void showConfirmDialog() {
        // Offered when instant booking is tapped without updated payment info; it is a fresh
        // dialog each time, not dialogBox.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        TextView tvAddCard = dialog.findViewById(R.id.tv_add_card);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        tvAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add card opens the payment screen with from=about and leaves this screen open
                // beneath it.
                startActivity(new Intent(ActivityAbout.this, ActivityPaymentNew.class).putExtra("from","about"));
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole screen, not only the dialog, so any unsaved input is
                // dropped.
                finish();
                dialog.dismiss();
            }
        });

    }

    private void getInstantInfo() {
        // Without a network only the no-connection dialog appears; the flags keep their defaults
        // of 0 and false, so tapping the toggle will open the payment prompt.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            HashMap<String, String> jsonParams = new HashMap<String, String>();
            String user_access_token = sessionManager.getUserDetail().get("user_token");
            String mLanguage = sessionManager.getLanguage();
            jsonParams.put("user_id", sessionManager.getUserDetail().get("user_id"));
            // without_car_id "1" asks for the info without naming a car, since none exists until
            // the save succeeds.
            jsonParams.put("without_car_id", "1");
            final ProgressDialog dialog = ProgressDialog.show(ActivityAbout.this, "", getResources().getString(R.string.loading), true, false);
            api = RccApiService.createService();
            // The call runs on a new thread and its results arrive on the main thread, where the
            // views can be changed.
            instantBookingSub = api.getInstantBookingInfo(user_access_token,mLanguage, jsonParams).
                    subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<InstantResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dialog.dismiss();
                            // Toasts appear only for a socket timeout or HTTP 500; other errors
                            // pass silently. instantBooking is then reset to 0 and
                            // isPaymentInfoUpdated stays false.
                            if (e instanceof SocketTimeoutException)
                                Toast.makeText(ActivityAbout.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                            else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500)
                                    Toast.makeText(ActivityAbout.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                            instantBooking=0;
                        }
                        @Override
                        public void onNext(InstantResponse response) {
                            System.out.println("Instant info result>>" + response.toString());
                            // A reply flagged as an error changes nothing but still closes the
                            // progress dialog.
                            if (!response.getError()) {
                              // A blacklisted user never sees the instant-booking row, so
                              // instantBooking keeps its current value, 0 unless an earlier
                              // response set it.
                              if(response.getResult().getIsBlackListed()==1)
                                  rlInstantBooking.setVisibility(View.GONE);
                              else {
                                  // A payment_info_updated of 0 turns the switch off and blocks
                                  // toggling; any other value turns it on and allows it.
                                  if (response.getResult().getPaymentInfoUpdated() == 0) {
                                      iv_instant.setImageDrawable(getResources().getDrawable(R.drawable.off_btn));
                                      instantBooking=0;
                                      isPaymentInfoUpdated=false;
                                  } else {
                                      isPaymentInfoUpdated=true;
                                      iv_instant.setImageDrawable(getResources().getDrawable(R.drawable.on));
                                      instantBooking=1;
                                  }
                              }
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            NetworkUtils.showNoConnectionDialog(getApplicationContext());
        }
    }

}
