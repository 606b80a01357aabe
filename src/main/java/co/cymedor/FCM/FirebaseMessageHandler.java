/*
 * Receives Firebase data messages and turns each one into a system notification. Tapping the
 * notification opens a screen chosen from the payload's mobile_target, and local broadcasts are
 * also sent so that open screens can refresh. onMessageReceived drops every message while the
 * application's showNotification flag is false. Otherwise it checks whether this app's task is on
 * top and in the foreground. If so, it posts the notification plus a TransparentActivity launch to
 * the main thread; if not, it defers to createNotification. showNotification asks selectTarget for
 * the tap intent, and selectTarget also sends the broadcasts and sets
 * Constants.ISNOTIFICATION_ADDED, so every shown notification carries those side effects.
 */
package co.cymedor.FCM;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.Activity.ActivityUserProfile;
import co.cymedor.Activity.MainActivity;
import co.cymedor.Activity.MessageActivity;
import co.cymedor.Activity.MyCarRentalActivity;
import co.cymedor.Activity.MyRentalActivity;
import co.cymedor.Activity.TransparentActivity;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles FCM data messages. If this app is on screen, it posts a notification and also opens
 * TransparentActivity with the payload; otherwise createNotification decides.
 */
public class FirebaseMessageHandler extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessageHandler.class.getSimpleName();
    /**
     * Set from the application context on each message; the context must be a CymeDorApplication
     * or the cast throws ClassCastException.
     */
    private CymeDorApplication app;
    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    /**
     * Holds the top activity of the top task for the message being handled, and is reset to null
     * first so that a value left from an earlier message is never used.
     */
    private ComponentName componentInfo;

    /**
     * The messaging service calls this on a worker thread, which is why the notification and
     * activity launch on the foreground path are posted to the main looper.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.i(TAG, "From:firebase " + remoteMessage.getFrom());
        // The JSON copy of the data map feeds only the debug log; a JSONException is printed and
        // handling continues with the raw map.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(remoteMessage.getData());
            Log.d(TAG, "onMessageReceived:data: " + jsonObject.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        app = (CymeDorApplication) getApplicationContext();

        Log.d(TAG, "onMessageReceived:showNotification "+app.showNotification);
        // When the application flag is false the message is ignored entirely: no notification, no
        // local broadcast and no activity start.
        if (app.showNotification) {
            String id = remoteMessage.getData().get("id");
            // The payload must carry a numeric id, since Integer.parseInt throws
            // NumberFormatException for a missing or non-numeric value before anything is shown.
            final int notification_id = Integer.parseInt(id);
            final String message = remoteMessage.getData().get("message");


//            Check current running activity on mobile screen.
            ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            // Only the topmost task is requested; entry 0 is taken as what is on screen. The list
            // is empty when the app has no task, e.g. when this message started its process.
            List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
            componentInfo = null;
            if (!taskList.isEmpty()) {
                Log.d("current task :", "CURRENT Activity ::"
                        + taskList.get(0).topActivity.getClass().getSimpleName());

                componentInfo = taskList.get(0).topActivity;
                Log.i("Package name:", componentInfo.getPackageName());
            }
            // From Lollipop on, the list holds only this app's own tasks, also while the app is in
            // the background, so the importance of its process tells whether it is on screen.
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

//                if our app is at front, show the notification and open the transparent activity.
            if (componentInfo != null && componentInfo.getPackageName().contains("co.cymedor")
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // Both checks must pass: the package test confirms the top activity belongs to
                // this app, and the importance test confirms the process is really in the
                // foreground.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // These keys are read inside the runnable on the main thread; a key absent
                        // from the payload is passed on as a null extra.
                        String mobile_target = remoteMessage.getData().get("mobile_target");
                        String result = remoteMessage.getData().get("result");
                        String notification = remoteMessage.getData().get("notification");
                        String subTarget = remoteMessage.getData().get("mobile_sub_target");
                        String targetId = remoteMessage.getData().get("mobile_target_id");
                        // showNotification also sends selectTarget's local broadcasts, so
                        // on-screen listeners receive the payload in addition to
                        // TransparentActivity.
                        showNotification(remoteMessage);
                        Intent intent = new Intent(getApplicationContext(), TransparentActivity.class)
                                .putExtra("clickAction", mobile_target)
                                .putExtra("notificationData", notification)
                                .putExtra("subTarget", subTarget)
                                .putExtra("booking_id", targetId)
                                .putExtra("message", message)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                .putExtra("result", result);
                        // A service has no activity task of its own, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });


            } else {
                // Reached when the app has no task, another package is on top, or the process is
                // not in the foreground.
                createNotification(remoteMessage);
            }


        }

    }

    /**
     * Both branches post the notification, but only with the screen off is TransparentActivity
     * also started; isScreenOn reports whether the display is interactive.
     */
    private void createNotification(RemoteMessage remoteMessage) {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager.isScreenOn()) {
            //when screen is on
            showNotification(remoteMessage);

        } else {
            //when screen is off
            showNotification(remoteMessage);
            Intent intent = new Intent(getApplicationContext(), TransparentActivity.class);
            // CLEAR_TASK together with NEW_TASK makes TransparentActivity the only activity in its
            // task, and NO_HISTORY drops it once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The same extras as on the foreground path.
            Map<String, String> data = remoteMessage.getData();
            intent.putExtra("clickAction", data.get("mobile_target"))
                    .putExtra("notificationData", data.get("notification"))
                    .putExtra("subTarget", data.get("mobile_sub_target"))
                    .putExtra("booking_id", data.get("mobile_target_id"))
                    .putExtra("message", data.get("message"))
                    .putExtra("result", data.get("result"));
            startActivity(intent);

        }
    }

    //    this method is used to start related activity.
    private Intent selectTarget(Map<String, String> data) {
        // Returns the intent a notification tap should launch, or null for an unknown target. For
        // example, "my_car_list" becomes target 3, broadcasts new_car_added with result, and
        // returns MainActivity opened on R.id.rl_tab_car.
        String mobile_target = data.get("mobile_target");
        String result = data.get("result");
        String message = "";
        //  0 user_profile,1 my_rentals_detail,2 my_car_rentals_detail,3 my_car_list ,4 message
        if (!mobile_target.equals("message")) {
            // Every target except message first sends new_notification with the raw notification
            // string; mobile_target must be non-null, or equals throws NullPointerException.
            String notification = data.get("notification");
            LocalBroadcastManager.getInstance(FirebaseMessageHandler.this).
                    sendBroadcast(new Intent("new_notification").putExtra("notification_data", notification));
        }

        // Maps the target string to a small code for the second switch; an unrecognised string
        // gives -1, which matches no case and leaves intent null.
        int target;
        switch (mobile_target) {
            case "user_profile":
                target = 0;
                break;
            case "my_rentals_detail":
                target = 1;
                break;
            case "my_car_rentals_detail":
                target = 2;
                break;
            case "my_car_list":
                target = 3;
                break;
            case "message":
                target = 4;
                break;
            default:
                target = -1;
                break;
        }
        Intent intent = null;
        switch (target) {
            case 0:
                message = "notification_related_license";
                LocalBroadcastManager.getInstance(FirebaseMessageHandler.this).sendBroadcast(
                        new Intent("profile_pic").putExtra("notification_id", android.R.attr.id)
                                .putExtra("message", message).putExtra("result", result));
                intent = new Intent(FirebaseMessageHandler.this, ActivityUserProfile.class);
                // The global flag is set for targets 0 to 3 but not for message targets.
                Constants.ISNOTIFICATION_ADDED = true;
                break;

            case 1:
                // The booking id is sent under both booking_id and for, next to the raw result
                // string.
                String bookingId = data.get("mobile_target_id");
                message = "notification_of_my_booking";
                LocalBroadcastManager.getInstance(FirebaseMessageHandler.this).sendBroadcast(
                        new Intent("new_booking").putExtra("notification_id", android.R.attr.id)
                                .putExtra("message", message).putExtra("my_rental_data", result)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                intent = new Intent(FirebaseMessageHandler.this, MyRentalActivity.class)
                        .putExtra("result", result)
                        .putExtra("booking_id", bookingId).putExtra("for", bookingId);
                Constants.ISNOTIFICATION_ADDED = true;
                break;
            case 2://my_car_rentals

                // The result string goes out twice: as my_car_rental_data in the broadcast and as
                // result on the intent, which also carries from set to mycar.
                message = "notification_of_my_car_booking";
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("new_car_booking").putExtra("notification_id", android.R.attr.id)
                                .putExtra("message", message).putExtra("my_car_rental_data", result));
                intent = new Intent(FirebaseMessageHandler.this,
                        MyCarRentalActivity.class)
                        .putExtra("from", "mycar").putExtra("result", result)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Constants.ISNOTIFICATION_ADDED = true;
                break;
            case 3:
                message = "car_status";
                LocalBroadcastManager.getInstance(FirebaseMessageHandler.this).sendBroadcast(
                        new Intent("new_car_added").putExtra("notification_id", android.R.attr.id)
                                .putExtra("my_car_detail", result)
                                .putExtra("message", message));
                // MainActivity receives the tab's view id as fragment_position, so the car tab is
                // chosen by resource id rather than by index.
                intent = new Intent(FirebaseMessageHandler.this,
                        MainActivity.class).putExtra("fragment_position", R.id.rl_tab_car)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Constants.ISNOTIFICATION_ADDED = true;
                break;
            case 4:
                String from = null;
                // Message targets need mobile_sub_target, because a null value makes
                // equalsIgnoreCase throw. Only my_car_rentals_detail sets from to mycar. The
                // sub-target also picks which booking broadcast, if any, is sent, using the same
                // action and extras as targets 1 and 2.
                String subTarget = data.get("mobile_sub_target");
                if (subTarget.equalsIgnoreCase("my_car_rentals_detail")) {
                    from = "mycar";
                }
                intent = new Intent(FirebaseMessageHandler.this, MessageActivity.class)
                        .putExtra("sub_target", subTarget)
                        .putExtra("result", result)
                        .putExtra("from", from);
                if (subTarget.equalsIgnoreCase("my_car_rentals_detail")) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                            new Intent("new_car_booking").putExtra("notification_id", android.R.attr.id)
                                    .putExtra("message", "notification_of_my_car_booking")
                                    .putExtra("my_car_rental_data", result));
                }
                if (subTarget.equalsIgnoreCase("my_rentals_detail")) {
                    LocalBroadcastManager.getInstance(FirebaseMessageHandler.this).sendBroadcast(
                            new Intent("new_booking").putExtra("notification_id", android.R.attr.id)
                                    .putExtra("message", "notification_of_my_booking")
                                    .putExtra("my_rental_data", result).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
        }

        return intent;
    }

    /*build the notification that opens the related activity*/
    private void showNotification(RemoteMessage message) {
        Random random = new Random();
        random.nextInt(15);
        String pushMessage = message.getData().get("message");
        Intent intent;

         /* choose the activity to open for this notification*/
        intent = selectTarget(message.getData());
        // An unknown target has no screen of its own, so its notification opens the app.
        if (intent == null) {
            intent = new Intent(this, MainActivity.class);
        }

        // NEW_TASK is needed when launching from a service context, and CLEAR_TOP brings an
        // existing instance of the target activity forward instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The decoded logo is attached as the large icon only below Lollipop.
        Bitmap largeIcon = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.logo);

        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel mChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; creating a channel again with the same id
            // keeps any settings the user has already changed.
            mChannel = new NotificationChannel(getResources().getString(R.string.default_notification_channel), "FNCL", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{
                    100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Bitmap picture = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PendingIntent matching ignores extras, so the message's own numeric id is the request
        // code: notifications for the same activity then keep their own extras. FLAG_ONE_SHOT
        // lets it be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(message.getData().get("id")) /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's channel id must match the one created above for the notification to use
        // those channel settings on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getResources().getString(R.string.default_notification_channel));

        // Both branches set the logo as the small icon, but the later setSmallIcon call replaces
        // it, so ic_notification is the icon finally shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.logo);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.logo);
            notificationBuilder.setLargeIcon(largeIcon);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        }
        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setContentText(pushMessage);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        // Priority and sound govern presentation below Android O; from O on, the channel's high
        // importance decides how the notification appears.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A random id means each notification is posted on its own rather than replacing an
        // earlier one with the same id.
        notificationManager.notify(new Random().nextInt() /* ID of notification */, notificationBuilder.build());
    }
}
