/*
 * Shows the intent's "message" extra in both the title and message views, then closes itself after
 * three seconds. Back is ignored, so only the timer ends the screen.
 */
package co.cymedor.Activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.cymedor.R;

public class TransparentActivityNotification extends AppCompatActivity {

    CountDownTimer timer;

    TextView txtTitle, txtMessage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent_notification);

        String title = getIntent().getStringExtra("message");

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        txtMessage = findViewById(R.id.txtMessage);
        txtMessage.setText(title);

        // Runs 3000 ms in total with 1000 ms ticks. onTick does nothing, so the timer serves only
        // to call finish after three seconds.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                TransparentActivityNotification.this.finish();
            }
        };

        timer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed() {

    }
}
