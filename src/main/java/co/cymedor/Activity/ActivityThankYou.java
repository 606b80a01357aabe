/*
 * Thank-you screen whose toolbar shows a Done action in place of the back arrow and language
 * selector. Unless launched with from set to "more", it requests the user's pending car pictures
 * through the Rx Retrofit API and, when any come back, shows a non-cancelable dialog with a
 * three-column picture grid and a link to add more vehicles. Done and back both clear the session
 * return time and coupon number, reset the shared Constants.ISMORE_SELECT flag and return to
 * MainActivity. The request subscription is kept so onDestroy can drop it before results arrive.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.cymedor.Adapter.VehicleAddedAdapter;
import co.cymedor.R;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.PendingCarImageModel;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityThankYou extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llLang;
    private RccApi rccApi = RccApiService.createService();

    private ImageView ivBack;
    private TextView tvTitle, tvDone, tvSelectMore;
    private Toolbar toolbar;
    /**
     * mActivity is the activity itself, needed to create the Dialog, while mContext is the
     * application context used for the grid's layout manager and adapter.
     */
    private Activity mActivity;
    private Context mContext;
    private String from;
    private SessionManager sessionManager;
    private RecyclerView rvCarList;
    private VehicleAddedAdapter mAdapter;
    private List<String> list = new ArrayList<>();
    private Dialog dialogBox;
    private Subscription carDetailSubs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        mActivity = ActivityThankYou.this;
        mContext = getApplicationContext();
        sessionManager = new SessionManager(this);
        init();
        // The toolbar must be installed as the action bar before getSupportActionBar() is used, or
        // that call returns null here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.thank_you));
        llLang.setVisibility(View.GONE);
        tvDone.setVisibility(View.VISIBLE);
        tvDone.setText(R.string.done);
        ivBack.setVisibility(View.GONE);

        tvDone.setOnClickListener(this);

        from = getIntent().getStringExtra("from");
        // A from value of "more", in any letter case, skips the request and leaves only the
        // toolbar; a missing or different value fetches pending pictures.
        if (from != null && from.equalsIgnoreCase("more")) {

        } else {
            getDataFromApi();
        }
    }

    /**
     * Builds and shows the picture dialog from a successful response; the only caller passes
     * models whose picture list is non-empty.
     */
    private void showVehicleAddedDialog(PendingCarImageModel model) {

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.layout_vehicle_added, null);
        dialogBox = new Dialog(mActivity);
        dialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBox.setContentView(view);
        dialogBox.show();
        // The width is set after show() so the dialog window stretches to the full screen width,
        // with its height fitted to the content.
        dialogBox.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Non-cancelable, so touching outside does not close it; the close icon is its dismiss
        // control.
        dialogBox.setCancelable(false);

        ImageView imgClose = dialogBox.findViewById(R.id.img_close);
        rvCarList = dialogBox.findViewById(R.id.rv_carlist);
        tvSelectMore = dialogBox.findViewById(R.id.tv_selectMore);
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
        rvCarList.setLayoutManager(mLayoutManager);
        rvCarList.setItemAnimator(new DefaultItemAnimator());
        list = model.getCarPic();
        mAdapter = new VehicleAddedAdapter(mContext, list);
        rvCarList.setAdapter(mAdapter);
        // filledCount counts the non-empty picture entries from the start and stops at the first
        // empty string. For example, ["a","b","","c"] gives filledCount = 2.
        int filledCount = 0;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).equalsIgnoreCase("")) {
                filledCount++;
            } else {
                break;
            }
        }
        // Exactly six leading filled entries hide the link; five filled entries followed by an
        // empty one, or any count other than six, leave it visible.
        if (filledCount == 6) {
            tvSelectMore.setVisibility(View.GONE);
        }

        tvSelectMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ActivityThankYou.this, ActivityAddMoreVehicle.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                // The static flag is set to true as this screen hands over to the add-more screen,
                // and is reset to false by Done and back.
                Constants.ISMORE_SELECT = true;
                finish();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Close dialog
                dialogBox.dismiss();
            }
        });
    }

    private void init() {

        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvDone = toolbar.findViewById(R.id.tv_next);
        llLang = toolbar.findViewById(R.id.ll_lang);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_next) {
            // finish() only schedules this screen's destruction, so the session resets and the
            // MainActivity start below still run.
            finish();
            sessionManager.setReturnTime("0");
            sessionManager.setCoupenNumber("");
            Constants.ISMORE_SELECT = false;
            Intent in = new Intent(mActivity, MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the screens
            // above it removed and receives this intent instead of a new instance being created.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(in);
        }
    }

    private void getDataFromApi() {

        final ProgressDialog progressDialog;
        // Indeterminate and not cancelable; each path below dismisses it: the no-network branch,
        // onError and onNext.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);

        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            String token = sessionManager.getUserDetail().get("user_token");
            String userId = sessionManager.getUserDetail().get("user_id");

            // The call runs on a new thread and delivers to the main thread, so the dialog, toasts
            // and views can be touched in the callbacks.
            carDetailSubs = rccApi.getPendingCarsImage(token, userId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PendingCarImageModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // Only timeouts and HTTP 500 produce a toast; any other failure just
                            // closes the progress dialog silently.
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(ActivityThankYou.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                if (((HttpException) e).code() == 500) {
                                    Toast.makeText(ActivityThankYou.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(PendingCarImageModel model) {
                            // An error flag shows the server's message; otherwise the dialog
                            // appears only when at least one picture entry exists.
                            if (!model.getError()) {
                                if (model.getCarPic().size() > 0) {
                                    showVehicleAddedDialog(model);
                                }
                            } else {
                                Toast.makeText(ActivityThankYou.this, model.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            progressDialog.dismiss();
                        }
                    });

        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(this);
        }
    }

    @Override
    protected void onDestroy() {

        // Unsubscribing stops onNext or onError from running against this activity after it is
        // destroyed.
        if (carDetailSubs != null) {
            if (!carDetailSubs.isUnsubscribed()) {
                carDetailSubs.unsubscribe();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If the picture dialog is still showing it is dismissed and the screen stays; otherwise
        // back leaves like Done, with the same resets made after MainActivity is started.
        if (dialogBox != null && dialogBox.isShowing()) {
            dialogBox.dismiss();
        } else {
            finish();
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            sessionManager.setReturnTime("0");
            sessionManager.setCoupenNumber("");
            Constants.ISMORE_SELECT = false;
        }
    }
}
