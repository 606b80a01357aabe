package co.cymedor.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Static helpers: Places web-service URLs, the phone/email filter for free text, the keyboard.
 */
public class Utils {

    /**
     * Prefix of the Places web-service URLs; the system property cymedor.places_url overrides it.
     */
    public static final String PLACES_URL = System.getProperty("cymedor.places_url", "https://maps.googleapis.com/maps/api/place/");
    private static final String PLACES_API_KEY = "YOUR_PLACES_API_KEY";

    private static final String EMAIL_PATTERN = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
    /**
     * Seven or more digits, optionally led by "+" and split by spaces, dots, dashes or brackets.
     */
    private static final String PHONE_PATTERN = "\\+?\\(?\\d(?:[\\s.()-]*\\d){6,}\\)?";

    /**
     * Autocomplete predictions for the typed text. A "+" stays a "+" (a space in the query), as
     * ActivityBookingDetail sends its text with the spaces already made "+".
     */
    public static String getAutoCompleteUrl(String input) {
        return PLACES_URL + "autocomplete/json?input=" + encode(input).replace("%2B", "+") + "&key=" + PLACES_API_KEY;
    }

    /**
     * Full details of a place (name, geometry, ...).
     */
    public static String getPlaceDetailsUrl(String placeId) {
        return PLACES_URL + "details/json?place_id=" + encode(placeId) + "&key=" + PLACES_API_KEY;
    }

    /**
     * Details of a place restricted to its geometry (result.geometry.location.lat/lng).
     */
    public static String getPlaceLatlngUrl(String placeId) {
        return PLACES_URL + "details/json?place_id=" + encode(placeId) + "&fields=geometry&key=" + PLACES_API_KEY;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Removes e-mail addresses and phone numbers from user text. Returns the remaining text,
     * trimmed, or a single space when nothing is left (the callers treat " " as rejected).
     */
    public static String getFilterBioText(String text) {
        String filtered = text.replaceAll(EMAIL_PATTERN, "").replaceAll(PHONE_PATTERN, "").trim();
        return filtered.isEmpty() ? " " : filtered;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
