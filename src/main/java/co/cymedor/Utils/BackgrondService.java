/*
 * Keeps the app running as a foreground service with an ongoing notification and holds a partial
 * wake lock until the service is destroyed. Each start rebuilds and reposts the notification,
 * while the wake lock is acquired on the first start only.
 */
package co.cymedor.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import co.cymedor.Activity.MainActivity;
import co.cymedor.R;

public class BackgrondService extends Service {
    // Binder given to clients
    IBinder mBinder;

    boolean mAllowRebind;
    PowerManager.WakeLock wakeLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager mgr = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
            // A partial wake lock keeps the CPU running with the screen off. One lock is held from
            // the first start until onDestroy releases it.
            wakeLock.acquire();
        }

        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
        // A fixed id means each start replaces the same notification rather than adding another.
        int NOTIFICATION_ID = 2353453;


        //Here we are starting a foreground service with a Notification
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_notification);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentIntent)
                .setOngoing(true);
        // From Oreo a notification is refused without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("BackgrondService", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("BackgrondService");
        }
        startForeground(NOTIFICATION_ID, builder.build());

        System.out.println("Service Running .......");
        // START_STICKY asks the system to restart the service after it is killed; onStartCommand
        // then runs again, possibly with a null intent, which this method does not read.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When this returns true, the system calls onRebind for clients that bind later.
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onDestroy() {
        // Releasing a wake lock that is no longer held throws, so isHeld is checked first.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    int mStartMode;


}
