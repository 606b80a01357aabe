/*
 * Shows the photos stored for one vehicle in a list and lets the user add a photo from the camera
 * or gallery, or delete one, through the server API. onCreate reads the vehicle id from the
 * launching intent, binds the shared imageUrlList to a PhotoAdapter and loads the existing photos.
 * An upload goes from the chooser dialog to onActivityResult, which rotates the image by its EXIF
 * tag; storeImage then writes a JPEG and calls uploadToServer, which posts it as multipart and
 * reports progress through the UploadCallbacks. Deletes come from the adapter through delete. All
 * three requests share one progressDialog field and one Subscription field, and onDestroy cancels
 * that subscription.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.Adapter.PhotoAdapter;
import co.cymedor.R;
import co.cymedor.Utils.FileUtils;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.Utils.ProgressRequestBody;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.AddCarPhotoResponse;
import co.cymedor.retrofit.model.CarPhotosResponse;
import co.cymedor.retrofit.model.SimpleResponse;
import co.cymedor.views.Swipe.Attributes;
import co.cymedor.views.scrollablelistview.ScrollableListView;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for the two toolbar icons, as the progress listener for
 * ProgressRequestBody uploads, and as the delete callback handed to PhotoAdapter.
 */
public class PhotoGalleryActivity extends AppCompatActivity implements View.OnClickListener, ProgressRequestBody.UploadCallbacks, PhotoAdapter.DeleteCallBack {
    private static final String TAG = PhotoGalleryActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageView ivBack, ivUpload;
    private TextView tvTitle;
    private PhotoAdapter photoAdapter;
    private ScrollableListView lvPhoto;
    private RccApi rccApi = RccApiService.createService();
    /**
     * Holds only the subscription of the latest request, since each request reassigns it, so
     * onDestroy can cancel only the last one started.
     */
    private Subscription carPhotoSubs;
    /**
     * Reassigned by every request, and each Rx callback dismisses whatever dialog the field holds
     * when it runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the camera option to a newly inserted MediaStore row; onActivityResult reads it back
     * because the camera result is looked up through this URI, not through the returned intent.
     */
    private Uri imageUri;
    /**
     * Stays empty until storeImage writes a file; uploadToServer treats an empty value as a
     * missing image path.
     */
    private String imageUrl = "";
    private String vehicleId;
    /**
     * Request codes that onActivityResult switches on to tell a gallery pick from a camera
     * capture.
     */
    private static final int GALLERY = 101;
    private static final int CAMERA = 103;
    private Activity mActivity;
    /**
     * The adapter receives this same list, so additions and removals here show up once the adapter
     * is notified.
     */
    private List<CarPhotosResponse.Result> imageUrlList = new ArrayList<>();
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        mActivity = this;

        // Must run before the toolbar and listener setup below because it fills those view fields;
        // it also creates sessionManager, which getCarPhotos needs.
        init();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        tvTitle.setText(getResources().getText(R.string.car_photo_gallery));

        ivBack.setOnClickListener(this);
        ivUpload.setOnClickListener(this);

        // Sent as car_id in the list, upload and delete requests; it is null if the intent lacks
        // the extra.
        vehicleId = getIntent().getStringExtra("vehicle_id");

        photoAdapter = new PhotoAdapter(mActivity, imageUrlList);
        lvPhoto.setAdapter(photoAdapter);
        photoAdapter.setMode(Attributes.Mode.Single);

        // Runs after the adapter is attached so that the notify call in onNext refreshes the
        // visible list.
        getCarPhotos();
    }

    /**
     * Method used to initialise views and objects
     */
    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        ivUpload = toolbar.findViewById(R.id.img_upload);
        lvPhoto = findViewById(R.id.lv_photos);

        sessionManager = new SessionManager(mActivity);
    }

    /**
     * Method used to get car photos call API
     */
    private void getCarPhotos() {
        try {
            // Shown before the network check so that both the success path and the offline branch
            // have a dialog to dismiss; an exception from show is only printed.
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        } catch (Exception e) {
            System.out.println("Dialog error>>" + e.toString());
        }

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            carPhotoSubs = rccApi.getCarPhotos(sessionManager.getLanguage(), vehicleId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CarPhotosResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only a timeout or an HTTP 500 produces a toast; any other error just
                            // closes the dialog and prints the stack trace.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(CarPhotosResponse carPhotosResponse) {
                            if (!carPhotosResponse.isError()) {
                                List<CarPhotosResponse.Result> result = carPhotosResponse.getResult();

                                // Photo cap of 16: with 15 photos returned the upload icon is made
                                // visible, while with 16 its visibility is left as the layout set
                                // it.
                                if (result.size() < 16) {
                                    ivUpload.setVisibility(View.VISIBLE);
                                }
                                // Appends to the list rather than replacing it, which works
                                // because this load runs once, from onCreate.
                                for (CarPhotosResponse.Result photo : result) {
                                    imageUrlList.add(photo);
                                }
                                photoAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mActivity, carPhotosResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Dismissed after both the success branch and the server error flag
                            // branch.
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_upload:
                showImageChooserAlertDialog();
                break;

            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Method used to display dialog to select image from camera/gallery
     */
    private void showImageChooserAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.choose_photo_to_upload))
                .setCancelable(true)
                .setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Inserts an empty image row to get a content URI that the camera app
                            // writes into through EXTRA_OUTPUT.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, CAMERA);
                        } catch (Exception e) {
                            // Any failure while creating the row or starting the camera is
                            // reported by a toast instead of crashing.
                            Toast.makeText(mActivity, getString(R.string.error_starting_camera), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked image's URI comes back in the result intent, so nothing is
                        // stored here beforehand.
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, GALLERY);
                    }
                });
        final AlertDialog chooseImageAlert = builder.create();
        chooseImageAlert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case CAMERA:
                try {
                    // Turns imageUri into a file path, because ExifInterface and decodeFile below
                    // both take a path.
                    String tempImageName = getRealPathFromURI(imageUri);

                    // Get Rotation info from Metadata
                    ExifInterface exif = new ExifInterface(tempImageName);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    int rotate = 0;

                    // Only the three rotation tags map to degrees; normal, undefined and mirrored
                    // values leave rotate at 0.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                    Log.i("orientation", "Exif orientation: " + orientation);

                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // Decodes at full size in RGB_565, which uses 2 bytes per pixel instead of 4
                    // and so halves the memory of the decoded bitmap.
                    o.inJustDecodeBounds = false;
                    o.inPreferredConfig = Bitmap.Config.RGB_565;
                    o.inDither = true;
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(tempImageName, o);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);
                        // Builds a rotated copy using the matrix, with filtering on; with rotate 0
                        // the copy has the same orientation.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        File file = new File(tempImageName);
                        // Integer division gives whole megabytes of the original file, rounded
                        // down: 2,200,000 bytes gives 2148 KB and then 2, which is over 1 and
                        // picks quality 20; 1,900,000 bytes gives 1855 KB and then 1, which picks
                        // quality 70.
                        long length = (file.length() / 1024) / 1024;
                        Log.e("size33", "" + length);
                        if (length > 1) {
                            storeImage(bitmap, "vehicle_image.jpg", true);
                        } else {
                            storeImage(bitmap, "vehicle_image.jpg", false);
                        }
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(mActivity, getString(R.string.out_of_memory), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // In the camera branch any other exception is only printed, and no toast is
                    // shown.
                    e.printStackTrace();
                } catch (OutOfMemoryError o) {
                    Toast.makeText(mActivity, getString(R.string.memory_error_image), Toast.LENGTH_SHORT).show();
                }
                break;

            case GALLERY:
                // The gallery branch proceeds only when the pick succeeded and returned a URI;
                // otherwise the user sees the cannot-upload toast.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    try {
                        Uri realUri = data.getData();
                        // Resolves the picked URI to a file path for ExifInterface and decodeFile;
                        // the steps after it match the camera branch.
                        String realPath = FileUtils.getPath(mActivity, realUri);

                        ExifInterface exif = new ExifInterface(realPath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        int rotate = 0;

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }

                        Log.i("orientation", "Exif orientation: " + orientation);

                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inJustDecodeBounds = false;
                        o.inPreferredConfig = Bitmap.Config.RGB_565;
                        o.inDither = true;
                        try {
                            Bitmap tempBitmap = BitmapFactory.decodeFile(realPath, o);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotate);
                            tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);

                            File file = new File(realPath);
                            long length = (file.length() / 1024) / 1024;
                            Log.e("size33", "" + length);
                            if (length > 1) {
                                storeImage(tempBitmap, "vehicle_image.jpg", true);
                            } else {
                                storeImage(tempBitmap, "vehicle_image.jpg", false);
                            }
                        } catch (OutOfMemoryError e) {
                            Toast.makeText(mActivity, getString(R.string.out_of_memory), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_upload_image), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_upload_image), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reads the file path from the DATA column of the first row the content URI returns.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Method used to save the image as JPEG in the app folder (stronger compression when isImageMore is true)
     * and then upload it
     */
    private void storeImage(Bitmap image, String imageName, boolean isImageMore) {

        String filePath;
        // mkdirs creates the app folder under the external storage root if it is absent, and
        // returns false without error if it already exists.
        File parentFile = new File(Environment.getExternalStorageDirectory() + "/CymeDor/");
        parentFile.mkdirs();

        File pictureFile = null;
        try {

            filePath = parentFile.toString();
            pictureFile = new File(filePath, imageName);

            // Every upload reuses one file name, so the previous staged file is deleted first and
            // only one staged image exists at a time.
            if (pictureFile.exists())
                pictureFile.delete();

            FileOutputStream fos = new FileOutputStream(pictureFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            if (isImageMore) {
                // Quality 20 for originals of 2 MB or more, and 70 otherwise, as chosen by the
                // isImageMore flag from the caller.
                image.compress(Bitmap.CompressFormat.JPEG, 20, bos);
            } else {
                image.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            }
            // Flushing and closing the buffered stream before the upload ensures the full JPEG is
            // on disk when ProgressRequestBody reads it.
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            Log.w("error", "Error saving image file: " + e.getMessage());
            Toast.makeText(mActivity, getString(R.string.cannot_upload_image), Toast.LENGTH_SHORT).show();
            // Returns before imageUrl is set, so a failed write never triggers an upload.
            return;
        } catch (IOException e) {
            Log.w("error", "Error saving image file: " + e.getMessage());
            Toast.makeText(mActivity, getString(R.string.cannot_upload_image), Toast.LENGTH_SHORT).show();
            return;
        }

        // Rebuilt from the same folder and name as pictureFile, so it points at the file just
        // written.
        imageUrl = Environment.getExternalStorageDirectory() + "/CymeDor/" + imageName;
        Log.i("saved", "Saved--- Image path: " + imageUrl);
        uploadToServer();
    }

    /**
     * Method used to upload vehicle image to server
     */
    private void uploadToServer() {
        Log.i(TAG, "uploadToServer:imageUrl " + imageUrl);

        // A fresh dialog whose message starts at 0% and is updated by onProgressUpdate while the
        // body is sent.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getString(R.string.uploading) + "(0%)");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (!imageUrl.equals("") && NetworkUtils.isNetworkAvailable(mActivity)) {

            File file = new File(imageUrl);
            // Wraps the file so that sending it reports progress back to this activity through the
            // UploadCallbacks methods.
            ProgressRequestBody requestFile = new ProgressRequestBody(file, "image", PhotoGalleryActivity.this);
            // Sends the file under the form field "photo" with the staged file's name.
            MultipartBody.Part body = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);

            // The text fields are wrapped as plain-text RequestBody parts so they travel in the
            // same multipart request as the photo.
            HashMap hashMap = new HashMap<>();
            String id = sessionManager.getUserDetail().get("user_id");
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), id);
            hashMap.put("user_id", requestBody);
            RequestBody carId = RequestBody.create(MediaType.parse("text/plain"), vehicleId);
            hashMap.put("car_id", carId);

            System.out.println("Fields>>" + new Gson().toJson(hashMap));

            // The session's user token is passed as the first argument, alongside the file part
            // and the field map.
            carPhotoSubs = rccApi.addCarPhoto(sessionManager.getUserDetail().get("user_token"), body, hashMap)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AddCarPhotoResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(AddCarPhotoResponse addCarPhotoResponse) {
                            if (!addCarPhotoResponse.isError()) {
                                progressDialog.dismiss();
                                // Builds a list entry from the response, using its id and, as the
                                // photo value, its message; the same message is then shown as a
                                // toast.
                                CarPhotosResponse.Result result = new CarPhotosResponse.Result();
                                result.setId(addCarPhotoResponse.getId());
                                result.setPhoto(addCarPhotoResponse.getMessage());
                                imageUrlList.add(result);
                                photoAdapter.notifyDatasetChanged();
                                Toast.makeText(mActivity, addCarPhotoResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                // Hides the upload icon once the list reaches the cap of 16
                                // photos, which mirrors the check in getCarPhotos.
                                if (photoAdapter.getCount() == 16) {
                                    ivUpload.setVisibility(View.GONE);
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(mActivity, addCarPhotoResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            progressDialog.dismiss();

            // Tells apart the two reasons for not uploading: no stored image path, or no network.
            if (imageUrl.equals("")) {
                Toast.makeText(mActivity, getString(R.string.cannot_get_image_path), Toast.LENGTH_SHORT).show();
            } else {
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        }
    }

    /**
     * Called by ProgressRequestBody with a percentage; it updates the dialog currently held in the
     * field.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        progressDialog.setMessage(getString(R.string.uploading) + "(" + percentage + "%" + ")");
    }

    /**
     * Left empty; request failures reach the user through the Rx subscriber's onError instead.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onFinish() {
        // Closes the dialog once the body has been sent, which can be before the server replies;
        // onNext dismisses it again.
        progressDialog.setMessage(getString(R.string.uploading) + "(100%)");
        progressDialog.dismiss();
    }

    /**
     * Called by PhotoAdapter with the entry to delete; the request sends user, car and photo ids
     * as a plain map along with the session token.
     */
    @Override
    public void delete(CarPhotosResponse.Result result) {
        progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.deleting_photo), true, false);

        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            HashMap hashMap = new HashMap<>();
            Object id = sessionManager.getUserDetail().get("user_id");
            hashMap.put("user_id", id);
            hashMap.put("car_id", vehicleId);
            hashMap.put("photo_id", result.getId());

            carPhotoSubs = rccApi.deletePhoto(sessionManager.getUserDetail().get("user_token"), hashMap).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SimpleResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException && ((HttpException) e).code() == 500) {
                                Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNext(SimpleResponse simpleResponse) {
                            if (!simpleResponse.isError()) {
                                // remove(Object) drops the first element equal to the entry the
                                // adapter passed, and the list changes only after the server
                                // confirms the delete.
                                imageUrlList.remove(result);
                                photoAdapter.notifyDatasetChanged();
                                // Shows the upload icon again whenever a delete brings the count
                                // under the cap of 16.
                                if (photoAdapter.getCount() < 16) {
                                    ivUpload.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(mActivity, R.string.photo_deleted, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, simpleResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest request so that its callbacks do not touch views or dialogs after the
        // activity is gone.
        if (carPhotoSubs != null && !carPhotoSubs.isUnsubscribed()) {
            carPhotoSubs.unsubscribe();
        }
        super.onDestroy();
    }
}
