/*
 * Shows the chat for one booking, stored in a Firebase Realtime Database node
 * "message/<bookingId>", with a footer whose controls follow the booking's status. onCreate takes
 * the booking, the other user and the messaging permission from intent extras or from a JSON
 * "result" extra, asks the API for the current status over RxJava, then binds views, the list
 * adapter and the database listeners. Each message the database reports is kept in a key map and
 * an ordered list, and both are handed to the adapter. A sent message is written to the database
 * and also posted to the server with Volley. Once loaded, the chat posts a read receipt and
 * broadcasts "message_read" in the process, and going back reopens a rental screen.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.cymedor.Adapter.MessageAdapter;
import co.cymedor.Callback.ActivityMessageCallback;
import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.MessageModel;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.BookingStatus;
import co.cymedor.retrofit.model.SimpleResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MessageActivity.class.getSimpleName();
    private String bookingId;
    private RelativeLayout rlFooter, rlSend;
    private EditText etMessage;
    private TextView tvSend, emptyView, tvViewbooking, tvApproveBooking;
    private ImageView ivBack;
    private CircleImageView ivPhoto;
    private TextView tvTitle;
    private ListView lvMessage;
    private DatabaseReference ref;
    private long keySize;
    private MessageModel data;
    private LinearLayout llFooter1;
    private Toolbar toolbar;
    private int offset = 25;
    /**
     * Set from the "canmessage" extra or the payload's "can_message"; checkStatus reads it only
     * for a "completed" booking.
     */
    private boolean canMessage = false;
    /**
     * status is matched by checkStatus; from equal to "mycar" (any case) marks the owner's side,
     * which gets the approve footer while pending and is sent back to MyCarRentalActivity.
     */
    private String status, from;
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    /**
     * Messages in database order; getFirebaseMessageList places each new one after its
     * predecessor, which it finds through modelNames.
     */
    private List<MessageModel> list;
    /**
     * Keyed by the database child key, so a predecessor key reported by the listener leads to the
     * exact object held in list.
     */
    public Map<String, MessageModel> modelNames;
    private ValueEventListener emptyListener;
    private ChildEventListener messageListener;
    private View progressView;
    private MessageAdapter messageAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the latest RxJava call, either the status request or the approval, so onDestroy can
     * unsubscribe it.
     */
    private Subscription rentalSubs;
    private String userId;
    private RccApi rccApi = RccApiService.createService();
    /**
     * When true, onBackPressed also raises Constants.ISCHANGED before finishing.
     */
    boolean isChangeStatus = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mActivity = MessageActivity.this;
        modelNames = new HashMap<>();
        list = new ArrayList<>();
        // Every chat sits under "message/", with one child per booking id, and each message is a
        // pushed child of that.
        ref = FirebaseDatabase.getInstance().getReference().child("message/");
        bookingId = getIntent().getStringExtra("booking_id");
        userId = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        String pic = getIntent().getStringExtra("pic");
        status = getIntent().getStringExtra("status");
        canMessage = getIntent().getBooleanExtra("canmessage", false);
        from = getIntent().getStringExtra("from");
        sessionManager = new SessionManager(mActivity);

        // A JSON payload overrides the separate extras. If a key is missing, parsing stops there:
        // fields read before it keep their new values, and the rest keep the extras' values.
        String result = getIntent().getStringExtra("result");
        if (result != null) {
            Gson gson = new Gson();
            System.out.println("Message data>>" + gson.toJson(result));
            try {
                JSONObject obj = new JSONObject(result);
                bookingId = obj.getString("id");
                userId = obj.getString("user_id");
                canMessage = obj.getBoolean("can_message");
                name = obj.getString("first_name") + " " + obj.getString("last_name");
                pic = obj.getString("profile_pic");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The status is asked for the booking the payload names, when there is one.
        getStatusData();
        Log.i(TAG, "onCreate:bookingId " + bookingId);
        Log.i(TAG, "onCreate:ismessage " + canMessage);

        // init must come before the toolbar and title are used, since it looks them up in the
        // layout set just above.
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(name);

        new ImageLoader(mActivity).displayImage(pic, ivPhoto,
                null, 256);
        ivPhoto.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The indicator stays on until the adapter callback reports either loaded data or an empty
        // chat.
        swipeRefreshLayout.setRefreshing(true);
        // The adapter is bound to this booking's child, so bookingId must be non-null by this
        // point.
        messageAdapter = new MessageAdapter<>(ref.child(bookingId), MessageModel.class, mActivity);
        lvMessage.setAdapter(messageAdapter);
        // Scroll to bottom on new messages
        lvMessage.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lvMessage.setStackFromBottom(true);

        ivBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvViewbooking.setOnClickListener(this);
        tvApproveBooking.setOnClickListener(this);

        // initCallbacks assigns messageAdapter.callback, so it has to run after the adapter is
        // created.
        initCallbacks();
        initListeners();

        System.out.println("Status>>" + status);
        // Adds the child listener that fills list and modelNames and pushes them to the adapter.
        getFirebaseMessageList();

        // A pull only shows the indicator, and a Handler turns it off after 5000 ms; nothing is
        // reloaded.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 5000);

            }
        });

        // The footer is first set from the status in the intent; a later server reply in
        // getStatusData can set it again.
        if (status != null) {
            checkStatus();
        }
        progressView.setVisibility(View.GONE);
        // progressDialog is still null when getStatusData found no network, hence the check.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Asks the API for the booking status with the session token and user id, and shows a loading
     * dialog while it waits. With no network, only the no-connection dialog appears.
     */
    private void getStatusData() {
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            try {
                // A failure to show the dialog is only logged, so the request still goes out.
                progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
            } catch (Exception e) {
                System.out.println("MyRental Dialog=" + e.toString());
            }
            System.out.println("user_id>> " + sessionManager.getUserDetail().get("user_id"));

            rentalSubs = rccApi.getBookingStatus(sessionManager.getUserDetail().get("user_token"),
                    sessionManager.getUserDetail().get("user_id"), bookingId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BookingStatus>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // Only timeouts and HTTP 500 show a toast; any other error just closes
                            // the dialog.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT)
                                        .show();
                            } else if (e instanceof HttpException) {
                                int statusCode = ((HttpException) e).code();
                                if (statusCode == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }

                        @Override
                        public void onNext(BookingStatus bookingDetails) {
                            // The status field is only overwritten, and the footer set from it,
                            // when the response has no error flag. Otherwise the value from the
                            // intent stays.
                            if (!bookingDetails.isError()) {
                                status = bookingDetails.getStatus();
                                if (status != null) {
                                    checkStatus();
                                }
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Sets the footer from status. For example, "completed" with canMessage true shows the footer
     * and the send row, and with false hides both. "cancelled", "rejected" and "expired" hide the
     * footer. "pending" shows the approve row only on the owner's side, "approved" shows the send
     * row, and any other value leaves the layout unchanged.
     */
    private void checkStatus() {

        // A switch on a String throws on null, so both callers check status first.
        switch (status) {
            case "completed":
                if (canMessage) {
                    rlFooter.setVisibility(View.VISIBLE);
                    rlSend.setVisibility(View.VISIBLE);
                } else {
                    rlFooter.setVisibility(View.GONE);
                    rlSend.setVisibility(View.GONE);
                }
                break;

            case "cancelled":

                rlFooter.setVisibility(View.GONE);
                break;

            case "rejected":

                rlFooter.setVisibility(View.GONE);
                break;

            case "expired":

                rlFooter.setVisibility(View.GONE);
                break;

            case "pending":
                if (from != null && from.equalsIgnoreCase("mycar")) {
                    rlFooter.setVisibility(View.VISIBLE);
                    rlSend.setVisibility(View.GONE);
                    llFooter1.setVisibility(View.VISIBLE);
                }
                break;
            case "approved":
                rlFooter.setVisibility(View.VISIBLE);
                rlSend.setVisibility(View.VISIBLE);
                llFooter1.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up the views; the back arrow, photo and title are found inside the toolbar, the rest
     * in the activity layout.
     */
    private void init() {
        sessionManager = new SessionManager(mActivity);
        toolbar = this.findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        ivPhoto = toolbar.findViewById(R.id.iv_profile);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        rlFooter = findViewById(R.id.rl_footer);
        lvMessage = findViewById(R.id.lv_message);
        etMessage = findViewById(R.id.et_message);
        tvSend = findViewById(R.id.tv_send);
        emptyView = findViewById(R.id.empty_view);
        progressView = findViewById(R.id.progress_view);
        tvViewbooking = findViewById(R.id.tv_viewbooking);
        tvApproveBooking = findViewById(R.id.tv_approve);
        llFooter1 = findViewById(R.id.ll_footer1);
        rlSend = findViewById(R.id.rl_send);
    }

    private void initListeners() {

        // This listens on the whole "message/" node, so a change under any booking re-runs it.
        // Only this booking's child is read. It is removed in onDestroy.
        emptyListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no child for this booking, the empty view is shown and the progress view
                // hidden; when the booking has messages, this listener changes no view.
                keySize = dataSnapshot.child(bookingId).getChildrenCount();
                if (!dataSnapshot.child(bookingId).exists()) {
                    progressView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The swipe gesture is enabled only while the first visible row's top is at 0, so pulling
        // mid-list scrolls instead of refreshing. An empty list counts as 0. The check runs on
        // scroll state changes only.
        lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                int topRowVerticalPosition =
                        (lvMessage == null || lvMessage.getChildCount() == 0) ?
                                0 : lvMessage.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // The keyboard's Done action sends like the Send button. Returning false leaves the
        // default Done handling in place too.
        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMessage();
                }
                return false;
            }
        });
    }

    /**
     * Connects the adapter's load events to this screen's views and indicator.
     */
    private void initCallbacks() {

        messageAdapter.callback = new ActivityMessageCallback() {
            @Override
            public void onDataLoaded() {
                progressView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (messageAdapter.getCount() > 0) {
                    for (int i = 0; i < messageAdapter.getCount(); i++) {
                        MessageModel mItem = (MessageModel) messageAdapter.getItem(i);
                        // The row whose time text equals data's time is selected; the loop goes
                        // on, so the last match wins.
                        if (data != null && data.getTime().equalsIgnoreCase(mItem.getTime()))
                            lvMessage.setSelection(i);
                    }
                }
                // Each successful load also marks this booking's messages as read on the server.
                sendMessageReadToServer();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onDataEmpty() {
                swipeRefreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataEnded(int ending) {
                progressView.setVisibility(View.GONE);
            }
        };
    }


    /**
     * Posts user_id and booking_id with the access-token header to READ_MESSAGE. When the reply's
     * "error" is false, a local "message_read" broadcast carries the booking id and
     * "all_message_read" to receivers in this process. Error responses are ignored.
     */
    private void sendMessageReadToServer() {
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Constants.READ_MESSAGE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.i(TAG, "onResponse:sendMessageReadToServer " + jsonObject.toString(2));
                                boolean error = jsonObject.getBoolean("error");
                                if (!error) {
                                    LocalBroadcastManager.getInstance(mActivity)
                                            .sendBroadcast(
                                                    new Intent("message_read")
                                                            .putExtra("id", bookingId)
                                                            .putExtra("message", "all_message_read")
                                            );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Authentication
                    params.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                    params.put("booking_id", bookingId);
                    Log.i(TAG, "getParams:sendMessageReadToServer " + params);
                    return params;
                }
            };
            CymeDorApplication.getInstance().addToRequestQueue(stringRequest);
            // Zero retries with a 1.0 backoff means a single attempt, limited by
            // Constants.TIME_OUT.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, 1.0f));
        } else {
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
        // The progress view is hidden whether or not a request was made.
        progressView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_send:
                sendMessage();
                break;

            // Viewing the booking goes back the same way as the back arrow.
            case R.id.tv_viewbooking:
                onBackPressed();
                break;

            case R.id.tv_approve:
                approveBooking();
                break;
        }
    }

    /**
     * Writes a non-empty message to the database and to the server, then clears the input in all
     * cases.
     */
    private void sendMessage() {

        String message = etMessage.getText().toString().trim();

        Calendar calendar = Calendar.getInstance();

        // hh is the 12-hour clock with no AM/PM marker, so 14:05 and 02:05 GMT both give "02:05"
        // followed by the day and date.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm EEE, dd/MM/yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formattedDate = sdf.format(calendar.getTime());
        Log.i(TAG, "sendMessage: " + formattedDate);
        // trim runs first, so a whitespace-only message sends nothing.
        if (!message.equals("")) {
            // The server gets whole epoch seconds, while the database copy gets the formatted
            // text.
            sendMessageToServer(message, (int) (calendar.getTimeInMillis() / 1000));

            MessageModel messages = new MessageModel(message, sessionManager.getUserDetail().get("user_id"), userId, formattedDate);
            // push() adds a new unique child, and the child listener then reports this message
            // like any other, adding it to the list.
            ref.child(bookingId).push().setValue(messages);
            Gson gson = new Gson();
            System.out.println("hashmap firebase>>" + gson.toJson(messages));

        }
        etMessage.setText("");
    }

    /**
     * Posts booking_id, from_user, to_user, message and created_at (epoch seconds) with the
     * access-token header to SEND_MESSAGE. The reply is only logged, and only a timeout shows a
     * toast.
     */
    private void sendMessageToServer(final String message, final int time) {

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Constants.SEND_MESSAGE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "onResponse: " + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            if (error instanceof TimeoutError) {
                                Toast.makeText(mActivity, "Server error!!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Authentication
                    params.put("access-token", sessionManager.getUserDetail().get("user_token"));
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("booking_id", bookingId);
                    params.put("from_user", sessionManager.getUserDetail().get("user_id"));
                    params.put("to_user", userId);
                    params.put("message", message);
                    params.put("created_at", String.valueOf(time));

                    Gson gson = new Gson();
                    System.out.println("hashmap message>>" + gson.toJson(params));
                    return params;
                }
            };
            CymeDorApplication.getInstance().addToRequestQueue(stringRequest);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, 1.0f));

        } else {
            NetworkUtils.showNoConnectionDialog(mActivity);
        }

    }

    /**
     * Always opens a rental screen with CLEAR_TOP and the booking id, then finishes. If the app
     * was reported closed, the "sub_target" extra picks the screen; otherwise from does.
     */
    @Override
    public void onBackPressed() {
        if (CymeDorApplication.getInstance().isAppClosed()) {
            // The extra must be present on this path, because a missing one is null and calling
            // equals on it throws.
            if (getIntent().getStringExtra("sub_target").equals("my_car_rentals_detail")) {
                startActivity(new Intent(mActivity, MyCarRentalActivity.class)

                        .putExtra("booking_id", bookingId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                startActivity(new Intent(mActivity, MyRentalActivity.class)

                        .putExtra("booking_id", bookingId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

        } else {
            if (from != null && from.equalsIgnoreCase("mycar")) {
                startActivity(new Intent(mActivity, MyCarRentalActivity.class)

                        .putExtra("booking_id", bookingId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                startActivity(new Intent(mActivity, MyRentalActivity.class)

                        .putExtra("booking_id", bookingId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

        }
        // approveBooking raises ISCHANGED directly on success; this covers the isChangeStatus
        // case.
        if (isChangeStatus)
            Constants.ISCHANGED = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both listeners must be removed from the same references they were added on: the whole
        // node for the empty check and the booking's child for messages.
        super.onDestroy();
        if (rentalSubs != null && !rentalSubs.isUnsubscribed()) {
            rentalSubs.unsubscribe();
        }
        // The database listeners are removed, so a closed chat is no longer told of changes.
        ref.removeEventListener(emptyListener);
        ref.child(bookingId).removeEventListener(messageListener);
    }

    /**
     * Each added child becomes a MessageModel, is stored by key, and is inserted in order into
     * list, and then the adapter gets the whole list and map.
     */
    public void getFirebaseMessageList() {
        messageListener = ref.child(bookingId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                String message = dataSnapshot.child("message").getValue(String.class);
                String time = dataSnapshot.child("time").getValue(String.class);
                String receiver;
                // The id may be stored as a number or as text. It is read as a Long first, and if
                // that fails it is read as a String. A stored 42 gives "42". A missing field gives
                // the text "null", because String.valueOf turns a null Long into it.
                try {
                    receiver = String.valueOf(dataSnapshot.child("receiver").getValue(Long.class));
                } catch (Exception e) {
                    receiver = dataSnapshot.child("receiver").getValue(String.class);
                    Log.e(TAG, "onChildAdded: " + e.toString());
                }

                String sender;
                try {
                    sender = String.valueOf(dataSnapshot.child("sender").getValue(Long.class));
                } catch (Exception e) {
                    sender = dataSnapshot.child("sender").getValue(String.class);
                }

                MessageModel messages = new MessageModel(message, sender, receiver, time);
                // A repeated key replaces the map entry only; the list would still get a second
                // copy.
                modelNames.put(dataSnapshot.getKey(), messages);
                Log.i(TAG, "onChildAdded: " + modelNames);

                // A null predecessor means the child is first, so it goes to the front.
                if (previousChildName == null)
                    list.add(0, messages);
                else {
                    MessageModel prevMessageModel = modelNames.get(previousChildName);
                    // If the predecessor is not found, indexOf gives -1 and the message goes to
                    // index 0. For example, with list [A, B] and predecessor B, the index is 2,
                    // which equals the size, so the message is appended.
                    int indexnew = list.indexOf(prevMessageModel) + 1;
                    if (indexnew == list.size()) {
                        list.add(messages);
                    } else {
                        list.add(indexnew, messages);
                    }
                }

                // The adapter may still be null if children arrive before it exists, so the list
                // is kept and passed on at the next addition.
                if (messageAdapter != null)
                    messageAdapter.refreshAdapter(list, modelNames);
                Gson gson = new Gson();
                System.out.println("hashmap message>>" + gson.toJson(list));
            }

            // Changes, removals and moves are ignored, so list keeps messages as they were first
            // received.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Approves the booking with user_id and booking_id under the session token. On success the
     * send row replaces the approve row and Constants.ISCHANGED is raised; on a reported error the
     * server's message is shown as a toast.
     */
    private void approveBooking() {
        try {
            // The dialog is shown before the network check, so the no-network branch below has to
            // dismiss it.
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.approving), true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            HashMap<String, String> datas = new HashMap<>();
            datas.put("user_id", sessionManager.getUserDetail().get("user_id"));
            datas.put("booking_id", bookingId);

            // Replaces rentalSubs, so onDestroy unsubscribes this approval rather than the earlier
            // status call.
            rentalSubs = rccApi.approveBooking(sessionManager.getUserDetail().get("user_token"), datas)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT)
                                        .show();
                            } else if (e instanceof HttpException) {
                                int statusCode = ((HttpException) e).code();
                                if (statusCode == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }

                        @Override
                        public void onNext(SimpleResponse response) {
                            System.out.println("Approved Property>>" + response.getMessage());
                            if (!response.isError()) {
                                rlSend.setVisibility(View.VISIBLE);
                                llFooter1.setVisibility(View.GONE);
                                Constants.ISCHANGED = true;
                            } else {
                                Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });

        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }
}
