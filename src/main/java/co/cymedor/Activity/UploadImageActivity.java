/*
 * Lets the user pick vehicle photos, rewrites each one as an upright JPEG on external storage,
 * lists them, and uploads them. Tapping the upload image or its text opens
 * MultipleImageSelectActivity. onActivityResult rotates each returned file by its EXIF orientation
 * and passes it to storeImage, which saves it and adds its path to imageUrlList, the list the
 * adapter shows. Tapping save runs uploadToServer, which posts every path in imageUrlList as one
 * multipart request under a progress dialog. On success it opens ActivityInstantBooking and
 * broadcasts the update. onStop cancels any request still running for this activity.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.cymedor.Adapter.PhotoListRecyclerAdapter;
import co.cymedor.R;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.model.MultiplePhotoModel;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.body.FilePart;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView ivBack, ivUploadImage;
    Activity mActivity;
    private TextView tvTitle, tvSave, tvUploadImage;
    /**
     * Request code for MultipleImageSelectActivity, matched in onActivityResult.
     */
    private static final int GALLERY = 101;
    private static final int CAMERA = 103;
    private ProgressDialog progress;
    private ScrollView nScrollView;
    /**
     * Paths of the stored JPEGs to upload. Each picker result replaces this list, so a new
     * selection replaces the previous one instead of adding to it.
     */
    ArrayList<String> imageUrlList;
    /**
     * From the "vehicle_id" extra. It is sent as car_id in the upload and passed on to the next
     * screen.
     */
    private String vehicleId;
    private RelativeLayout rlWrapper;
    private static final String TAG = UploadImageActivity.class.getSimpleName();
    private SessionManager sessionManager;
    /**
     * Picker result as returned. Only each item's getImageUrl path is read.
     */
    ArrayList<MultiplePhotoModel> imagePathList;
    private RecyclerView lvImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        mActivity = this;
        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); // Removes apps default title
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); // Remove back icon
        tvTitle.setText(getResources().getText(R.string.upload_photo));
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(getString(R.string.save));
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivUploadImage.setOnClickListener(this);
        tvUploadImage.setOnClickListener(this);
        vehicleId = getIntent().getStringExtra("vehicle_id");
        // The recycler view is made unfocusable and the wrapper takes focus, so the list does not
        // claim focus when the screen opens.
        lvImage.setFocusable(false);
        rlWrapper.requestFocus();


    }

    /**
     * Creates the empty path list before any click can reach uploadToServer. It also sets the
     * header progress indicator: ticks shown for steps one to five, their numbers hidden, and step
     * six drawn with its own image.
     */
    private void init() {
        imageUrlList = new ArrayList<>();
        sessionManager = new SessionManager(mActivity);
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);
        ivUploadImage = findViewById(R.id.iv_upload_image);
        tvUploadImage = findViewById(R.id.tv_upload_image);
        lvImage = findViewById(R.id.rv_image);
        nScrollView = findViewById(R.id.ns_scroll);
        rlWrapper = findViewById(R.id.rl_wrapper);

        View layoutCurveIndicatorHeader = findViewById(R.id.my_car_header);
        ImageView ivTickOne = layoutCurveIndicatorHeader.findViewById(R.id.iv_tick_one);
        ImageView ivTickTwo = layoutCurveIndicatorHeader.findViewById(R.id.iv_tick_two);
        ImageView ivTickThree = layoutCurveIndicatorHeader.findViewById(R.id.iv_tick_three);
        ImageView ivTickFour = layoutCurveIndicatorHeader.findViewById(R.id.iv_tick_four);
        ImageView ivTickFive = layoutCurveIndicatorHeader.findViewById(R.id.iv_tick_five);
        ImageView tvStepOne = layoutCurveIndicatorHeader.findViewById(R.id.tv_one);
        ImageView tvStepTwo = layoutCurveIndicatorHeader.findViewById(R.id.tv_two);
        ImageView tvStepThree = layoutCurveIndicatorHeader.findViewById(R.id.tv_three);
        ImageView tvStepFour = layoutCurveIndicatorHeader.findViewById(R.id.tv_four);
        ImageView tvStepFive = layoutCurveIndicatorHeader.findViewById(R.id.tv_five);
        ImageView tvStepSix = layoutCurveIndicatorHeader.findViewById(R.id.tv_six);
        ivTickOne.setVisibility(View.VISIBLE);
        ivTickTwo.setVisibility(View.VISIBLE);
        ivTickThree.setVisibility(View.VISIBLE);
        ivTickFour.setVisibility(View.VISIBLE);
        ivTickFive.setVisibility(View.VISIBLE);
        tvStepOne.setVisibility(View.GONE);
        tvStepTwo.setVisibility(View.GONE);
        tvStepThree.setVisibility(View.GONE);
        tvStepFour.setVisibility(View.GONE);
        tvStepFive.setVisibility(View.GONE);
        tvStepSix.setBackgroundResource(R.drawable.six);
    }

    @Override
    public void onClick(View view) {
        // tv_next is the toolbar text relabeled "save" in onCreate, so it triggers the upload.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_upload_image:
            case R.id.iv_upload_image:
                // The selection comes back in onActivityResult under GALLERY.
                startActivityForResult(new Intent(mActivity, MultipleImageSelectActivity.class), GALLERY);
                break;
            case R.id.tv_next:
                uploadToServer();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored, which leaves the current list as it
        // was.
        if (requestCode == GALLERY && resultCode == RESULT_OK) {
            ivUploadImage.setVisibility(View.GONE);

            // A new list drops the previous selection. The adapter built below receives this new
            // list.
            imageUrlList = new ArrayList<>();
            imagePathList = (ArrayList<MultiplePhotoModel>) data.getSerializableExtra("image_path_list");
            if (imagePathList.size() > 0) {
                for (int i = 0; i < imagePathList.size(); i++) {

                    ExifInterface ei = null;
                    String imgPath = imagePathList.get(i).getImageUrl();

                    int rotate = 0;

                    try {
                        ei = new ExifInterface(imgPath);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


                        // EXIF orientations map to clockwise degrees. Flipped or transposed
                        // orientations and a missing tag leave rotate at 0, so those images are
                        // not turned.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }

                        Log.i("orientation", "Exif orientation: " + orientation);


                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at full size in RGB_565, which uses two bytes per pixel instead
                        // of four. Example: a 4000x3000 photo takes about 24 MB instead of 48 MB.
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;


                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotate);
                            Log.i(TAG, "onActivityResult: height" + bitmap.getHeight());
                            // Redraws the bitmap through the rotation matrix with filtering, so
                            // the pixels themselves are upright in the stored file.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);

                            File file = new File(imgPath);
                            // Integer division gives whole megabytes, rounded down. A 2.5 MB file
                            // gives 2, exceeds 1 and gets quality 20. A 1.9 MB file gives 1 and
                            // gets quality 70.
                            long file_size = file.length() / 1024 / 1024;
                            Log.e("size33", "" + file_size);
                            Log.e("size33", "" + file.getName());
                            if (file_size > 1) {
                                storeImage(bitmap, file.getName(), true);

                            } else {
                                storeImage(bitmap, file.getName(), false);

                            }

                        } catch (OutOfMemoryError e) {
                            // Running out of memory skips only this image, with a toast. The loop
                            // moves on, and the image is left out of imageUrlList.
                            Toast.makeText(this, getString(R.string.out_of_memory), Toast.LENGTH_LONG).show();
                        }

                    } catch (IOException e) {
                        // An unreadable file or EXIF block skips the image without a message, so
                        // it is neither stored nor listed.
                        e.printStackTrace();
                    }

                }
                // The list view is set up once, after all images are processed, and shows only
                // those that storeImage saved.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                lvImage.setLayoutManager(layoutManager);
                lvImage.setItemAnimator(new DefaultItemAnimator());
                PhotoListRecyclerAdapter photoListAdapter = new PhotoListRecyclerAdapter(mActivity, imageUrlList);
                lvImage.setAdapter(photoListAdapter);
                // The callback body is empty, so this activity takes no action of its own when the
                // adapter reports a removal.
                photoListAdapter.setListener(new PhotoListRecyclerAdapter.RemoveImageCallBack() {
                    @Override
                    public void removeImage(int position) {

                    }
                });

            }

        }
    }

    /**
     * Writes the bitmap as a JPEG to a fixed folder under the external storage root, keeping the
     * original file name. isImageMore selects quality 20 instead of 70. The path is added to
     * imageUrlList only when the write completes without an exception.
     */
    private void storeImage(Bitmap image, String path, boolean isImageMore) {
        String file_path = Environment.getExternalStorageDirectory() + "/MotorHire/";
        File dir = new File(file_path);
        // The mkdirs result is not checked. If the folder is missing, the FileOutputStream below
        // throws FileNotFoundException and the image is skipped with a toast.
        dir.mkdirs();
        try {
            File imageFile = new File(dir, path);

            // An existing file of the same name is replaced, so picks that share a file name end
            // up at the same stored path.
            if (imageFile.exists()) {

                imageFile.delete();

            }
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

            if (isImageMore) {
                image.compress(Bitmap.CompressFormat.JPEG, 20, bos);
            } else {
                image.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            }
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            Log.w("error", "Error saving image file: " + e.getMessage());
            Toast.makeText(this, getString(R.string.cannot_upload_image), Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            Log.w("error", "Error saving image file: " + e.getMessage());
            Toast.makeText(this, getString(R.string.cannot_upload_image), Toast.LENGTH_SHORT).show();
            return;
        }


        // Reached only after a successful write. The path is built the same way as the file above,
        // so it points at the JPEG just written.
        String imagePath = Environment.getExternalStorageDirectory() + "/MotorHire/" + path;

        Log.i("saved", "Saved--- Image path: " + imagePath);
        imageUrlList.add(imagePath);

    }

    /**
     * Shows a non-cancelable progress dialog first, then either uploads every stored image or
     * dismisses the dialog and explains why. An empty list gives a toast, and no network gives the
     * no-connection dialog.
     */
    public void uploadToServer() {
        progress = new ProgressDialog(mActivity);
        progress.setMessage(getString(R.string.uploading) + "(" + 0 + " %)");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.show();
        if (imageUrlList.size() > 0) {
            if (NetworkUtils.isNetworkAvailable(mActivity)) {
                List<Part> partList = new ArrayList<>();
                for (int i = 0; i < imageUrlList.size(); i++) {
                    File userImagePart = (new File(imageUrlList.get(i)));
                    // Each file becomes a form field named photo[0], photo[1] and so on, in list
                    // order.
                    partList.add(new FilePart("photo[" + i + "]", userImagePart)); //Passing image file
                }
                try {
                    // Posts to Constants.VEHICLE_UPDATE with the session token as the access-token
                    // header. user_id, car_id, step "6" and the photo parts go as multipart
                    // fields, and the response is read as a string.
                    Ion.with(mActivity)
                            .load(Constants.VEHICLE_UPDATE)
                            .setLogging(TAG, Log.DEBUG)
                            .uploadProgressHandler(new ProgressCallback() {
                                @Override
                                public void onProgress(long downloaded, long total) {
                                    // Percentage from bytes sent. 100L keeps the multiplication in
                                    // long so large uploads do not overflow int. Example:
                                    // 3,500,000 of 7,000,000 bytes gives 50.
                                    int per = (int) (((100L * downloaded) / total));
                                    progress.setMessage(getString(R.string.uploading) + "(" + per + " %)");
                                }
                            })
                            .addHeader("access-token", sessionManager.getUserDetail().get("user_token"))
                            .setMultipartParameter("user_id", sessionManager.getUserDetail().get("user_id"))
                            .setMultipartParameter("car_id", vehicleId)
                            .setMultipartParameter("step", "6")
                            .addMultipartParts(partList)
                            .asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    // The dialog closes whatever the outcome. A transport error
                                    // shows a toast, and a non-null body is still parsed after
                                    // that.
                                    progress.dismiss();
                                    if (e != null) {
                                        Toast.makeText(mActivity, getString(R.string.error_while_uploading_photo), Toast.LENGTH_SHORT).show();
                                    }
                                    if (result != null) {
                                        Log.i(TAG, "onCompleted: " + result);
                                        try {
                                            Log.i(TAG, "onCompleted: " + result);
                                            JSONObject objJson = new JSONObject(result);
                                            // The body must be JSON with a boolean "error". Bad
                                            // JSON or a missing key throws JSONException, which is
                                            // only logged, so the user stays here with no message.
                                            boolean error = objJson.getBoolean("error");
                                            if (!error) {

                                                // On success the next screen opens and this one
                                                // finishes. The broadcast then tells listeners the
                                                // car was updated, carrying the response's "message"
                                                // as car_new_image and step_completed 6.
                                                startActivity(new Intent(mActivity, ActivityInstantBooking.class).
                                                        putExtra("vehicle_id", vehicleId).
                                                        putExtra("from", "UploadImageActivity"));
                                                finish();

                                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_car_added").
                                                        putExtra("vehicle_id", vehicleId).
                                                        putExtra("car_new_image", objJson.getString("message")).
                                                        putExtra("step_completed", 6).
                                                        putExtra("message", "update_car"));
                                            } else {
                                                // When the response reports an error, its message is
                                                // shown and the screen stays, so the user can tap
                                                // save again.
                                                Toast.makeText(mActivity, objJson.getString("message"), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }

                                    }

                                }
                            });
                } catch (Exception e) {
                    // Exceptions raised while building the request are only logged.
                    e.printStackTrace();
                }
            } else {
                progress.dismiss();
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        } else {
            progress.dismiss();
            if (imageUrlList.size() == 0)
                Toast.makeText(mActivity, getString(R.string.please_select_image), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every Ion request grouped under this activity whenever it stops, including an
        // upload still in progress, for example when the user switches away.
        Ion.getDefault(mActivity).cancelAll(mActivity);
    }
}
