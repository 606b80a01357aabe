/*
 * Lets the user type a place name, waits until typing pauses for one second, then requests
 * autocomplete suggestions and lists them. Tapping a suggestion requests that place's details and
 * hands the name, latitude and longitude back as the host activity's result before finishing it.
 * mResultList is the one list shared with LocationAdapter, so every change is made in place and
 * followed by notifyDataSetChanged. The stringRequest field holds whichever request was sent last,
 * suggestion or detail, so a new edit or onDestroyView can cancel it, and timer holds the pending
 * delayed search. All views and fields are set in onViewCreated, which must run before any
 * listener fires.
 */
package co.cymedor.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.cymedor.Adapter.LocationAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.Utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWithTextFragment extends Fragment {


    private static final String TAG = SearchWithTextFragment.class.getSimpleName();
    private Activity mActivity;
    private ImageView ivClose;
    private AutoCompleteTextView etSearch;
    private ListView lvAddress;

    /**
     * Passed to LocationAdapter by reference, so it must be cleared and refilled rather than
     * replaced, or the adapter would keep showing the old list.
     */
    private List<HashMap<String, String>> mResultList = new ArrayList<>();
    /**
     * Overwritten by each autocomplete or detail request, so only the latest one can be cancelled.
     */
    private StringRequest stringRequest;
    /**
     * Starts as an idle Timer so the first keystroke has something to cancel. A cancelled Timer
     * cannot schedule again, which is why afterTextChanged makes a new one for each edit.
     */
    private Timer timer = new Timer();
    private View progressView;
    private LocationAdapter locationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_with_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity = getActivity();
        ivClose = view.findViewById(R.id.iv_close);
        etSearch = view.findViewById(R.id.et_address_search);
        lvAddress = view.findViewById(R.id.lv_address);

        // Taken from the activity's layout, not this fragment's view, and kept hidden until a
        // search is sent.
        progressView = getActivity().findViewById(R.id.progress_place_view);
        progressView.setVisibility(View.GONE);

        initListener();
        locationAdapter = new LocationAdapter(mActivity, mResultList);
        lvAddress.setAdapter(locationAdapter);

    }

    private void initListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextWatcher calls onTextChanged before afterTextChanged, so the old delayed
                // search is cancelled here and afterTextChanged then schedules a fresh one. Typing
                // "abc" quickly leaves only the search scheduled after "c".
                if (timer != null) {
                    timer.cancel();
                    Log.i(TAG, "onTextChanged: " + s);
                }

                // Returning here skips the request cancel below, though the pending timer was
                // already cancelled above.
                if (etSearch.isPerformingCompletion()) {
                    // An item has been selected from the list. Ignore.
                    return;
                }
                // A cancelled request calls neither listener, so its progress view is hidden here.
                if (stringRequest != null) {
                    stringRequest.cancel();
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // An empty field clears the suggestions and schedules nothing, and since
                // onTextChanged already cancelled the timer and any request, no search runs. The
                // close button's setText("") ends up here too.
                if (s.length() == 0) {
                    mResultList.clear();
                    locationAdapter.notifyDataSetChanged();
                    return;
                }
                // Search only after the user has stopped typing for a second
                timer = new Timer();
                // The task runs on the Timer's own thread, so the search is moved onto the UI
                // thread, where the views and mResultList are touched.
                timer.schedule(new TimerTask() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only spaces are replaced: "main street" becomes "main+street"
                                // before it is passed to Utils.getAutoCompleteUrl.
                                String query = s.toString().replace(" ", "+");
                                performPlaceSearch(query);
                            }
                        });
                    }
                }, 1000L);
            }

        });

        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast expects the maps built in performPlaceSearch, whose "place_id" entry
                // holds the prediction's place id.
                HashMap<String, String> hm = (HashMap<String, String>) parent.getItemAtPosition(position);

                getPlaceDetail(hm.get("place_id"));
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the TextWatcher, which cancels the timer and any
                // request and clears the list; the clear below repeats that directly.
                etSearch.setText("");
                mResultList.clear();
                locationAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends an autocomplete GET and fills the list from "predictions". An empty name sends
     * nothing. The progress view stays visible until a response or error arrives, or an edit
     * cancels the request.
     */
    private void performPlaceSearch(final String name) {
        Log.i(TAG, "performPlaceSearch: " + name);
        if (name.length() > 0) {

            // Offline, a dialog is shown instead and the progress view stays hidden.
            if (NetworkUtils.isNetworkAvailable(mActivity)) {
                progressView.setVisibility(View.VISIBLE);
                stringRequest = new StringRequest(Request.Method.GET, Utils.getAutoCompleteUrl(name), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            int result = -1;
                            // Any status not listed keeps result at -1, which matches no case in
                            // the next switch, so the list is left as it was and only the progress
                            // view is hidden.
                            switch (status) {
                                case "ZERO_RESULTS":
                                    result = 1;
                                    break;
                                case "OVER_QUERY_LIMIT":
                                    result = 2;
                                    break;
                                case "REQUEST_DENIED":
                                    result = 3;
                                    break;
                                case "INVALID_REQUEST":
                                    result = 4;
                                    break;
                                case "OK":
                                    result = 0;
                                    break;
                            }
                            switch (result) {
                                case 0: {
                                    // The list is cleared only on "OK", so a "ZERO_RESULTS" reply
                                    // leaves the earlier suggestions showing.
                                    mResultList.clear();
                                    JSONArray jsonResults = jsonObject
                                            .getJSONArray("predictions");

                                    for (int i = 0; i < jsonResults.length(); i++) {

                                        String description = jsonResults.getJSONObject(i).getString(
                                                "description");
                                        String placeId = jsonResults.getJSONObject(i).getString(
                                                "place_id");
                                        HashMap<String, String> hm = new HashMap<String, String>();
                                        // serial_number counts from 1, so the third prediction
                                        // gets "3".
                                        hm.put("serial_number", String.valueOf(i + 1));
                                        hm.put("name", description);
                                        hm.put("place_id", placeId);
                                        mResultList.add(hm);
                                    }
                                    locationAdapter.notifyDataSetChanged();
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Toggling with flags 0 hides the soft keyboard if it is
                                    // showing, so the list isn't covered; if it is already hidden,
                                    // the toggle shows it.
                                    imm.toggleSoftInputFromWindow(lvAddress.getWindowToken(), 0, 0);
                                    break;
                                }
                                case 1:
                                    break;
                                case 2:
                                    Toast.makeText(mActivity, R.string.quota_over, Toast.LENGTH_SHORT).show();
                                    break;
                                case 3:
                                    Toast.makeText(mActivity, R.string.request_denied, Toast.LENGTH_SHORT).show();
                                    break;
                                case 4:
                                    Toast.makeText(mActivity, R.string.invalid_request, Toast.LENGTH_SHORT).show();
                                    break;
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the progress view is hidden on every
                        // response, parsed or not.
                        progressView.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure, including a timeout, hides the progress view and shows the
                        // server error toast.
                        VolleyLog.d("Error", "Error: " + error.getMessage());
                        Log.d("Error", "JSONErrorMSG: " + error.getMessage());
                        Log.d("Error", "JSONErrorStack: " + error.getStackTrace());
                        progressView.setVisibility(View.GONE);
                        Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_LONG).show();
                    }
                }) {
                    // HIGH priority lets Volley take this request ahead of lower-priority ones
                    // waiting in the same queue.
                    @Override
                    public Priority getPriority() {
                        return Request.Priority.HIGH;
                    }
                };

                CymeDorApplication.getInstance().addToRequestQueue(stringRequest, "High");
                // One attempt only: the timeout is Constants.TIME_OUT milliseconds (30 seconds)
                // and the retry count is 0.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            } else {
                NetworkUtils.showNoConnectionDialog(mActivity);
            }

        }
    }

    /**
     * Requests details for the chosen place id. On an "OK" status it builds a result Intent with
     * "address" (the result's name), "latitude" and "longitude" and finishes the activity; any
     * other status leaves the screen open with nothing shown. It reuses the stringRequest field,
     * so an edit in the search field cancels it, and it shows no progress view.
     */
    private void getPlaceDetail(final String placeId) {
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            stringRequest = new StringRequest(Request.Method.GET, Utils.getPlaceDetailsUrl(placeId), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        Log.i(TAG, "onResponse: " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                            JSONObject result = jsonObject.getJSONObject("result");

                            JSONObject geometry = result.getJSONObject("geometry");
                            JSONObject location = geometry.getJSONObject("location");

                            String address = result.getString("name");
                            // Read with getString, so the numeric coordinates are passed on as
                            // text, e.g. 13.75 becomes "13.75".
                            String latitude = location.getString("lat");
                            String longitude = location.getString("lng");

                            Intent intent = new Intent()
                                    .putExtra("address", address)
                                    .putExtra("latitude", latitude)
                                    .putExtra("longitude", longitude);
                            Log.i(TAG, "onResponse: " + intent);
                            // When the activity is embedded in a parent activity, the result is
                            // set on the parent instead.
                            if (mActivity.getParent() == null) {
                                mActivity.setResult(Activity.RESULT_OK, intent);
                            } else {
                                mActivity.getParent().setResult(Activity.RESULT_OK, intent);
                            }
                            // Finishing delivers the result to whoever started the activity for a
                            // result.
                            mActivity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Error", "Error: " + error.getMessage());
                    Log.d("Error", "JSONErrorMSG: " + error.getMessage());
                    Log.d("Error", "JSONErrorStack: " + error.getStackTrace());
                    // Only a timeout shows a toast; other errors are just logged and the screen
                    // stays as it is.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Priority getPriority() {
                    return Request.Priority.HIGH;
                }
            };

            CymeDorApplication.getInstance().addToRequestQueue(stringRequest, "High");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        } else {
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * The pending search and the request on its way would answer into a screen that is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Timer.cancel has no effect on a timer that is already cancelled, so this is fine after a
        // cancel from onTextChanged.
        timer.cancel();
        if (stringRequest != null) {
            stringRequest.cancel();
        }
    }
}
