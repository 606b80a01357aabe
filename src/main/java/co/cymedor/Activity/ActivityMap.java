/*
 * Shows one location on a Google map. The coordinates arrive as "lat" and "lng" double extras,
 * each defaulting to 0.0. The view zooms to that point and drops a custom marker once the map
 * fragment reports it is ready. A "price" extra is read into a field as well. The toolbar back
 * icon closes the screen.
 */
package co.cymedor.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityMap extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener
{
  Toolbar toolbar;
  ImageView ivBack;
  TextView tvTitle;
  SupportMapFragment mapFragment;
  double lat,lng;
  String price;
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map);
    init();
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    tvTitle.setText(getResources().getText(R.string.map));
    lat=getIntent().getDoubleExtra("lat",0.0);
    lng=getIntent().getDoubleExtra("lng",0.0);
    price = getIntent().getStringExtra("price");

    // onMapReady runs later with the map. lat and lng are read above so the callback has them when
    // it runs.
    mapFragment.getMapAsync(this);

    ivBack.setOnClickListener(this);
  }

  private void init()
  {
    toolbar=findViewById(R.id.app_toolbar);
    ivBack=toolbar.findViewById(R.id.iv_back);
    tvTitle=toolbar.findViewById(R.id.tv_title);

    // The map fragment is declared in activity_map, so it can be found by id once setContentView
    // has run.
    mapFragment=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
  }

  @Override
  public void onMapReady(GoogleMap googleMap)
  {
    LatLng latLng=new LatLng(lat,lng);

    // Zoom level 18 is a close street-level view centred on the passed point.
    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

    // The marker uses the app's location_point drawable instead of the default pin.
    googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.location_point)).position(latLng));
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.iv_back:
        finish();
        break;
    }
  }
}
