/*
 * Confirmation screen for license verification. The toolbar hides its back icon and shows a Done
 * action instead. Tapping Done sends an in-app local broadcast saying the license is verified,
 * then closes the screen. The "vehicle_id" and "type" extras are read into fields when the screen
 * is created.
 */
package co.cymedor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.R;

public class ActivityLicenseVerification extends AppCompatActivity implements View.OnClickListener
{
  Toolbar toolbar;
  ImageView ivBack;
  TextView tvTitle,tvDone;
  String vehicleId,purpose,mPhoneNumber;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_license_verification);
    init();
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    tvTitle.setText(getResources().getText(R.string.verify_license));
    // With the back icon hidden, Done is the only way out that the toolbar offers.
    ivBack.setVisibility(View.GONE);
    tvDone.setVisibility(View.VISIBLE);
    tvDone.setText(R.string.done);
    tvDone.setOnClickListener(this);
    vehicleId = getIntent().getStringExtra("vehicle_id");
    purpose=getIntent().getStringExtra("type");
  }

  private void init()
  {
    toolbar=findViewById(R.id.app_toolbar);
    ivBack=toolbar.findViewById(R.id.iv_back);
    tvTitle=toolbar.findViewById(R.id.tv_title);
    // Done reuses the toolbar's tv_next view, which is why onClick matches R.id.tv_next.
    tvDone=toolbar.findViewById(R.id.tv_next);
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.tv_next:
        // Only receivers registered with LocalBroadcastManager for action "profile_pic" get this.
        // They tell it apart from other "profile_pic" messages by the "message" extra
        // "license_verified".
        LocalBroadcastManager.getInstance(ActivityLicenseVerification.this).sendBroadcast(new Intent("profile_pic").putExtra("message","license_verified"));
        finish();
        break;
    }
  }
}
