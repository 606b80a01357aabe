/*
 * Shows a vehicle's specification screen using the car-detail response already cached on the
 * application singleton; it makes no request of its own. onCreate binds the views through init,
 * sets up a toolbar whose back icon finishes the activity, and then fills the screen. Description,
 * transmission, the three mileage limits and the feature list are filled only when the cached
 * response exists, has no error flag, and its first car's id matches the "vehicle_id" extra,
 * ignoring case. In every other case the views keep their layout defaults.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.Adapter.SpecificationAdapterRetrofit;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.model.CarDetailResponse;
import co.cymedor.views.scrollablelistview.ScrollableListView;

import java.util.HashMap;
import java.util.List;

public class ActivityFeature extends AppCompatActivity
{
  private static final String TAG = ActivityFeature.class.getSimpleName();
  Activity mActivity;
  Toolbar toolbar;
  ImageView ivBack;
  TextView tvTitle;
  String vehicleId;
  TextView tvDescription,tvTransmission,tvWeekmileage,tvMonthmileage,tvDaymileage;
  ScrollableListView lvFeature;
  ScrollView scrollView;
  SessionManager sessionManager;
  List<HashMap<String,String>> list;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feature);
    // Must be assigned before init(), because init passes mActivity to the SessionManager
    // constructor.
    mActivity=this;
    init();
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    tvTitle.setText(getResources().getText(R.string.specification));

    ivBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        finish();
      }
    });

    vehicleId = getIntent().getStringExtra("vehicle_id");
    CarDetailResponse carDetailResponse = CymeDorApplication.getInstance().getCarDetailResponse();

    CymeDorApplication.getInstance().isLanguageChanged();
    if (carDetailResponse != null)
    {
      if (!carDetailResponse.isError())
      {
        List<CarDetailResponse.Car> car = carDetailResponse.getResult().getCar();
        // Only the first car of the cached result is compared with the requested id. get(0)
        // assumes the list holds at least one car, and on an empty list it throws.
        if (car.get(0).getId().equalsIgnoreCase(vehicleId))
        {
          tvDescription.setText(car.get(0).getDescription());
          tvTransmission.setText(car.get(0).getTransmission());
          // Each mileage text is the limit, a line break, then a localized unit label. For
          // example, a day limit of 200 shows "200" on one line and the per_day string below it.
          tvDaymileage.setText(car.get(0).getMileageLimit()+"\n"+getResources().getString(R.string.per_day));
          tvWeekmileage.setText(car.get(0).getMileageLimitWeek()+"\n"+getResources().getString(R.string.per_week));
          tvMonthmileage.setText(car.get(0).getMileageLimitMonth()+"\n"+getResources().getString(R.string.per_month));
          lvFeature.setAdapter(new SpecificationAdapterRetrofit(mActivity, carDetailResponse.getResult().getCarFetures()));
        }
      }
    }
    // Returns the scroll view to its top once the content has been set.
    scrollView.smoothScrollTo(0,0);
  }

  private void init()
  {
    toolbar=findViewById(R.id.app_toolbar);
    ivBack=toolbar.findViewById(R.id.iv_back);
    tvTitle=toolbar.findViewById(R.id.tv_title);
    tvDescription=findViewById(R.id.tv_description);
    tvDaymileage=findViewById(R.id.tv_day_mileage);
    tvWeekmileage=findViewById(R.id.tv_week_mileage);
    tvMonthmileage=findViewById(R.id.tv_month_mileage);

    scrollView=findViewById(R.id.scrollView);

    tvTransmission=findViewById(R.id.tv_transmission);
    lvFeature=findViewById(R.id.lv_feature);

    sessionManager=new SessionManager(mActivity);
  }
}
