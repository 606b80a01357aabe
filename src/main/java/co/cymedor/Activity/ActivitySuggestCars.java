/*
 * Displays the suggested car list layout from the onCreate overload that also receives a
 * PersistableBundle, and adds no other behaviour.
 */
package co.cymedor.Activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;

import co.cymedor.R;

public class ActivitySuggestCars extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.suggested_carlist);

    }
}
