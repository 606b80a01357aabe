/*
 * Shows a notification's message in a full-width dialog over the lock screen and, when the user
 * taps the action button, opens a screen chosen by the intent's "clickAction" extra. onResume
 * wakes the screen with a wake lock, reads the extras into fields, builds the dialog and wires its
 * two buttons, and onPause releases the lock. The action button calls selectTarget, which sends
 * local broadcasts so listening screens can refresh and builds the Intent to start. Both buttons
 * dismiss the dialog and finish the activity, and Back is ignored, so the buttons are the only way
 * out.
 */
package co.cymedor.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.R;
import co.cymedor.Utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class TransparentActivity extends AppCompatActivity {

    /**
     * Selects the case in selectTarget and is compared with equals, so it is case-sensitive,
     * unlike subTarget.
     */
    private String clickAction;
    /**
     * Raw notification payload, forwarded unchanged in the "new_notification" broadcast for every
     * parsed action except "message".
     */
    private String notificationData;
    PowerManager.WakeLock wl;
    KeyguardManager km;
    KeyguardManager.KeyguardLock kl;
    PowerManager pm;
    PowerManager.WakeLock screenLock;
    /**
     * Read only when clickAction is "message". It is matched case-insensitively to pick the "from"
     * extra and the booking broadcast to send.
     */
    private String subTarget;
    private String bookingId;
    private String message;
    /**
     * JSON payload forwarded in the broadcasts and target intents, either as "result" or as a
     * rental-data extra.
     */
    private String result;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent);
        // Taps outside the window do not finish the activity. With the non-cancelable dialog and
        // the empty onBackPressed, the user must use a dialog button.
        this.setFinishOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so each return here acquires the wake lock again (onPause
        // releases it), reads the extras again and shows a new dialog.
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("INFO");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it lit a little longer after onPause releases it.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "INFO");
        // Acquired with no timeout, so the lock is held until onPause.
        wl.acquire();

        // show this window above the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // A new dialog is built on each resume, bound to this activity.
        final Dialog dialog = new Dialog(TransparentActivity.this);


        // Each extra is read from the launching intent, and a missing extra gives null.
        clickAction = getIntent().getStringExtra("clickAction");
        result = getIntent().getStringExtra("result");
        notificationData = getIntent().getStringExtra("notificationData");
        subTarget = getIntent().getStringExtra("subTarget");
        bookingId = getIntent().getStringExtra("booking_id");
        message = getIntent().getStringExtra("message");
        Log.e("HashMapTest", "" + result);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_of_transparent_dialog);
        // Not cancelable, so Back and outside taps leave the dialog open.
        dialog.setCancelable(false);

        // Copies the dialog's current window attributes and overrides only size and gravity. The
        // dialog then spans the screen width, wraps its content height and sits centered.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        Button btnDialogAction = dialog.findViewById(R.id.dialog_action);
        Button btnDismiss = dialog.findViewById(R.id.dialog_dismiss);

        final TextView txtMessage = dialog.findViewById(R.id.dialog_message);
        // Concatenating with an empty string turns a missing message into the text "null" instead
        // of passing null.
        txtMessage.setText("" + message);


        btnDialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null intent, from bad JSON or a clickAction that matches no case, starts
                // nothing. The dialog still closes and the activity still finishes.
                Intent intent = selectTarget();
                if (intent != null) {
                    // With CLEAR_TOP, if the target is already in the task, the activities above
                    // it are cleared and it comes to the front instead of a second copy being
                    // stacked.
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                dialog.dismiss();
                TransparentActivity.this.finish();
            }
        });

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                TransparentActivity.this.finish();
            }
        });



        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing a wake lock that is not held throws, so the release is guarded.
        if (wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * Returns the Intent for the action button and sends the local broadcasts that go with it. It
     * returns null when result is not a JSON object or clickAction matches no case. Example:
     * "my_rentals_detail" sends "new_notification", then "new_booking" with result as
     * "my_rental_data", and returns a MyRentalActivity intent carrying result and booking_id.
     */
    private Intent selectTarget() {
        Intent intent = null;
        try {
            // the payload must be valid JSON before any target is chosen; a missing one reads
            // as "null", which is not a JSON object either
            new JSONObject("" + result);
            // Every parsed action except "message" announces the raw notification data first. This
            // includes unknown actions, which then return null.
            if (!clickAction.equals("message")) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new_notification").putExtra("notification_data", notificationData));
            }
            switch (clickAction) {
                case "user_profile":
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("profile_pic").putExtra("notification_id", android.R.attr.id).putExtra("message", "notification_related_license").putExtra("result", result));
                    intent = new Intent(this, ActivityUserProfile.class);
                    // Sets the shared static flag in Constants. The four detail and list cases set
                    // it, and "message" leaves it unchanged.
                    Constants.ISNOTIFICATION_ADDED = true;
                    break;

                case "my_rentals_detail":
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new_booking").putExtra("notification_id", android.R.attr.id).putExtra("message", "notification_of_my_booking").putExtra("my_rental_data", result));
                    intent = new Intent(this, MyRentalActivity.class).putExtra("result", result).putExtra("booking_id", bookingId);
                    Constants.ISNOTIFICATION_ADDED = true;
                    break;

                case "my_car_rentals_detail":
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new_car_booking").putExtra("notification_id", android.R.attr.id).putExtra("message", "notification_of_my_car_booking").putExtra("my_car_rental_data", result));
                    intent = new Intent(this, MyCarRentalActivity.class).putExtra("from", "mycar").putExtra("result", result);
                    Constants.ISNOTIFICATION_ADDED = true;
                    break;

                case "my_car_list":
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new_car_added").putExtra("notification_id", android.R.attr.id).putExtra("my_car_detail", result).putExtra("message", "car_status"));
                    // Opens MainActivity on the car tab by passing that tab's view id as the
                    // position extra.
                    intent = new Intent(this, MainActivity.class).putExtra("fragment_position", R.id.rl_tab_car);
                    Constants.ISNOTIFICATION_ADDED = true;
                    break;
                case "message":
                    // from stays null unless the sub-target is a car rental, so MessageActivity
                    // receives "mycar" only in that case.
                    String from = null;
                    if (subTarget.equalsIgnoreCase("my_car_rentals_detail")) {
                        from = "mycar";
                    }
                    intent = new Intent(this, MessageActivity.class).putExtra("sub_target", subTarget).putExtra("result", result).putExtra("from", from);

                    // Repeats the booking broadcast of the matching detail case so that screen
                    // refreshes too. Other sub-targets send no broadcast.
                    if (subTarget.equalsIgnoreCase("my_car_rentals_detail")) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new_car_booking").putExtra("notification_id", android.R.attr.id).putExtra("message", "notification_of_my_car_booking").putExtra("my_car_rental_data", result));
                    }
                    if (subTarget.equalsIgnoreCase("my_rentals_detail")) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new_booking").putExtra("notification_id", android.R.attr.id).putExtra("message", "notification_of_my_booking").putExtra("my_rental_data", result));
                    }

                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return intent;
    }

    @Override
    public void onBackPressed() {

    }
}
