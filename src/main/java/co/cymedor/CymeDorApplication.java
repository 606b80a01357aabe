/*
 * Process-wide Application singleton. It holds a lazily created Volley queue, sets up Crashlytics
 * and Firebase Analytics, and keeps in-memory API responses that screens pass between each other.
 * onCreate stores the instance and registers the object for activity lifecycle callbacks, so
 * getInstance returns null before onCreate has run. Those callbacks keep two public flags:
 * isCalendarVisible follows ActivityCalendar and showNotification follows MessageActivity. It also
 * offers locale switching, a foreground-task check and a filter that strips long digit runs from
 * text.
 */
package co.cymedor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import co.cymedor.Activity.ActivityCalendar;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.MessageActivity;
import co.cymedor.Utils.SessionManager;
import co.cymedor.retrofit.model.BookingInfoResponse;
import co.cymedor.retrofit.model.CarDetailResponse;
import co.cymedor.retrofit.model.CarFeatureResponse;
import co.cymedor.retrofit.model.CarMakeResponse;
import co.cymedor.retrofit.model.CarTypeResponse;
import co.cymedor.retrofit.model.CountryResponse;
import co.cymedor.retrofit.model.UserBankAccountResponse;
import co.cymedor.retrofit.model.UserCardResponse;
import co.cymedor.retrofit.model.UserDetailResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CymeDorApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks{
    private static final String TAG = CymeDorApplication.class
            .getSimpleName();

    private RequestQueue mRequestQueue;

    private static CymeDorApplication mInstance;
    public boolean isCalendarVisible;
    /**
     * True at start-up. It becomes false while a MessageActivity is between started and stopped,
     * and true again when it stops.
     */
    public boolean showNotification;

    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Cached responses are only stored and returned here: each is null until its setter runs and
     * is lost when the process ends.
     */
    private CarDetailResponse carDetailResponse;
    private UserDetailResponse userDetailResponse;
    private SessionManager sessionManager;
    private UserCardResponse userCardResponse;
    private UserBankAccountResponse userBankAccountResponse;
    private CarTypeResponse carTypeResponse;
    private CarMakeResponse carMakeResponse;
    private CarFeatureResponse carFeatureResponse;
    private CountryResponse countryResponse;
    private BookingInfoResponse bookingInfoResponse;
    /**
     * Plain flag, false by default, set and read by callers through its accessors.
     */
    private boolean isLanguageChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification = true;
        // Assigned first so getInstance works for anything the following setup triggers.
        mInstance = this;
        registerActivityLifecycleCallbacks(this);
        Fabric.with(this, new Crashlytics());
        sessionManager=new SessionManager(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    /**
     * languageCode is a Locale language code, for example "en". Only the resources of the given
     * context are updated. Below Lollipop the process default Locale is replaced as well.
     */
    public void setApplicationLanguage(Context context, String languageCode) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(languageCode);
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            configuration.setLocale(locale);
        } else {
            Locale.setDefault(locale);
            configuration.setLocale(locale);
        }


        // Applies the locale to this context's Resources, so later resource lookups through it use
        // the matching localized values, for example "fr".
        resources.updateConfiguration(configuration, dm);
    }

    public static synchronized CymeDorApplication getInstance() {
        return mInstance;
    }

    /**
     * Created on first use from the application context, so the queue is not tied to any activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {

        // A null or empty tag falls back to TAG, the same tag the one-argument overload uses.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * The filter accepts every request, so all pending requests are cancelled whatever their tag.
     * If the queue was never created there is nothing to cancel.
     */
    public void cancelAllPendingRequest() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set when the calendar is created and each time it resumes, and cleared when it is
        // paused. Other code reads it to tell whether the calendar is showing.
        if (activity instanceof ActivityCalendar) {
            isCalendarVisible = true;
            Log.i(TAG, "onActivityStarted: " + isCalendarVisible);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Notifications are switched off while a MessageActivity is started, until
        // onActivityStopped turns them back on.
        if (activity instanceof MessageActivity) {
            showNotification = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof ActivityCalendar) {
            isCalendarVisible = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof ActivityCalendar) {
            isCalendarVisible = false;
            Log.i(TAG, "onActivityPaused: ");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof MessageActivity) {
            showNotification = true;
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isLanguageChanged() {
        return isLanguageChanged;
    }

    public void setLanguageChanged(boolean languageChanged) {
        isLanguageChanged = languageChanged;
    }

    /**
     * Reads up to 10 running tasks. Returns true only when the foreground task holds exactly one
     * activity and that task's base activity is not MainActivity. For example, a task holding one
     * screen other than MainActivity gives true, while a task with MainActivity as its single
     * screen gives false.
     */
    public boolean isAppClosed() {
        ActivityManager am = (ActivityManager) getSystemService (ACTIVITY_SERVICE);

// The first in the list of RunningTasks is always the foreground task.
        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(10).get(0);

        return (foregroundTaskInfo.numActivities == 1 &&
                !foregroundTaskInfo.baseActivity.getClassName().equals(MainActivity.class.getName()));

    }

    /**
     * Delegates to the SessionManager created in onCreate.
     */
    public boolean isLogged(){
       return sessionManager.isLoggedIn();
    }

    public  CarDetailResponse getCarDetailResponse() {
        return carDetailResponse;
    }

    public  void setCarDetailResponse(CarDetailResponse carDetailResponse) {
        this.carDetailResponse = carDetailResponse;
    }

    public  UserDetailResponse getUserDetailResponse() {
        return userDetailResponse;
    }

    public  void setUserDetailResponse(UserDetailResponse userDetailResponse) {
        this.userDetailResponse = userDetailResponse;
    }

    public  UserCardResponse getUserCardResponse() {
        return userCardResponse;
    }

    public  void setUserCardResponse(UserCardResponse userCardResponse) {
        this.userCardResponse = userCardResponse;
    }

    public  UserBankAccountResponse getUserBankAccountResponse() {
        return userBankAccountResponse;
    }

    public  void setUserBankAccountResponse(UserBankAccountResponse userBankAccountResponse) {
        this.userBankAccountResponse = userBankAccountResponse;
    }

    public CarTypeResponse getCarTypeResponse() {
        return carTypeResponse;
    }

    public  void setCarTypeResponse(CarTypeResponse carTypeResponse) {
        this.carTypeResponse = carTypeResponse;
    }

    public CarMakeResponse getCarMakeResponse() {
        return carMakeResponse;
    }

    public  void setCarMakeResponse(CarMakeResponse carMakeResponse) {
        this.carMakeResponse = carMakeResponse;
    }

    public CarFeatureResponse getCarFeatureResponse() {
        return carFeatureResponse;
    }

    public  void setCarFeatureResponse(CarFeatureResponse carFeatureResponse) {
        this.carFeatureResponse = carFeatureResponse;
    }

    public CountryResponse getCountryResponse() {
        return countryResponse;
    }

    public  void setCountryResponse(CountryResponse countryResponse) {
        this.countryResponse = countryResponse;
    }

    public  BookingInfoResponse getBookingInfoResponse() {
        return bookingInfoResponse;
    }

    public  void setBookingInfoResponse(BookingInfoResponse bookingInfoResponse) {
        this.bookingInfoResponse = bookingInfoResponse;
    }

    /**
     * Removes runs of digits long enough to look like phone numbers: 8 or more digits, wherever
     * the run is, for example "call 12345678 now" -> "call  now" and "abc12345678" -> "abc". The
     * input must not be null.
     */
    public String filterNumber(String currentString) {
        // digits collects the current run of digits. A run is checked when a non-digit ends it, or
        // at the last character if the string ends in digits. For example, "ab1234567c" has a run
        // of 7 digits, which is not collected, so the text comes back unchanged.
        String digits = "";
        List<String> deleteList = new ArrayList<String>();
        char[] chars = currentString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (Character.isDigit(ch)) {
                digits = digits + ch;
                if (i == chars.length - 1) {
                    if (digits.length() >= 8)
                        deleteList.add(digits);
                }

            } else {
                if (digits.length() >= 8)
                    deleteList.add(digits);
                digits = "";
            }
        }
        // Each collected run is removed with String.replace, which deletes every occurrence of
        // that text in the current string.
        for (String killString : deleteList) {
            currentString = currentString.replace(killString, "");
        }
        return currentString;
    }


}
