/*
 * Inflates every layout that exists in the app's own res/layout folder inside a fresh
 * FragmentActivity themed with AppTheme. Any runtime failure becomes an assertion naming the
 * layout.
 */
package co.cymedor;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;

/** Every layout of the app inflates under the app's theme, so no screen fails for want of a resource. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        for (Field f : R.layout.class.getFields()) {
            // R.layout also holds fields merged from libraries; checking the source file, relative
            // to the module directory the test runs in, keeps only the app's own layouts.
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue; // a library's
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
            activity.setTheme(R.style.AppTheme);
            LayoutInflater inflater = activity.getLayoutInflater();
            try {
                // Inflating with a parent but attachToRoot false lets layout params resolve
                // without adding the view anywhere.
                assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + f.getName(), e);
            }
        }
    }
}
