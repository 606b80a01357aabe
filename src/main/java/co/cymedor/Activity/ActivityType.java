/*
 * Picker screen whose mode comes from the "value" extra: type, make, model or feature. It posts to
 * the matching Constants URL through the app's Volley queue, turns the matching JSON array into
 * VehicleFilterModel rows in modelList, and shows them through VehicleAboutAdapter. In type, make
 * and model modes a tap returns that row's id and name with RESULT_OK and closes; in feature mode
 * taps toggle rows and Back or Save return the checked ids. modelList is the state the parser
 * fills and both the tap handler and sendDataBack read.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.Adapter.VehicleAboutAdapter;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.VehicleFilterModel;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityType extends AppCompatActivity {
    private static final String TAG = ActivityType.class.getSimpleName();
    private Activity mActivity;
    private ListView lvVehicleType;
    private ImageView ivBack;
    private TextView tvTitle, tvNext;
    private SessionManager sessionManager;
    private Toolbar toolbar;
    private VehicleAboutAdapter vehicleAboutAdapter;
    private List<VehicleFilterModel> modelList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * value picks the mode for the title, URL, JSON key and click behaviour; selectId is an id to
     * mark as the current choice in the list.
     */
    private String value, selectId;
    /**
     * On entry, the ids already chosen by the caller in feature mode; sendDataBack replaces it
     * with the ids checked now.
     */
    private List<String> resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make);
        mActivity = ActivityType.this;
        init();
        initListener();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The adapter is bound to modelList before any request, so rows appended by the response
        // appear once notifyDataSetChanged runs.
        vehicleAboutAdapter = new VehicleAboutAdapter(mActivity, modelList);
        lvVehicleType.setAdapter(vehicleAboutAdapter);
        tvNext.setVisibility(View.VISIBLE);
        value = getIntent().getStringExtra("value");
        selectId = getIntent().getStringExtra("select_id");
        tvNext.setText(getResources().getString(R.string.save));
        // A missing or unrecognised value sends no request, leaving the list empty; Back and Save
        // then just close without a result.
        if (value != null) {
            switch (value) {
                case "type":
                    tvTitle.setText(getResources().getText(R.string.type));
                    getVehicleType(Constants.VEHICLE_TYPE);
                    break;
                case "make":
                    tvTitle.setText(getResources().getText(R.string.make));
                    getVehicleType(Constants.VEHICLE_MAKE);
                    break;
                case "model":
                    tvTitle.setText(getResources().getText(R.string.model));
                    getVehicleType(Constants.VEHICLE_MODEL);
                    break;
                case "feature":
                    tvTitle.setText(getResources().getText(R.string.features));
                    // The caller's list is cast without checks; if absent it stays null and no
                    // feature starts checked.
                    resultList = (List<String>) getIntent().getSerializableExtra("list");
                    getVehicleType(Constants.VEHICLE_FEATURES);
                    break;
                default:
                    break;
            }
        }
    }

    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvNext = toolbar.findViewById(R.id.tv_next);
        lvVehicleType = findViewById(R.id.lv_vehicle_make);
        sessionManager = new SessionManager(mActivity);
    }

    private void initListener() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In feature mode, both Back and Save return the checked ids. Other modes, and a
                // missing mode, close without setting a result, so the caller receives
                // RESULT_CANCELED.
                if ("feature".equalsIgnoreCase(value)) {
                    sendDataBack();
                }
                finish();
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("feature".equalsIgnoreCase(value)) {
                    sendDataBack();
                }
                finish();
            }
        });

        lvVehicleType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VehicleFilterModel vehicleFilterModel = (VehicleFilterModel) adapterView.getItemAtPosition(i);
                // Position i indexes modelList directly; in feature mode the tap only flips that
                // row's flag and redraws, and nothing is returned until Back or Save.
                if (value.equalsIgnoreCase("feature")) {
                    if (modelList.get(i).isChecked()) {
                        modelList.get(i).setChecked(false);
                    } else {
                        modelList.get(i).setChecked(true);
                    }
                    vehicleAboutAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent().putExtra("id", vehicleFilterModel.getId()).putExtra("name", vehicleFilterModel.getTitle());
                    // When this activity is embedded in a parent, the result is set on the parent;
                    // otherwise it is set on this activity.
                    if (getParent() == null) {
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        getParent().setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
            }
        });
    }

    private void getVehicleType(String url) {
        progressDialog = ProgressDialog.show(ActivityType.this, "", getString(R.string.loading), true, false);
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        //Converting the string to json object
                        JSONObject jsonObject = new JSONObject(response);

                        // A response missing the error key throws JSONException, which is caught
                        // below; the progress dialog is still dismissed after the catch.
                        if (!jsonObject.getBoolean("error")) {
                            JSONArray jsonArray = null;
                            // check is passed to each row and is true only when the car_features
                            // array is read, which is the fallback for any value other than type,
                            // make or model.
                            boolean check=false;
                            if (value.equalsIgnoreCase("type")) {
                                jsonArray = jsonObject.getJSONArray("vehicle_types");
                            } else if (value.equalsIgnoreCase("make")) {
                                jsonArray = jsonObject.getJSONArray("car_make");
                            } else if (value.equalsIgnoreCase("model")) {
                                jsonArray = jsonObject.getJSONArray("model_list");
                            } else {
                                jsonArray = jsonObject.getJSONArray("car_features");
                                check=true;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String name = jsonArray.getJSONObject(i).getString("title");
                                // The icon is optional per entry; rows without one keep a null
                                // image.
                                String featureImage=null;
                                if(jsonArray.getJSONObject(i).has("icon")){
                                    featureImage = jsonArray.getJSONObject(i).getString("icon");
                                }
                                // A row starts checked when its id equals, ignoring case, any id
                                // in resultList; with resultList ["3","7"], the entry with id "7"
                                // is checked and "5" is not.
                                boolean isChecked = false;
                                if (resultList != null && resultList.size() > 0) {
                                    for (int q = 0; q < resultList.size(); q++) {
                                        if (resultList.get(q).equalsIgnoreCase(id)) {
                                            isChecked = true;
                                            break;
                                        }
                                    }
                                }
                                if (selectId != null) {
                                    if (selectId.equalsIgnoreCase(id)) {
                                        // Array index i equals the row position because rows are
                                        // appended in array order to a list that starts empty;
                                        // this marks the ListView's own checked item, separate
                                        // from the model flag.
                                        lvVehicleType.setItemChecked(i, true);
                                    }
                                }
                                modelList.add(new VehicleFilterModel(id, name,featureImage,isChecked, check));
                            }
                            vehicleAboutAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ActivityType.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every error closes the progress dialog and is logged; only a timeout shows a
                    // toast.
                    progressDialog.dismiss();
                    error.printStackTrace();
                    if (error instanceof TimeoutError) {
                        Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                    }

                }
            }) {
                @Override
                public Priority getPriority() {
                    // Asks the queue to take this request ahead of lower-priority requests waiting
                    // with it.
                    return Priority.HIGH;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries the session's language in a lang header.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("lang", sessionManager.getLanguage());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Only model mode sends a body parameter, the make_id extra from the intent;
                    // other modes post an empty form.
                    if (value.equalsIgnoreCase("model")) {
                        params.put("make_id", getIntent().getStringExtra("make_id"));
                        Log.i(TAG, "getParams: " + params);
                    }
                    return params;
                }
            };

            CymeDorApplication.getInstance().addToRequestQueue(stringRequest, "High");
            // Timeout comes from Constants.TIME_OUT, with zero retries and a backoff multiplier of
            // 1.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0,
                    1f));
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Collects the ids of checked rows in list order and returns them as feature_list with
     * RESULT_OK, on the parent when there is one. For rows A checked, B unchecked and C checked it
     * returns [A's id, C's id]; with none checked, an empty list still comes back as RESULT_OK. It
     * does not finish the activity; both callers finish right after.
     */
    public void sendDataBack() {
        resultList = new ArrayList<>();
        for (int v = 0; v < modelList.size(); v++) {
            if (modelList.get(v).isChecked()) {
                resultList.add(modelList.get(v).getId());
            }
        }
        Intent intent = new Intent().putExtra("feature_list", (Serializable) resultList);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

    }
}
