package co.cymedor.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.cymedor.R;

/**
 * Screen that only shows the suggested_carlist layout.
 */
public class ActivitySuggestCars extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No views are bound here; the layout is shown as inflated.
        setContentView(R.layout.suggested_carlist);

    }
}
