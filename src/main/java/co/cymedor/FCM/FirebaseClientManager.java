package co.cymedor.FCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Fetches this device's FCM registration token for the sign-up request and remembers the last
 * one, so callers learn whether it is new.
 */
public class FirebaseClientManager {

    private static final String TAG = FirebaseClientManager.class.getSimpleName();
    private static final String PREF_NAME = "CymeDorFcm";
    private static final String FCM_ID = "fcm_id";

    private final SharedPreferences pref;

    public FirebaseClientManager(Activity activity) {
        pref = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Asks Firebase for the token; handler.onSuccess gets it (isNewRegistration when it differs
     * from the stored one), handler.onFailure gets the error message.
     */
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        boolean isNew = !token.equals(pref.getString(FCM_ID, ""));
                        if (isNew)
                            pref.edit().putString(FCM_ID, token).apply();
                        handler.onSuccess(token, isNew);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handler.onFailure(String.valueOf(e.getMessage()));
                    }
                });
    }

    /**
     * Overridden by the caller; the default onFailure only logs.
     */
    public static abstract class RegistrationCompletedHandler {

        public abstract void onSuccess(String fcmId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, "FCM registration failed: " + ex);
        }
    }
}
