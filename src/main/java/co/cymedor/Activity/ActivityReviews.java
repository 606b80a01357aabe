/*
 * Shows the reviews fetched for one id passed in the launching intent, for either a car or a user
 * depending on the review_type extra. onCreate reads both extras and immediately calls
 * getReviewsData. That method checks them and the network, builds a one-entry request map and
 * calls the review endpoint with the stored user token. Results arrive on the main thread and are
 * bound to the ListView through ReviewsAdapter, while errors become toasts. The subscription is
 * kept so onDestroy can cancel it.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.Adapter.ReviewsAdapter;
import co.cymedor.R;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.ReviewResponse;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityReviews extends AppCompatActivity {


    private Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;

    private ListView lvReviews;
    /**
     * Built once, when the activity object is constructed.
     */
    private RccApi rccApi = RccApiService.createService();
    private ProgressDialog progressDialog;

    /**
     * Filled from the "id" and "review_type" intent extras in onCreate before getReviewsData reads
     * them.
     */
    private String id;
    private String reviewType;

    private SessionManager sessionManager;
    private Subscription reviewSubs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);

        // Set before init, which passes it to SessionManager.
        mActivity = ActivityReviews.this;
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.reviews));
        id = getIntent().getStringExtra("id");
        reviewType = getIntent().getStringExtra("review_type");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs once per creation, so recreating the activity, for example after a configuration
        // change, fetches the reviews again.
        getReviewsData();

    }

    private void init()
    {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        lvReviews = findViewById(R.id.lv_reviews);
        sessionManager = new SessionManager(mActivity);
    }

    /**
     * This method will get reviews data for car or user
     */

    private void getReviewsData()
    {
        // The dialog is not cancelable, so each branch below must dismiss it.
        progressDialog = ProgressDialog.show(ActivityReviews.this,"",getString(R.string.loading),true,false);

        if(!id.equals("") && !reviewType.equals("") && NetworkUtils.isNetworkAvailable(mActivity))
        {
            HashMap<String,String> map = new HashMap<>();

            // Matching ignores case; a type that is neither value leaves the map empty and the
            // request is still sent.
            if(reviewType.equalsIgnoreCase("vehicle_detail"))
            {
                map.put("car_id",id);
            }
            else if(reviewType.equalsIgnoreCase("user_detail"))
            {
                map.put("user_id",id);
            }

            // The auth token is read from the session's stored user details under the key
            // user_token; a missing entry yields null.
            HashMap<String,String> userDetail = sessionManager.getUserDetail();
            String authToken = userDetail.get("user_token");

            // The request runs on a new thread; callbacks run on the main thread so the list and
            // toasts can be updated.
            reviewSubs = rccApi.getReview(authToken,map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ReviewResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            progressDialog.dismiss();

                            // Only timeouts and HTTP 500 show a toast; other failures just dismiss
                            // the dialog.
                            if(e instanceof SocketTimeoutException)
                            {
                                Toast.makeText(mActivity, R.string.time_out,Toast.LENGTH_SHORT).show();
                            }

                            else if(e instanceof HttpException)
                            {
                                if(((HttpException)e).code() == 500)
                                {
                                    Toast.makeText(mActivity, R.string.server_error,Toast.LENGTH_SHORT).show();

                                }
                            }
                        }

                        @Override
                        public void onNext(ReviewResponse reviewResponse) {

                            // On success the list gets a new adapter built from the result; when
                            // the error flag is set, the server's message is shown instead.
                            if (!reviewResponse.isError())
                            {
                                lvReviews.setAdapter(new ReviewsAdapter(mActivity, reviewResponse.getResult()));

                            }
                            else
                            {
                                Toast.makeText(mActivity, reviewResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            progressDialog.dismiss();
                        }
                    });
        }
        else
        {
            progressDialog.dismiss();

            // Failed checks are reported in order: missing id first, then empty type, then no
            // network.
            if(id.equals(""))
            {
                Toast.makeText(mActivity, R.string.id_missing, Toast.LENGTH_SHORT).show();

            }
            else if(reviewType.equals(""))
            {
                // An empty review type returns with no message; the dialog was already dismissed
                // above.
                return;
            }
            else
            {
                NetworkUtils.showNoConnectionDialog(mActivity);

            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps a late response from touching the list or dialog after the activity
        // is gone.
        if (reviewSubs!= null && !reviewSubs.isUnsubscribed())
            reviewSubs.unsubscribe();
        super.onDestroy();
    }
}
