/*
 * Shows a calendar for one vehicle and, depending on the "type" extra, loads the vehicle's booked
 * and disabled dates from the server, lets the user pick a range to book, returns a chosen range
 * to the caller, or saves the selected dates back to the server. onCreate reads the vehicle id,
 * the type and any dates passed in the intent. getVehicleDates then posts the vehicle id and
 * merges the returned dates into the shared events list before redrawing the CalendarView. The
 * toolbar's next button routes on the same type to booking detail, to an activity result, or to
 * sendToBackEnd. A local "date_booked" broadcast with a true "message" extra triggers a reload;
 * its receiver is registered in onCreate and removed in onDestroy.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.CalendarDataModel;
import co.cymedor.views.CalendarView.CalendarView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both toolbar buttons, cancel and next, which onClick tells apart
 * by view id.
 */
public class ActivityCalendar extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ActivityCalendar.class.getSimpleName();

    Activity mActivity;
    private TextView tvCancel, tvTitle, tvNext;
    private LinearLayout llLang;

    ImageView ivBack;
    SessionManager sessionManager;
    ProgressDialog progressDialog;
    Toolbar toolbar;

    private CalendarView calendarView;
    /**
     * Sent as "car_id" in both server requests; it is null when the intent has no "vehicle_id"
     * extra.
     */
    String vehicleId;
    /**
     * The "" default is overwritten in onCreate by getStringExtra, which can return null, so every
     * switch on this field is guarded or reached only after a non-null check.
     */
    private String calendarType = "";
    /**
     * Holds the dates passed in the intent together with the server's booked and disabled dates;
     * the same list is edited on every reload and handed whole to the CalendarView.
     */
    private List<CalendarDataModel> events;
    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver dateBookedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Must be set before init, because init builds the SessionManager from mActivity.
        mActivity = this;
        init();
        // Relies on init having assigned toolbar; calling it earlier would pass null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tvTitle.setText(getResources().getText(R.string.calendar));
        ivBack.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);

        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        llLang.setVisibility(View.GONE);

        if (this.getIntent() != null) {
            vehicleId = getIntent().getStringExtra("vehicle_id");
            calendarType = getIntent().getStringExtra("type");
            events = (List<CalendarDataModel>) getIntent().getSerializableExtra("booking_date");
        }

        // The pickup and return marks come from list positions, not from comparing dates: with
        // three passed dates, the first and the third are used. When nothing is passed, a new
        // empty list is made so the reload loops can remove from and add to it.
        if (events != null && events.size() > 0) {
            Date minDate = events.get(0).getDate();
            Date maxDate = events.get(events.size() - 1).getDate();
            calendarView.setPickupReturn(minDate, maxDate);
        } else events = new ArrayList<>();

        if (calendarType != null) {
            switch (calendarType) {
                case "my_car":
                    tvNext.setText(R.string.save);
                    calendarView.calendarType(calendarType);
                    getVehicleDates(mActivity);
                    break;
                case "book":
                    calendarView.calendarType(calendarType);
                    getVehicleDates(mActivity);
                    break;
                // The view is put in "book" mode, but calendarType stays "search", so next goes to
                // resultToSearchFragment; no server dates are loaded for this type.
                case "search":
                    calendarView.calendarType("book");
                    tvNext.setText(R.string.save);
                    break;
                case "vehicle_detail":
                    calendarView.calendarType(calendarType);
                    getVehicleDates(mActivity);
                    break;
            }
            // Next is shown for every non-null type, though onClick handles only "book", "search"
            // and "my_car"; for "vehicle_detail" a tap on next does nothing.
            tvNext.setVisibility(View.VISIBLE);
        } else {
            // With no type, the view gets an empty mode and no dates are fetched.
            calendarView.calendarType("");

        }

        dateBookedReceiver = messageReceiver();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(dateBookedReceiver, new IntentFilter("date_booked"));
    }

    /**
     * Finds the toolbar first, since the toolbar children are looked up inside it, and not in the
     * whole layout.
     */
    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        tvCancel = toolbar.findViewById(R.id.tv_cancel);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvNext = toolbar.findViewById(R.id.tv_next);
        ivBack = toolbar.findViewById(R.id.iv_back);
        llLang = toolbar.findViewById(R.id.ll_lang);
        calendarView = findViewById(R.id.calendar_view);
        sessionManager = new SessionManager(mActivity);
    }

    private void getVehicleDates(final Context context) {
        boolean availability = CymeDorApplication.getInstance().isCalendarVisible;
        // The dialog is shown before the network check and cannot be cancelled by the user, so
        // each path (success, error response, no network) dismisses it.
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        if (NetworkUtils.isNetworkAvailable(context)) {
            StringRequest req = new StringRequest(Request.Method.POST, Constants.VEHICLE_CALENDAR,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Each date string is parsed as year-month-day in the default time
                                // zone, giving midnight of that day; the Calendar round trip
                                // returns the same instant.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

                                JSONObject jsonObject = new JSONObject(response);
                                Log.e(TAG, "onResponse: " + jsonObject.toString(2));
                                // A missing "error" or "result" key throws JSONException, handled
                                // by the catch below.
                                boolean error = jsonObject.getBoolean("error");
                                if (!error) {
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    JSONArray bookedDates = result.getJSONArray("booked_dates");

                                    // A reload replaces the booked and disabled dates of an earlier
                                    // load; the dates passed in the intent stay.
                                    for (int i = events.size() - 1; i >= 0; i--) {
                                        if (events.get(i).isBooked() || events.get(i).isDisabled())
                                            events.remove(i);
                                    }

                                    for (int i = 0; i < bookedDates.length(); i++) {
                                        String s = bookedDates.getString(i);
                                        // A ParseException here stops the loop partway: dates
                                        // already added stay in events, but updateCalendar is not
                                        // reached, so the view keeps its previous state until the
                                        // next reload.
                                        calendar.setTime(formatter.parse(s));
                                        System.out.println("Date 1>" + formatter.parse(s));

                                        events.add(new CalendarDataModel(calendar.getTime(), true, false, false));
                                    }

                                    JSONArray disabledDates = result.getJSONArray("disabled_dates");

                                    for (int i = 0; i < disabledDates.length(); i++) {
                                        calendar.setTime(formatter.parse(disabledDates.getString(i)));
                                        events.add(new CalendarDataModel(calendar.getTime(), false, true, false));
                                    }

                                    // The view is redrawn only once, after both arrays are merged.
                                    calendarView.updateCalendar(events);
                                } else {
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException | ParseException e) {
                                // The multi-catch variable can be either type; each check shows a
                                // matching toast.
                                if (e instanceof JSONException) {
                                    Toast.makeText(context, "JSON Exception", Toast.LENGTH_LONG).show();
                                }
                                if (e instanceof ParseException) {
                                    Toast.makeText(context, "Parse Exception", Toast.LENGTH_LONG).show();
                                }
                                e.printStackTrace();

                            }

                            // Runs after the try/catch, so the dialog closes whether parsing
                            // succeeded or failed.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Only timeouts show a message; other Volley errors just close the dialog and
                    // log the stack trace.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(context, "Server error!", Toast.LENGTH_LONG).show();
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // The token header is added only for a logged-in session, while "lang" is
                    // always sent.
                    if (sessionManager.isLoggedIn()) {
                        headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    }
                    headers.put("lang", sessionManager.getLanguage());
                    Log.e(TAG, "getHeaders: lang=" + headers.get("lang"));
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("car_id", vehicleId);

                    Log.e(TAG, "getParams: " + params);
                    return params;
                }
            };

            CymeDorApplication.getInstance().addToRequestQueue(req);
            // A retry count of 0 makes one attempt, which fails after Constants.TIME_OUT.
            req.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            NetworkUtils.showNoConnectionDialog(context);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_next:
                // Reached only after the type is known to be non-null, since switching on a null
                // String throws NullPointerException.
                switch (calendarType) {
                    case "book":
                        // Entries are millisecond timestamps, the same values sendToBackEnd
                        // divides by 1000.
                        List<Long> bookingDates = calendarView.getDateList();
                        String pickUpDate = calendarView.getPickUpDate();
                        String returnDate = calendarView.getReturnDate();

                        if (!pickUpDate.equals("") && !returnDate.equals("")) {
                            // With both dates set but an empty list, the tap does nothing, with no
                            // toast.
                            if (bookingDates.size() > 0) {
                                long min, max;
                                min = bookingDates.get(0);
                                max = bookingDates.get(bookingDates.size() - 1);

                                // swap so that min <= max
                                if (min > max) {
                                    // Add-and-subtract swap: min 300 and max 100 give min 400,
                                    // then max 300, then min 100.
                                    min = min + max;
                                    max = min - max;
                                    min = min - max;
                                }

                                Toast.makeText(mActivity, R.string.calendar_saved, Toast.LENGTH_SHORT).show();

                                // Both bounds travel as long extras in milliseconds, ordered so
                                // that from_date is not after to_date.
                                startActivity(new Intent(mActivity, ActivityBookingDetail.class)
                                        .putExtra("vehicle_id", vehicleId)
                                        .putExtra("from_date", min)
                                        .putExtra("to_date", max));
                            }
                        } else {
                            if (pickUpDate.equals("")) {
                                Toast.makeText(mActivity, getString(R.string.select_pickup_date), Toast.LENGTH_SHORT).show();
                            } else if (returnDate.equals("")) {
                                Toast.makeText(mActivity, getString(R.string.select_return_date), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case "search":
                        resultToSearchFragment();
                        break;
                    case "my_car":
                        sendToBackEnd();
                        break;
                }
                break;
        }
    }

    /**
     * Saves the owner's selected dates for the vehicle. On a server reply with error true, the
     * dialog closes and the activity stays open without a message.
     */
    private void sendToBackEnd() {
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            StringRequest req = new StringRequest(Request.Method.POST, Constants.VEHICLE_UPDATE_AVAILABILITY,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObj =
                                        new JSONObject(response);

                                Log.i(TAG, "onResponse: " + response);
                                boolean error = jsonObj.getBoolean("error");
                                if (!error) {
                                    // The selection is cleared before finish, so the view holds no
                                    // dates if the activity is shown again.
                                    calendarView.clear();
                                    Toast.makeText(mActivity, R.string.calendar_saved, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (JSONException e) {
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
                    if (error instanceof TimeoutError) {
                        Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Unlike getVehicleDates, the token is sent with no login check.
                    headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    return headers;
                }

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Volley calls getParams when it builds the request body, so the dates sent
                    // are those selected at that moment, not when the button was tapped.
                    List<Long> bookingDates = calendarView.getDateList();

                    params.put("car_id", vehicleId);
                    params.put("user_id", sessionManager.getUserDetail().get("user_id"));

                    // dates are sent as unix seconds
                    for (int i = 0; i < bookingDates.size(); i++) {
                        // Keys are indexed "dates[0]", "dates[1]" and so on; a value of 86400000
                        // ms is sent as "86400".
                        params.put("dates[" + i + "]", String.valueOf(bookingDates.get(i) / 1000));
                    }
                    Log.i(TAG, "getParams: " + params);
                    return params;
                }
            };

            CymeDorApplication.getInstance().addToRequestQueue(req);
            req.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Returns the chosen range to the calling screen as "start_date" and "end_date" millisecond
     * extras, ordered as in the book branch, and then closes.
     */
    private void resultToSearchFragment() {
        List<Long> bookingDates = calendarView.getDateList();
        String pickUpDate = calendarView.getPickUpDate();
        String returnDate = calendarView.getReturnDate();

        if (!pickUpDate.equals("") && !returnDate.equals("")) {
            long min, max;
            // This branch has no size check before get(0), unlike the book branch in onClick.
            min = bookingDates.get(0);
            max = bookingDates.get(bookingDates.size() - 1);

            // swap so that min <= max
            if (min > max) {
                min = min + max;
                max = min - max;
                min = min - max;
            }

            Intent intent = new Intent().putExtra("start_date", min).putExtra("end_date", max);

            // getParent is non-null only when this activity is embedded in a parent activity; the
            // result is then set on that parent.
            if (this.getParent() == null) {
                this.setResult(Activity.RESULT_OK, intent);
            } else {
                this.getParent().setResult(Activity.RESULT_OK, intent);
            }

            Toast.makeText(mActivity, R.string.calendar_saved, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (pickUpDate.equals("")) {
                Toast.makeText(mActivity, getString(R.string.select_pickup_date), Toast.LENGTH_SHORT).show();
            } else if (returnDate.equals("")) {
                Toast.makeText(mActivity, getString(R.string.select_return_date), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads the dates only when the broadcast carries a true "message" extra; a missing extra
     * counts as false.
     */
    private BroadcastReceiver messageReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("message", false)) {
                    getVehicleDates(context);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no broadcast can reach a destroyed activity and
        // start a request with its dialog.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(dateBookedReceiver);
        super.onDestroy();
    }
}
