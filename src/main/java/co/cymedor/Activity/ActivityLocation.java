/*
 * Edits a car's pickup location: plate number, pickup instruction, and an address with coordinates
 * picked in ActivityAddress. Saving posts all of these to the vehicle-update endpoint as step "2".
 * When "my_car_edit" is true, the step header is hidden and current values are first loaded from
 * the vehicle-detail endpoint. Otherwise the screen is part of the add-car flow: a successful save
 * opens ActivityDetail and broadcasts "new_car_added". The latitude and longitude fields are
 * shared between the detail response, the address-picker result and the update parameters. Both
 * requests go through the application's Volley queue, carry an access-token header from
 * SessionManager, and use zero retries.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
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
import co.cymedor.Utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLocation extends AppCompatActivity implements View.OnClickListener
{
  private static final String TAG = ActivityLocation.class.getSimpleName();
  private Activity mActivity;
  private Toolbar toolbar;
  private ImageView ivBack;
  private TextView tvTitle,tvSave,tvAddress;
  private EditText etPlateNumber,etInstruction;
  /**
   * Stay null until filled from the detail response or from the address picker. They are sent as
   * they stand in the update parameters.
   */
  private String latitude,longitude,vehicleId;
  private SessionManager sessionManager;
  /**
   * Selects edit mode (true: preload, then just finish on save) or the add-car flow (false: open
   * ActivityDetail and broadcast after a successful save).
   */
  private boolean myCarEdit;
  private View headerView;
  /**
   * One dialog field is shared by both requests. Every success, error, parse-failure and
   * no-network path dismisses it.
   */
  private ProgressDialog progressDialog;


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_location);
    // Must be set before init(), which passes it to SessionManager.
    mActivity=this;
    init();
    initListener();
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    tvTitle.setText(getResources().getText(R.string.location));
    tvSave.setVisibility(View.VISIBLE);
    tvSave.setText(getString(R.string.save));

    // Cursors stay hidden until the user touches a field; the touch listeners then turn them back
    // on.
    etPlateNumber.setCursorVisible(false);
    etInstruction.setCursorVisible(false);
    vehicleId = getIntent().getStringExtra("vehicle_id");
    myCarEdit = getIntent().getBooleanExtra("my_car_edit",false);
    if(myCarEdit)
    {
      headerView.setVisibility(View.GONE);
      getCarLocation();
    }
  }

  private void initListener()
  {
    ivBack.setOnClickListener(this);
    tvSave.setOnClickListener(this);
    tvAddress.setOnClickListener(this);

    // Moves the caret to the end of the text. Returning false lets the EditText still handle the
    // touch itself, so it gains focus and shows the keyboard.
    etPlateNumber.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent)
      {
        etPlateNumber.setCursorVisible(true);
        etPlateNumber.setSelection(etPlateNumber.getText().length());
        return false;
      }
    });

    etInstruction.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        etInstruction.setSelection(etInstruction.getText().length());
        etInstruction.setCursorVisible(true);
        return false;
      }
    });

    etPlateNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // On the plate field's Next action, focus jumps to the instruction field. Returning false
        // still lets the default IME handling run.
        if(actionId==EditorInfo.IME_ACTION_NEXT)
        {
          etInstruction.requestFocus();
          etInstruction.setCursorVisible(true);
        }
        return false;
      }
    });
  }

  private void init()
  {
    toolbar=findViewById(R.id.app_toolbar);
    ivBack=toolbar.findViewById(R.id.iv_back);
    tvTitle=toolbar.findViewById(R.id.tv_title);
    tvSave=toolbar.findViewById(R.id.tv_next);

    // The shared step header is adjusted to show step one done: the tick is shown, its number is
    // hidden, and step two gets its drawable.
    headerView=findViewById(R.id.my_car_header);
    ImageView iv_tick_one=headerView.findViewById(R.id.iv_tick_one);
    ImageView iv_tv_one=headerView.findViewById(R.id.tv_one);
    ImageView iv_tv_two=headerView.findViewById(R.id.tv_two);

    iv_tick_one.setVisibility(View.VISIBLE);
    iv_tv_one.setVisibility(View.GONE);
    iv_tv_two.setBackgroundResource(R.drawable.two);

    tvAddress=findViewById(R.id.tv_address);
    etInstruction=findViewById(R.id.et_instruction);
    etPlateNumber=findViewById(R.id.et_plate_number);

    sessionManager=new SessionManager(mActivity);
  }

  /**
   * Shows a non-cancelable loading dialog and posts the vehicle id to VEHICLE_DETAIL. It then
   * fills the plate, instruction, address and coordinates from the first entry of result.car.
   * Without a network, it dismisses the dialog and shows the no-connection dialog instead.
   */
  public void getCarLocation()
  {
    progressDialog=ProgressDialog.show(mActivity, "", getString(R.string.loading), true,false);
    if(NetworkUtils.isNetworkAvailable(mActivity))
    {
      StringRequest stringRequest=new StringRequest(Request.Method.POST,Constants.VEHICLE_DETAIL, new Response.Listener<String>() {
        @Override
        public void onResponse(String response)
        {
          try
          {
            JSONObject jsonObject = new JSONObject(response);
            Log.i(TAG, "onResponse: "+jsonObject.toString(2));
            boolean error=jsonObject.getBoolean("error");
            if(!error)
            {
              JSONObject result=jsonObject.getJSONObject("result");
              JSONArray jsonArray=result.getJSONArray("car");

              // Fields are filled in order. If a later key such as "address" is missing, getString
              // throws JSONException, which is caught below. In that case the plate and
              // instruction already set stay, and the rest stay unset.
              String plate_number=jsonArray.getJSONObject(0).getString("car_plate_number");
              etPlateNumber.setText(plate_number);
              etPlateNumber.setSelection(etPlateNumber.getText().length());

              String instruction=jsonArray.getJSONObject(0).getString("pickup_instruction");
              etInstruction.setText(instruction);
              etInstruction.setSelection(etInstruction.getText().length());

              String address=jsonArray.getJSONObject(0).getString("address");
              tvAddress.setText(address);

              latitude=jsonArray.getJSONObject(0).getString("loc_lat");
              longitude=jsonArray.getJSONObject(0).getString("loc_lon");
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
          // Placed after the try/catch so the dialog closes both on success and on a parse
          // failure. A response with "error" true closes it silently, leaving the fields as they
          // were.
          progressDialog.dismiss();
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
          progressDialog.dismiss();
          error.printStackTrace();
          Toast.makeText(mActivity,"Server error!",Toast.LENGTH_LONG).show();
        }
      }){

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          HashMap<String,String> header=new HashMap<>();
          // The token comes from the session's "user_token" entry.
          header.put("access-token",sessionManager.getUserDetail().get("user_token"));
          return header;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
          HashMap<String,String> params=new HashMap<>();
          params.put("id",vehicleId);
          return params;
        }
      };
      CymeDorApplication.getInstance().addToRequestQueue(stringRequest);
      // TIME_OUT is the timeout in milliseconds; 0 retries means a single attempt.
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    else
    {
      progressDialog.dismiss();
      NetworkUtils.showNoConnectionDialog(mActivity);
    }
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.iv_back:
        finish();
        break;
      case R.id.tv_next:
        sendToBackEnd();
        break;
      case R.id.tv_address:
        Intent intent=new Intent(mActivity,ActivityAddress.class);
        // Request code 100 is the value onActivityResult checks for.
        startActivityForResult(intent,100);
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result for request 100 updates the location. A cancelled picker keeps the
    // previous coordinates and address.
    if(requestCode==100&&resultCode==RESULT_OK)
    {
      latitude=data.getStringExtra("latitude");
      longitude=data.getStringExtra("longitude");
      String address=data.getStringExtra("address");
      tvAddress.setText(address);
    }
  }

  /**
   * Checks run in this order: a blank instruction sets a field error; an instruction that filters
   * down to nothing clears the field and shows a toast. Only then does it check address, plate and
   * network together. Both of the first checks return before the loading dialog appears.
   */
  private void sendToBackEnd()
  {
    final boolean isNetworkAvailable=NetworkUtils.isNetworkAvailable(mActivity);

    if(etInstruction.getText().toString().equals(" ") || etInstruction.getText().toString().trim().equalsIgnoreCase(""))
    {
      etInstruction.setError(getString(R.string.enter_instruction_for_pickup));
      return;
    }
    // The filtered text, not the raw input, is what gets sent as "pickup_instruction". If the
    // filter leaves nothing, the field is cleared and the save stops.
    String ins = Utils.getFilterBioText(etInstruction.getText().toString().trim());
    if (ins.equalsIgnoreCase(" ") || ins.isEmpty())
    {
      etInstruction.setText("");
      Toast.makeText(mActivity,getResources().getString(R.string.phone_no_email_not_allowed),Toast.LENGTH_SHORT).show();
      return;
    }
    progressDialog=ProgressDialog.show(mActivity, "", getString(R.string.loading), true,false);
    // The address and plate must be non-blank and a network must be available before the update
    // request is built.
    if(!tvAddress.getText().toString().trim().equals("") && !etPlateNumber.getText().toString().trim().equals("") && !etInstruction.getText().toString().trim().equals("") && isNetworkAvailable)
    {
      StringRequest stringRequest=new StringRequest(Request.Method.POST,Constants.VEHICLE_UPDATE, new Response.Listener<String>() {
        @Override
        public void onResponse(String response)
        {
          Log.i(TAG, "onResponse: "+response);
          try
          {
            JSONObject jsonObject = new JSONObject(response);

            boolean error=jsonObject.getBoolean("error");
            if(!error)
            {
              // In the add-car flow, success opens ActivityDetail for this vehicle and broadcasts
              // "new_car_added" with step_completed 2 and message "update_car". Both flows then
              // finish. An "error" true response just closes the dialog and stays on the screen.
              if(!myCarEdit)
              {
                startActivity(new Intent(mActivity,ActivityDetail.class).putExtra("vehicle_id",vehicleId));
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_car_added").putExtra("vehicle_id", vehicleId).
                        putExtra("step_completed",2).putExtra("message","update_car"));
              }
              finish();
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
          progressDialog.dismiss();
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
          progressDialog.dismiss();
          error.printStackTrace();
          Toast.makeText(mActivity,"Server error!",Toast.LENGTH_LONG).show();
        }
      }){

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          HashMap<String,String> header=new HashMap<>();
          header.put("access-token",sessionManager.getUserDetail().get("user_token"));
          return header;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
          // ins is captured from sendToBackEnd, so the filtered instruction is what is logged and
          // sent.
          System.out.println("pickup instruction>>"+ins);
          HashMap<String,String> params=new HashMap<>();
          params.put("user_id",sessionManager.getUserDetail().get("user_id"));
          params.put("car_id",vehicleId);
          params.put("step","2");
          params.put("loc_lat",latitude);
          params.put("loc_lon",longitude);
          params.put("address",tvAddress.getText().toString().trim());
          params.put("car_plate_number",etPlateNumber.getText().toString().trim());
          params.put("pickup_instruction",ins);
          Log.i(TAG, "getParams: "+params);
          return params;
        }
      };
      // Timeout of TIME_OUT ms with no retries, set before the request is queued.
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      CymeDorApplication.getInstance().addToRequestQueue(stringRequest);
    }
    else
    {
      progressDialog.dismiss();
      // Reports only the first problem found, checking network, then address, then plate, then
      // instruction.
      if(!isNetworkAvailable)
      {
        NetworkUtils.showNoConnectionDialog(mActivity);
      }
      else if(tvAddress.getText().toString().trim().equals(""))
      {
        Toast.makeText(mActivity, R.string.select_address, Toast.LENGTH_SHORT).show();
      }
      else if (etPlateNumber.getText().toString().trim().equals(""))
      {
        etPlateNumber.setError(getString(R.string.enter_plate_number));
      }
      else if (etInstruction.getText().toString().trim().equals(""))
      {
        etInstruction.setError(getString(R.string.enter_instruction_for_pickup));
      }

    }

  }
}
