/*
 * Collects a user's personal and driving-licence details, along with photos of the licence front
 * and back, and uploads them as one multipart request. onClick routes each tap on the form. Date
 * taps open pickers whose shared listener stores epoch-second values. Country taps start
 * ActivityCountry and read its reply in onActivityResult. A photo tap first records which side is
 * being captured, then opens a camera or gallery chooser. The result is rotated, compressed by
 * storeImage and shown in place. Next runs sendDataToBackEnd, which checks every field, uploads
 * and then opens the calendar or the verification screen.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.R;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.FileUtils;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as both the click listener for the form rows and the touch listener for the text
 * fields, so one switch on the view id handles each interaction.
 */
public class ActivityVerifyLicense extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle, tvCancel, tvNext, tvBirthDate, tvFirstLicenseDate, tvExpiryDate;
    private RelativeLayout rlMale, rlFemale, licenseFront, licenseBack, rlForeignLicense, rlPassport, rlSelectCountryLicense, rlSelectCountryPassport;
    private TextView tvLicenseCountryName, tvPassportCountryName;
    private EditText etFirstName, etLastName, etOccupation, etLicenseNumber, etPassportNumber;
    private LinearLayout llCountry;
    private ImageView ivThaiLicense, ivMale, ivFemale, ivLicenseFront, ivLicenseBack;
    /**
     * 0 means a foreign licence, where the passport block and country row are shown and required;
     * 1 means a Thai licence, where they are hidden. The value is sent as is_thai_licence.
     */
    private int thaiLicense = 0;
    /**
     * Each image path stays empty until storeImage saves that side, and the empty string is what
     * sendDataToBackEnd tests for. gender holds "", "Male" or "Female" and is sent as sex.
     */
    private String frontImageUrl = "", backImageUrl = "", gender = "";
    private Activity mActivity;
    private SessionManager sessionManager;
    /**
     * Request codes that onActivityResult uses to tell the two country pickers, the camera and the
     * gallery apart.
     */
    private static final int COUNTRY = 100, PASSPORT = 101, CAMERA = 103, GALLERY = 104;
    /**
     * fileName is set to "front.jpg" or "back.jpg" before the chooser opens and decides, inside
     * storeImage, which preview and path field the new photo fills. The country ids come back from
     * ActivityCountry, and vehicleId and purpose come from the launching intent.
     */
    private String fileName, licenseCountryId, passportCountryId,vehicleId,purpose;
    /**
     * Holds the MediaStore entry created for the camera to write into, because the camera result
     * carries no image data and onActivityResult reads the photo back through this URI.
     */
    private Uri imageUri;
    /**
     * Routing flags for the shared date listener. Opening a picker sets its own flag and clears
     * the other two, so only the flag of the field being edited is true when a date is set, even
     * after an earlier picker was cancelled.
     */
    private boolean birthDate, licenseExpiryDate, licenseStartDate;
    /**
     * Dates as whole seconds since the epoch, with 0 meaning not chosen yet. Validation and the
     * upload both rely on that 0.
     */
    private int birthDateValue, licenseExpiryValue, licenseStartValue;
    /**
     * Shared by all three pickers and the listener. calendar.set keeps the time-of-day fields, so
     * stored values include the clock time at which the picker was opened.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Set only after a successful upload, so later taps on Next send nothing.
     */
    private boolean isVerified=false;
    private static final String TAG = ActivityVerifyLicense.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_license);
        mActivity = this;
        // init must run first because it creates the SessionManager that is read just below.
        init();
        licenseExpiryDate=false;
        licenseStartDate=false;
        birthDate=false;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.verify_license));
        tvCancel.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvBirthDate.setOnClickListener(this);
        rlMale.setOnClickListener(this);
        rlFemale.setOnClickListener(this);
        rlForeignLicense.setOnClickListener(this);
        rlSelectCountryLicense.setOnClickListener(this);
        rlSelectCountryPassport.setOnClickListener(this);
        tvFirstLicenseDate.setOnClickListener(this);
        tvExpiryDate.setOnClickListener(this);
        licenseFront.setOnClickListener(this);
        licenseBack.setOnClickListener(this);
        etOccupation.setOnTouchListener(this);
        etFirstName.setOnTouchListener(this);
        etLastName.setOnTouchListener(this);
        // The name fields are pre-filled from the stored session profile. Their cursors stay
        // hidden until onTouch shows them.
        etFirstName.setText( sessionManager.getUserDetail().get("first_name"));
        etLastName.setText(sessionManager.getUserDetail().get("last_name"));
        etFirstName.setCursorVisible(false);
        etLastName.setCursorVisible(false);
        etOccupation.setCursorVisible(false);

        // Both extras are read again only in the upload callback, to decide where to go after
        // success.
        vehicleId = getIntent().getStringExtra("vehicle_id");
        purpose = getIntent().getStringExtra("type");
    }

    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvCancel = toolbar.findViewById(R.id.tv_cancel);
        tvNext = toolbar.findViewById(R.id.tv_next);
        licenseFront = findViewById(R.id.rl_license_front);
        licenseBack = findViewById(R.id.rl_license_back);
        ivLicenseFront = findViewById(R.id.iv_license_front);
        ivLicenseBack = findViewById(R.id.iv_license_back);
        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        tvBirthDate = findViewById(R.id.tv_birth_date);
        etOccupation = findViewById(R.id.et_occupation);
        rlMale = findViewById(R.id.rl_male);
        rlFemale = findViewById(R.id.rl_female);
        ivMale = findViewById(R.id.iv_male);
        ivFemale = findViewById(R.id.iv_female);
        ivThaiLicense = findViewById(R.id.iv_thai);
        llCountry = findViewById(R.id.ll_country);
        rlForeignLicense = findViewById(R.id.rl_foreign_license);
        rlSelectCountryLicense = findViewById(R.id.rl_select_country_license);
        tvLicenseCountryName = findViewById(R.id.tv_license_country_name);
        tvFirstLicenseDate = findViewById(R.id.tv_first_license_date);
        tvExpiryDate = findViewById(R.id.tv_license_expiry_date);
        etLicenseNumber = findViewById(R.id.et_license_number);
        rlPassport = findViewById(R.id.rl_passport);
        rlSelectCountryPassport = findViewById(R.id.rl_select_country_passport);
        tvPassportCountryName = findViewById(R.id.tv_passport_country_name);
        etPassportNumber = findViewById(R.id.et_passport_number);
        sessionManager = new SessionManager(mActivity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.et_first_name:
                etFirstName.setCursorVisible(true);
                etLastName.setCursorVisible(true);
                etLicenseNumber.setCursorVisible(true);
                System.out.println("licence length>>" + etLicenseNumber.getText().length());
                break;
            case R.id.et_last_name:
                etLastName.setCursorVisible(true);
                etFirstName.setCursorVisible(true);
                etOccupation.setCursorVisible(true);
                break;
            case R.id.et_occupation:
                etOccupation.setCursorVisible(true);
                etFirstName.setCursorVisible(true);
                etLastName.setCursorVisible(true);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_female:
                // The tick on the other option is cleared only if that option was the one chosen.
                // Tapping Female twice just sets the same state again.
                if (gender != null && gender.equalsIgnoreCase("Male"))
                    ivMale.setImageResource(R.drawable.tick_off);
                ivFemale.setImageResource(R.drawable.tick_on);
                gender = "Female";
                break;
            case R.id.rl_foreign_license:
                // Toggles between the two licence kinds. A foreign licence also shows the passport
                // block and country row, which sendDataToBackEnd then requires.
                if (thaiLicense == 1) {
                    thaiLicense = 0;
                    ivThaiLicense.setImageResource(R.drawable.off_btn);
                    rlPassport.setVisibility(View.VISIBLE);
                    llCountry.setVisibility(View.VISIBLE);
                } else {
                    thaiLicense = 1;
                    ivThaiLicense.setImageResource(R.drawable.on);
                    rlPassport.setVisibility(View.GONE);
                    llCountry.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_license_back:
                // fileName must be set before the dialog opens, because the camera or gallery
                // result only reaches storeImage later through onActivityResult.
                fileName = "back.jpg";
                showImageChooserAlertDialog();
                break;
            case R.id.rl_license_front:
                fileName = "front.jpg";
                showImageChooserAlertDialog();
                break;
            case R.id.rl_male:
                if (gender != null && gender.equalsIgnoreCase("Female"))
                    ivFemale.setImageResource(R.drawable.tick_off);
                ivMale.setImageResource(R.drawable.tick_on);
                gender = "Male";
                break;
            case R.id.rl_select_country_license:
                Intent intent = new Intent(mActivity, ActivityCountry.class);
                // Passing the current id lets ActivityCountry know the earlier choice. On the
                // first pick no extra is sent.
                if (licenseCountryId != null)
                    intent.putExtra("id", licenseCountryId);
                startActivityForResult(intent, COUNTRY);
                break;
            case R.id.rl_select_country_passport:
                Intent intent1 = new Intent(mActivity, ActivityCountry.class);
                if (passportCountryId != null)
                    intent1.putExtra("id", passportCountryId);
                startActivityForResult(intent1, PASSPORT);
                break;
            case R.id.tv_birth_date:
                // Unlike the other two pickers, this one does not reset the calendar to now. It
                // opens at whatever date the shared calendar last held, such as a date just chosen
                // in another picker.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(this, pickerListener(), year, month, day).show();
                birthDate = true;
                licenseStartDate = licenseExpiryDate = false;
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_first_license_date:
                licenseStartDate = true;
                birthDate = licenseExpiryDate = false;
                // Resets the shared calendar so the picker opens on today instead of a date left
                // over from an earlier pick.
                calendar.setTimeInMillis(System.currentTimeMillis());
                int year1 = calendar.get(Calendar.YEAR);
                int month1 = calendar.get(Calendar.MONTH);
                int day1 = calendar.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(this, pickerListener(), year1, month1, day1).show();
                break;
            case R.id.tv_license_expiry_date:
                licenseExpiryDate = true;
                birthDate = licenseStartDate = false;
                calendar.setTimeInMillis(System.currentTimeMillis());
                int year2 = calendar.get(Calendar.YEAR);
                int month2 = calendar.get(Calendar.MONTH);
                int day2 = calendar.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(this, pickerListener(), year2, month2, day2).show();
                break;
            case R.id.tv_next:
                // After a successful submission further taps are ignored. During a request, the
                // non-cancelable progress dialog covers the screen.
                if (!isVerified) {
                    sendDataToBackEnd();
                }
                break;

        }
    }

    /**
     * One listener serves all three date fields, and the flags decide which field gets the value.
     * Each branch clears its own flag; a cancelled picker leaves its flag set, which the next
     * opened picker clears.
     */
    private DatePickerDialog.OnDateSetListener pickerListener() {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Month is zero-based, as DatePicker supplies it. The time of day left in the
                // calendar is carried into the value stored below.
                calendar.set(year, month, day);
                if (birthDate) {

                    tvBirthDate.setText(dateFormat.format(calendar.getTime()));
                    tvBirthDate.setTextColor(getResources().getColor(android.R.color.black));
                    // Millis divided by 1000 gives the epoch seconds that are sent as DOB.
                    birthDateValue = (int) (calendar.getTimeInMillis() / 1000);
                    birthDate = false;
                }
                if (licenseStartDate) {
                    licenseStartDate = false;
                    licenseStartValue = (int) (calendar.getTimeInMillis() / 1000);
                    tvFirstLicenseDate.setText(dateFormat.format(calendar.getTime()));
                    tvFirstLicenseDate.setTextColor(getResources().getColor(android.R.color.black));
                    // A new start date later than an existing expiry clears that expiry, so the
                    // pair is never left inverted. An expiry of 0 means none is set and is
                    // skipped.
                    if (licenseExpiryValue != 0 && (licenseStartValue) > licenseExpiryValue) {
                        licenseExpiryValue =  0;
                        tvExpiryDate.setText("");
                        Toast.makeText(mActivity, getString(R.string.check_start_expiry_date), Toast.LENGTH_SHORT).show();
                    }
                }
                if (licenseExpiryDate) {
                    licenseExpiryDate = false;
                    licenseExpiryValue = (int) (calendar.getTimeInMillis() / 1000);
                    // Expiry must be more than 86,400 seconds (one day) after the start. For
                    // example, a start of 1,700,000,000 needs an expiry above 1,700,086,400. With
                    // no start chosen, licenseStartValue is 0 and any later-than-epoch date
                    // passes.
                    if ((licenseExpiryValue) > licenseStartValue+(24*60*60)) {
                        tvExpiryDate.setText(dateFormat.format(calendar.getTime()));
                        tvExpiryDate.setTextColor(getResources().getColor(android.R.color.black));
                    } else {
                        // A rejected expiry is reset to 0 and its field emptied, so validation
                        // reports it as missing.
                        licenseExpiryValue =  0;
                        tvExpiryDate.setText("");
                        Toast.makeText(mActivity, getString(R.string.check_start_expiry_date), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };
    }

    /**
     * Show dialog to select either take photo from camera or gallery.
     */
    public void showImageChooserAlertDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.choose_picture_method).setCancelable(true)
                .setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            // An empty MediaStore row is inserted first, and its URI is handed to
                            // the camera as EXTRA_OUTPUT so the full-size photo is written there.
                            // Any failure, such as no camera app, ends in the toast below.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, CAMERA);
                        } catch (Exception e) {
                            Toast.makeText(mActivity, getString(R.string.error_starting_camera), Toast.LENGTH_SHORT).show();
                        }

                    }
                }).setNegativeButton(R.string.gallery, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // ACTION_PICK on the external images collection returns the chosen item's content
                // URI in the result data.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY);
            }
        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File imageFile;
        switch (requestCode) {
            case COUNTRY:
                if (resultCode == RESULT_OK) {
                    // ActivityCountry replies with "id", which is kept for the upload, and
                    // "title", which is only displayed.
                    licenseCountryId = data.getStringExtra("id");
                    tvLicenseCountryName.setText(data.getStringExtra("title"));
                    tvLicenseCountryName.setTextColor(getResources().getColor(android.R.color.black));
                }
                break;
            case PASSPORT:
                if (resultCode == RESULT_OK) {
                    passportCountryId = data.getStringExtra("id");
                    tvPassportCountryName.setText(data.getStringExtra("title"));
                    tvPassportCountryName.setTextColor(getResources().getColor(android.R.color.black));
                }
                break;
            case CAMERA:
                //Get the Image from ImageUri variable
                try {
                    // The camera result is not checked for RESULT_OK here. The photo is read back
                    // from the MediaStore row created before launch, resolved to a file path so
                    // ExifInterface can read it.
                    String str = getRealPathFromURI(imageUri);
                    ExifInterface exif = new ExifInterface(str);
                    // Cameras often save pixels unrotated and record the orientation in EXIF. The
                    // tag is mapped to the angle needed to show the image upright, with 0 for
                    // normal or missing tags.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    int angle = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        angle = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        angle = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        angle = 270;
                    }
                    Log.i("orientation", "Exif orientation: " + orientation);
                    final BitmapFactory.Options bop = new BitmapFactory.Options();
                    // A full decode, not a bounds-only pass. RGB_565 stores 2 bytes per pixel
                    // instead of 4, which halves the memory for large photos.
                    bop.inJustDecodeBounds = false;
                    /* 1. Decode Image file to Bitmap */
                    bop.inPreferredConfig = Bitmap.Config.RGB_565;
                    bop.inDither = true;
                    try {
                        Bitmap yourSelectedImage = BitmapFactory.decodeFile(str, bop);
                        /* 2. Rotate Bitmap according to the orientation of the image */
                        Matrix matrix = new Matrix();
                        matrix.postRotate(angle);
                        // Copies the bitmap through the rotation matrix, with filtering on. An
                        // angle of 0 gives an upright copy of the same size.
                        Bitmap rotatedImage = Bitmap.createBitmap(yourSelectedImage, 0, 0, yourSelectedImage.getWidth(), yourSelectedImage.getHeight(), matrix, true);
                        imageFile = new File(str);
                        // Integer division gives whole mebibytes of the source file. A 1.9 MiB
                        // file gives 1 and is saved at quality 70, while a 2.5 MiB file gives 2
                        // and is saved at quality 20.
                        long size = imageFile.length() / 1024L / 1024L;
                        Log.e("size33", "" + size);
                        if (size > 1) {
                            storeImage(rotatedImage, fileName, true);
                        } else {
                            storeImage(rotatedImage, fileName, false);
                        }

                    } catch (OutOfMemoryError ee) {
                        //Image is too large to handle, show error message
                        Toast.makeText(mActivity, getString(R.string.out_of_memory), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Failures such as an unreadable path or missing EXIF data are only logged for
                    // the camera case, and the form keeps any earlier photo.
                    e.printStackTrace();
                } catch (OutOfMemoryError o) {
                    Toast.makeText(mActivity, getString(R.string.memory_error_image), Toast.LENGTH_SHORT).show();
                }
                break;
            case GALLERY:
                // Unlike the camera case, a cancelled or failed pick shows the cannot-upload
                // toast.
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        try {
                            Uri selectedImageUri = data.getData();
                            // FileUtils turns the content URI into a file path because
                            // ExifInterface and decodeFile take paths here.
                            String path = FileUtils.getPath(mActivity, selectedImageUri);
                            ExifInterface exif = new ExifInterface(path);
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                            int angle = 0;
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                angle = 90;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                angle = 180;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                angle = 270;
                            }
                            Log.i("orientation", "Exif orientation: " + orientation);
                            final BitmapFactory.Options bop = new BitmapFactory.Options();
                            bop.inJustDecodeBounds = false;
                            /* 1. Decode Image file to Bitmap */
                            bop.inPreferredConfig = Bitmap.Config.RGB_565;
                            bop.inDither = true;
                            try {
                                Bitmap yourSelectedImage = BitmapFactory.decodeFile(path, bop);
                                /* 2. Rotate Bitmap according to the orientation of the image */
                                Matrix matrix = new Matrix();
                                matrix.postRotate(angle);
                                Log.i(TAG, "onActivityResult: height" + yourSelectedImage.getHeight());
                                Bitmap rotatedImage = Bitmap.createBitmap(yourSelectedImage, 0, 0, yourSelectedImage.getWidth(), yourSelectedImage.getHeight(), matrix, true);
                                imageFile = new File(path);
                                // Same rule as the camera case: a source file of 2 MiB or more is
                                // compressed at quality 20, anything smaller at 70.
                                long size = imageFile.length() / 1024L / 1024L;
                                Log.e("size33", "" + size);
                                if (size > 1) {
                                    storeImage(rotatedImage, fileName, true);
                                } else {
                                    storeImage(rotatedImage, fileName, false);
                                }
                            } catch (OutOfMemoryError ee) {
                                //Image is too large to handle, show error message
                                Toast.makeText(mActivity, getString(R.string.out_of_memory), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.cannot_upload_image), Toast.LENGTH_SHORT).show();
                        }

                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_upload_image), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_upload_image), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Returns the DATA column of the first row for the URI. If the query finds no row, getString
     * throws, and the camera branch's catch absorbs that.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(contentUri,
                proj, // Which columns to return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (default order)
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void storeImage(Bitmap image, String filename, boolean isScaleRequired) {
        // Photos go to an "AppImages" folder under the app's private files directory. mkdirs does
        // nothing if the folder already exists.
        File f = new File(getFilesDir(), "AppImages");
        f.mkdirs();
        try {
            File file = new File(f, filename);
            // Each side keeps one fixed file name, so a retake replaces the previous photo of that
            // side.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fOut = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            if (isScaleRequired) {
                // Quality 20 is used for sources of 2 MiB or more and 70 for smaller ones, as
                // chosen by the callers.
                image.compress(Bitmap.CompressFormat.JPEG, 20, bos);
            } else {
                image.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            }
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            Log.w("error", "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            Log.w("error", "Error saving image file: " + e.getMessage());
        }
        /* remember the saved image path and show it */
        if (filename.equalsIgnoreCase("front.jpg")) {
            frontImageUrl = new File(f, filename).getAbsolutePath();
            Log.i("saved", "Saved--- Image path: " + frontImageUrl);
            /* load image with picasso*/
            Uri myUri = Uri.fromFile(new File(frontImageUrl));
            // skipMemoryCache is needed because the same file URI is reused after a retake. A
            // cached bitmap would otherwise show the old photo.
            Picasso.with(this)
                    .load(myUri)
                    .placeholder(R.drawable.verify_camera)
                    .skipMemoryCache()
                    .error(R.drawable.verify_camera)
                    .fit().centerCrop().into(ivLicenseFront);
        } else {
            backImageUrl = new File(f, filename).getAbsolutePath();
            Log.i("saved", "Saved--- Image path: " + backImageUrl);
            /* load image with picasso*/
            Uri myUri = Uri.fromFile(new File(backImageUrl));
            Picasso.with(this)
                    .load(myUri)
                    .placeholder(R.drawable.verify_camera)
                    .skipMemoryCache()
                    .error(R.drawable.verify_camera)
                    .fit().centerCrop().into(ivLicenseBack);
        }
    }

    private void sendDataToBackEnd() {
        // The dialog is shown before validation, so every early return below dismisses it first.
        final ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setMessage(getString(R.string.uploading) + "(0 %)");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.show();
        // One combined check of all common required fields. When any fails, the else branch
        // reports only the first missing one, in this same order.
        if (!frontImageUrl.equals("") && !backImageUrl.equals("") && (birthDateValue != 0) && (!etFirstName.getText().toString().trim().equals("")) &&
                (!etLastName.getText().toString().trim().equals("")) && (!etOccupation.getText().toString().trim().equals("")) && (!gender.equals("")) &&
                (licenseStartValue != 0) && (licenseExpiryValue != 0) && (!etLicenseNumber.getText().toString().trim().equals(""))) {
            // For a foreign licence, both countries and a passport number are also required. The
            // first one missing stops the submission.
            if (thaiLicense == 0) {
                if (licenseCountryId == null) {
                    progress.dismiss();
                    Toast.makeText(mActivity, getString(R.string.select_country), Toast.LENGTH_SHORT).show();
                    return;
                } else if (passportCountryId == null) {
                    progress.dismiss();
                    Toast.makeText(mActivity, getString(R.string.select_country), Toast.LENGTH_SHORT).show();
                    return;
                } else if (etPassportNumber.getText().toString().trim().equals("")) {
                    progress.dismiss();
                    etPassportNumber.setError(getString(R.string.enter_passport_number));
                    return;
                }
            }
            Log.i(TAG, "sendDataToBackEnd: " + frontImageUrl);
            Log.i(TAG, "sendDataToBackEnd: " + backImageUrl);
            // Without a connection nothing is sent and the form keeps its data for another try.
            if (NetworkUtils.isNetworkAvailable(mActivity)) {
                Ion.with(mActivity)
                        .load(Constants.USER_VERIFY_LICENSE)
                        .setLogging(TAG, Log.DEBUG)
                        .uploadProgressHandler(new ProgressCallback() {
                            @Override
                            public void onProgress(long uploaded, long total) {
                                // Percent of bytes sent so far, for example 512 of 2,048 bytes
                                // gives 25.
                                int value = (int) (uploaded * 100 / total);

                                progress.setMessage(getString(R.string.uploading) + "(" + value + " %)");
                            }
                        })
                        .addHeader("lang", sessionManager.getLanguage())
                        .addHeader("access-token", sessionManager.getUserDetail().get("user_token"))
                        .setMultipartParameter("user_id", sessionManager.getUserDetail().get("user_id"))
                        .setMultipartParameter("first_name", etFirstName.getText().toString().trim())
                        .setMultipartParameter("last_name", etLastName.getText().toString().trim())
                        .setMultipartParameter("DOB", String.valueOf(birthDateValue))
                        .setMultipartParameter("occupation", etOccupation.getText().toString())
                        .setMultipartParameter("sex", gender)
                        .setMultipartParameter("is_thai_licence", String.valueOf(thaiLicense))
                        .setMultipartParameter("licence_country", licenseCountryId)
                        .setMultipartParameter("first_licence_date", String.valueOf(licenseStartValue))
                        .setMultipartParameter("expire_date", String.valueOf(licenseExpiryValue))
                        .setMultipartParameter("passport_number", etPassportNumber.getText().toString())
                        .setMultipartParameter("passport_country", passportCountryId)
                        .setMultipartFile("licence_front_image", "application/zip", new File(frontImageUrl))
                        .setMultipartFile("licence_back_image", "application/zip", new File(backImageUrl))
                        .setMultipartParameter("licence_number", etLicenseNumber.getText().toString())
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                // Runs when the request finishes or fails. A transport error shows
                                // a toast, and the body is parsed only when one arrived.
                                progress.dismiss();
                                if (e != null) {
                                    Toast.makeText(mActivity, getString(R.string.error_while_uploading_photo), Toast.LENGTH_SHORT).show();

                                }
                                if (result != null) {
                                    try {
                                        Log.i(TAG, "onCompleted: " + result);
                                        JSONObject jsonObject = new JSONObject(result);
                                        // The server reply must be a JSON object with a boolean
                                        // "error". When it is false, the licence state is stored
                                        // as 2 in the session and the form is locked against
                                        // resubmitting.
                                        if (!jsonObject.getBoolean("error")) {
                                            sessionManager.setLicenseVerified(2);
                                            isVerified=true;
                                            // When opened for a booking, the flow continues to
                                            // ActivityCalendar with the vehicle id, the type and
                                            // the original booking_date passed through, and this
                                            // screen closes.
                                            if(purpose!=null && purpose.equalsIgnoreCase("book")){
                                                startActivity(new Intent(mActivity,ActivityCalendar.class)
                                                        .putExtra("vehicle_id",vehicleId)
                                                        .putExtra("type","book")
                                                        .putExtra("booking_date", getIntent().getSerializableExtra("booking_date")));
                                                finish();
                                            }else {
                                                // The "submitted" screen tells the profile the licence is pending.
                                                startActivity(new Intent(mActivity, ActivityLicenseVerification.class));
                                                onBackPressed();
                                            }
                                        }
                                        else{
                                            // On a server-reported failure, the server's "message"
                                            // is shown and the form stays open for correction.
                                            Toast.makeText(mActivity,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                progress.dismiss();
                Toast.makeText(mActivity, "network error", Toast.LENGTH_SHORT).show();
            }
        } else {
            progress.dismiss();
            /** Validation **/
            if (frontImageUrl.equals("")) Toast.makeText(mActivity, R.string.select_license_front_image, Toast.LENGTH_SHORT).show();
            else if (backImageUrl.equals("")) Toast.makeText(mActivity, R.string.select_license_back_image, Toast.LENGTH_SHORT).show();
            else if (birthDateValue == 0) Toast.makeText(mActivity, R.string.select_birth_date, Toast.LENGTH_SHORT).show();
            else if (etFirstName.getText().toString().trim().equals("")) etFirstName.setError(getString(R.string.enter_first_name));
            else if (etLastName.getText().toString().trim().equals("")) etLastName.setError(getString(R.string.enter_last_name));
            else if (etOccupation.getText().toString().trim().equals(""))  etOccupation.setError(getString(R.string.enter_occupation));
            else if (gender.equals("")) Toast.makeText(mActivity, R.string.select_gender, Toast.LENGTH_SHORT).show();
            else if (licenseStartValue == 0) Toast.makeText(mActivity, R.string.select_license_start_date, Toast.LENGTH_SHORT).show();
            else if (licenseExpiryValue == 0) Toast.makeText(mActivity, R.string.select_license_expiry_date, Toast.LENGTH_SHORT).show();
            else if (etLicenseNumber.getText().toString().trim().equals("")) etLicenseNumber.setError(getString(R.string.enter_license_number));
        }
    }

    @Override
    public void onBackPressed() {
        // Also called from the upload callback after a non-booking submission, to leave this
        // screen once the verification screen has been started.
        super.onBackPressed();
        finish();
    }
}
