/*
 * Shows a single car image in a zoomable view, loading it from the "car_image" Intent extra and
 * handing the progress bar to the image loader.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.views.TouchImageView.TouchImageView;

public class ZoomActivity extends AppCompatActivity {

    Activity mActivity;
    ImageLoader imageLoader;
    TouchImageView ivCarImage;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title bar is turned off before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zoom);

        mActivity = this;
        imageLoader = new ImageLoader(this);

        ivCarImage = findViewById(R.id.iv_car_image);
        progressBar = findViewById(R.id.progressBar);

        String uri = getIntent().getStringExtra("car_image");
        imageLoader.displayImage(uri, ivCarImage, progressBar, 512);
    }
}
