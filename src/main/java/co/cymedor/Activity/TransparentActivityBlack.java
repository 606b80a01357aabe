/*
 * Wakes the device, disables the keyguard and shows a centered dialog titled "Message" with the
 * intent's "message" text, on a screen with black system bars. All setup runs once in onCreate.
 * The wake lock and keyguard lock taken there are held for the activity's whole life and handed
 * back in onDestroy. The dismiss button closes the dialog and finishes the activity, while the
 * action button only closes the dialog. Back is ignored.
 */
package co.cymedor.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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

import co.cymedor.R;

public class TransparentActivityBlack extends AppCompatActivity {

    String reservationId, reservationType, newReservation;
    PowerManager.WakeLock wl;
    KeyguardManager km;
    KeyguardManager.KeyguardLock kl;
    PowerManager pm;
    PowerManager.WakeLock screenLock;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent_black);

        // setStatusBarColor and setNavigationBarColor exist from API 21, so older devices keep the
        // theme's bar colors.
        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().setStatusBarColor(Color.BLACK);
            this.getWindow().setNavigationBarColor(Color.BLACK);
        }
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("INFO");
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "INFO");
        // Released only in onDestroy and not in onPause, so the screen stays on while the activity
        // is paused too.
        wl.acquire();
        // Disables the keyguard while this screen lives, in addition to showing the window over
        // it. onDestroy re-enables it and releases the wake lock.
        kl.disableKeyguard();
        // show this window above the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        final Dialog dialog = new Dialog(TransparentActivityBlack.this);
        String new_status = getIntent().getStringExtra("message");
        Log.e("new-res 2", "Rev type- " + "  " + reservationType);

        // Only the exact status "reservationcancelled" is replaced with fixed text. Other values
        // are shown as they are, and a null extra leaves the message view empty.
        if (new_status != null) {
            if (new_status.equals("reservationcancelled")) {
                new_status = "Test Transparent black activity";
            }
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_of_transparent_dialog);
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        Button btnDialogAction = dialog.findViewById(R.id.dialog_action);
        Button btnDismiss = dialog.findViewById(R.id.dialog_dismiss);
        TextView txtTitle = dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = dialog.findViewById(R.id.dialog_message);
        // The title is fixed, and only the message line depends on the intent.
        txtTitle.setText("Message");
        txtMessage.setText(new_status);

        btnDialogAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only the dialog. The activity, with its wake lock and disabled keyguard,
                // stays until something else finishes it.
                dialog.dismiss();
            }
        });

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                TransparentActivityBlack.this.finish();
            }
        });


        dialog.show();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate took before the superclass teardown: the keyguard is re-enabled and
        // the wake lock is released if still held, since releasing an unheld lock throws.
        kl.reenableKeyguard();
        if (wl.isHeld()) {
            wl.release();
        }
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed() {

    }
}
