/*
 * Shows the congrats dialog layout as a full screen. Its done text and its back arrow both close
 * it and return to whatever screen launched it.
 */
package co.cymedor.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.cymedor.R;

public class ActivityCongrats extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_congrat_dialog);

        final TextView tvDone = findViewById(R.id.tv_done);
        final ImageView imgBack = findViewById(R.id.img_back);

        // Both listeners only call finish and neither sets a result, so a caller that used
        // startActivityForResult gets RESULT_CANCELED.
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
