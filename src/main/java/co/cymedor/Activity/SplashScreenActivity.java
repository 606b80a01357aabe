/*
 * Splash screen that checks three runtime permissions, then after a three-second delay either
 * shows a language picker or applies the saved language and moves on. Control runs from
 * askPermissions, through the permission prompt and onRequestPermissionsResult, and where
 * something is denied through a dialog and possibly the system settings page and onActivityResult,
 * into startSplashTask. Picking a language applies and stores it through the application object
 * and SessionManager, then opens MainActivity after a short timer. A data URI on the launching
 * intent sends the user to NewPasswordActivity instead, passing the URI's last path segment as the
 * token.
 */
package co.cymedor.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;

public class SplashScreenActivity extends AppCompatActivity implements View.OnClickListener {

    Activity mActivity;
    private LinearLayout llLanguageList, llLanguage;
    private TextView tvEnglish, tvThai, tvMoreLanguage, tvChinese, tvCambodian, tvBurmese, tvMalaysian, tvLao,
            tvIndonesian, tvRussian, tvCancel, tvPoweredBy;
    /**
     * Reused for every slide; each show or hide loads a fresh animation into this field.
     */
    private Animation animation;
    /**
     * Created in init; it carries the delayed splash task, so onDestroy and the task itself can
     * clear it.
     */
    private Handler mHandler;
    /**
     * Filled from SessionManager when the delayed task runs; the picker is shown only when this
     * comes back empty.
     */
    private String language;
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        mActivity = SplashScreenActivity.this;


        // init must come before the listeners because it looks up every view they are set on, and
        // before askPermissions because startSplashTask needs mHandler and sessionManager.
        init();

        tvEnglish.setOnClickListener(this);
        tvThai.setOnClickListener(this);
        tvChinese.setOnClickListener(this);
        tvCambodian.setOnClickListener(this);
        tvBurmese.setOnClickListener(this);
        tvIndonesian.setOnClickListener(this);
        tvLao.setOnClickListener(this);
        tvRussian.setOnClickListener(this);
        tvMalaysian.setOnClickListener(this);
        tvMoreLanguage.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        askPermissions();
    }

    private void askPermissions() {
        int phoneResult = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
        int storageResult = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationResult = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);

        // Only the permissions still denied are requested. For example, if only location is
        // denied, the array holds ACCESS_FINE_LOCATION alone. If all three are granted, the splash
        // task starts at once with no prompt.
        List<String> listPermissionNeeded = new ArrayList<>();

        if (phoneResult == PackageManager.PERMISSION_DENIED)
            listPermissionNeeded.add(Manifest.permission.READ_PHONE_STATE);
        if (storageResult == PackageManager.PERMISSION_DENIED)
            listPermissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (locationResult == PackageManager.PERMISSION_DENIED)
            listPermissionNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // Request code 1002 is the value onRequestPermissionsResult checks for.
        if (!listPermissionNeeded.isEmpty())
            ActivityCompat.requestPermissions(mActivity,
                    listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), 1002);
        else
            startSplashTask();
    }

    private void init() {
        llLanguage = findViewById(R.id.ll_language);
        llLanguageList = findViewById(R.id.ll_langugeList);
        tvEnglish = findViewById(R.id.tv_english);
        tvCancel = findViewById(R.id.tv_cancel);
        tvThai = findViewById(R.id.tv_thai);
        tvChinese = findViewById(R.id.tv_chinese);
        tvCambodian = findViewById(R.id.tv_cambodian);
        tvBurmese = findViewById(R.id.tv_burmese);
        tvIndonesian = findViewById(R.id.tv_indonesian);
        tvLao = findViewById(R.id.tv_lao);
        tvRussian = findViewById(R.id.tv_russian);
        tvMalaysian = findViewById(R.id.tv_malaysian);
        tvMoreLanguage = findViewById(R.id.tv_moreLanguages);
        tvPoweredBy = findViewById(R.id.tv_powered_by);

        // The font loaded from assets is applied only to the powered-by label.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Bradley_Hand_ITC_TT_Bold.ttf");
        tvPoweredBy.setTypeface(font);

        mHandler = new Handler();

        sessionManager = new SessionManager(mActivity);
    }

    /**
     * Posts one task to mHandler that runs 3000 ms later; onDestroy removes it if the screen
     * closes first.
     */
    private void startSplashTask() {
        mHandler.postDelayed(
                new Runnable() {
                    public void run() {
                        // The language is read when the task runs, after any permission dialogs,
                        // rather than at creation.
                        language = sessionManager.getLanguage();

                        // With no stored language the picker slides in and the screen stays open;
                        // the user's tap later goes through chooseLanguage.
                        if (language.equals("")) {
                            animation = AnimationUtils.loadAnimation(mActivity,
                                    R.anim.slide_up);
                            llLanguage.startAnimation(animation);
                            llLanguage.setVisibility(View.VISIBLE);

                        } else {
                            // The stored language is applied before the next screen starts, so
                            // that screen opens in it.
                            CymeDorApplication.getInstance().setApplicationLanguage(SplashScreenActivity.this, language);
                            Uri data = getIntent().getData();

                            // A launching URI whose last path segment is "abc" starts
                            // NewPasswordActivity with access_token "abc"; the return skips the
                            // MainActivity launch below.
                            if (data != null) {
                                String token = data.getLastPathSegment();
                                startActivity(new Intent(mActivity, NewPasswordActivity.class).putExtra("access_token", token));
                                finish();
                                return;
                            }

                            startActivity(new Intent(mActivity, MainActivity.class));
                            finish();
                        }
                        // Clears whatever is still queued on the handler once the task has run.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A splash left during its delay opens nothing.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The map is pre-filled as granted, so permissions that askPermissions skipped because
        // they were already granted still read as granted. Only the returned entries overwrite
        // their values. This also keeps the unboxing in the reads below from hitting a null.
        if (requestCode == 1002) {
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);


            // Example: only location was asked for and the user granted it, so all three values
            // read GRANTED and the first branch starts the splash task.
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            int phoneResult = perms.get(Manifest.permission.READ_PHONE_STATE);
            int storageResult = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int locationResult = perms.get(Manifest.permission.ACCESS_FINE_LOCATION);

            // The branches match the exact combination of the three results. All granted
            // continues. A single denial gets a dialog naming that permission, and all three
            // denied gets the all-denied text. Any two denied falls to the final branch, whose
            // message is empty.
            if (phoneResult == PackageManager.PERMISSION_GRANTED
                    && storageResult == PackageManager.PERMISSION_GRANTED
                    && locationResult == PackageManager.PERMISSION_GRANTED) {
                startSplashTask();
            } else if (phoneResult == PackageManager.PERMISSION_GRANTED
                    && storageResult == PackageManager.PERMISSION_GRANTED
                    && locationResult == PackageManager.PERMISSION_DENIED) {
                String title = getString(R.string.location_permission_denied);
                String message = getString(R.string.app_not_get_location_and_show_cursors_in_map);
                showAlertDialog(title, message);
            } else if (phoneResult == PackageManager.PERMISSION_GRANTED
                    && storageResult == PackageManager.PERMISSION_DENIED
                    && locationResult == PackageManager.PERMISSION_GRANTED) {
                String title = getString(R.string.storage_permission_denied);
                String message = getString(R.string.app_not_able_upload_photo_and_change_profile_pic);
                showAlertDialog(title, message);
            } else if (phoneResult == PackageManager.PERMISSION_DENIED
                    && storageResult == PackageManager.PERMISSION_GRANTED
                    && locationResult == PackageManager.PERMISSION_GRANTED) {
                String title = getString(R.string.phone_permission_denied);
                String message = getString(R.string.app_not_get_mobile_number);
                showAlertDialog(title, message);
            } else if (phoneResult == PackageManager.PERMISSION_DENIED
                    && storageResult == PackageManager.PERMISSION_DENIED
                    && locationResult == PackageManager.PERMISSION_DENIED) {
                String title = getString(R.string.all_permission_denied);
                String message = getString(R.string.app_not_get_any_features);
                showAlertDialog(title, message);
            } else if (phoneResult == PackageManager.PERMISSION_DENIED
                    && storageResult == PackageManager.PERMISSION_DENIED
                    && locationResult == PackageManager.PERMISSION_DENIED) {
                String title = getString(R.string.all_permission_denied);
                String message = getString(R.string.app_not_get_any_features);
                showAlertDialog(title, message);
            } else {
                String title = getString(R.string.some_permissions_denied);
                String message = "";
                showAlertDialog(title, message);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose a button, and
     * either button leads on toward the splash task.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // OK opens this app's system settings page with request code 100; the return lands in
        // onActivityResult.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 100);
            }
        });
        // Cancel goes on with the splash without the missing permissions.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSplashTask();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult: " + resultCode);
        Log.i(TAG, "onActivityResult: -1");
        // The splash task runs on any return, whatever the request or result code, so the flow
        // continues even if nothing was changed in settings.
        startSplashTask();
    }

    @Override
    public void onClick(View v) {
        // Each language entry passes its own language code to chooseLanguage. The two list-control
        // entries only slide the extended list in or out and swap the highlight between "more
        // languages" and English.
        switch (v.getId()) {
            case R.id.tv_english:
                chooseLanguage(tvEnglish, tvThai, "en");
                break;
            case R.id.tv_thai:
                chooseLanguage(tvThai, tvEnglish, "th");
                break;
            case R.id.tv_chinese:
                chooseLanguage(tvThai, tvEnglish, "zh");
                break;
            case R.id.tv_cambodian:
                chooseLanguage(tvThai, tvEnglish, "km");
                break;
            case R.id.tv_burmese:
                chooseLanguage(tvThai, tvEnglish, "my");
                break;
            case R.id.tv_indonesian:
                chooseLanguage(tvThai, tvEnglish, "in");
                break;
            case R.id.tv_lao:
                chooseLanguage(tvThai, tvEnglish, "lo");
                break;
            case R.id.tv_russian:
                chooseLanguage(tvThai, tvEnglish, "ru");
                break;
            case R.id.tv_malaysian:
                chooseLanguage(tvThai, tvEnglish, "ms");
                break;
            case R.id.tv_moreLanguages:
                animation = AnimationUtils.loadAnimation(mActivity,
                        R.anim.slide_up);
                llLanguageList.startAnimation(animation);

                llLanguageList.setVisibility(View.VISIBLE);
                tvMoreLanguage.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tvEnglish.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            case R.id.tv_cancel:
                animation = AnimationUtils.loadAnimation(mActivity,
                        R.anim.slide_down);
                llLanguageList.startAnimation(animation);

                llLanguageList.setVisibility(View.GONE);
                tvEnglish.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tvMoreLanguage.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
        }
    }

    /**
     * Highlights v1, clears v2 to white, and hides both language panels. It then applies the code
     * to the application and saves it through SessionManager, so the next launch's startSplashTask
     * finds a stored language and skips the picker.
     */
    private void chooseLanguage(View v1, View v2, String language) {
        v1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        v2.setBackgroundColor(getResources().getColor(android.R.color.white));
        llLanguage.setVisibility(View.INVISIBLE);
        llLanguageList.setVisibility(View.INVISIBLE);
        animation = AnimationUtils.loadAnimation(mActivity,
                R.anim.slide_down);
        llLanguage.startAnimation(animation);

        // setting language
        CymeDorApplication.getInstance().setApplicationLanguage(this, language);
        sessionManager.setLanguage(language);


        // The timer emits once after 100 ms, so onNext opens MainActivity and finishes this screen
        // exactly once; onCompleted and onError do nothing.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        startActivity(new Intent(mActivity, MainActivity.class));
                        finish();
                    }
                });
    }
}
