/*
 * Lets a signed-in user view and edit their profile, change their password and pick a new profile
 * photo. onCreate binds the views and loads the current profile through a Retrofit/RxJava call,
 * and parseResponse fills the form. Picking a photo from the camera or gallery goes through
 * onActivityResult, which rotates it upright and hands it to storeImage to write a JPEG and set
 * imageUrl. The Save button reads imageUrl to choose between a multipart Ion upload with the photo
 * and a plain Volley form post. Both save paths then update SessionManager, broadcast a refresh
 * and finish.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.cymedor.Adapter.CountryCodeAdapter;
import co.cymedor.ImageCache.ImageLoader;
import co.cymedor.R;
import co.cymedor.CymeDorApplication;
import co.cymedor.Utils.Constants;
import co.cymedor.Utils.FileUtils;
import co.cymedor.Utils.NetworkUtils;
import co.cymedor.Utils.SessionManager;
import co.cymedor.Utils.TextInputFilter;
import co.cymedor.Utils.Utils;
import co.cymedor.retrofit.RccApi;
import co.cymedor.retrofit.RccApiService;
import co.cymedor.retrofit.model.UserDetailResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityProfileEdit extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag; also marks the log lines written from the click and upload handlers.
     */
    private static final String TAG = ActivityProfileEdit.class.getSimpleName();
    /**
     * Request code for the gallery pick; onActivityResult switches on it to decide which result
     * handling runs.
     */
    private static final int GALLERY = 101;
    /**
     * Request code for the camera capture; its result is read back through imageUri, not through
     * the returned Intent.
     */
    private static final int CAMERA = 103;
    /**
     * Points at this activity and serves as the Context for dialogs, toasts, the session store and
     * the image loaders.
     */
    private Activity mActivity;
    private Toolbar toolbar;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSave;
    private RelativeLayout rlChangeProfilePicture;
    private ImageView ivUserProfile;
    private TextView tvFullName;
    private TextView tvChangePassword;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etMobileNumber;
    private EditText etBio;
    private TextView tvCountryCode;
    private SessionManager sessionManager;
    private Dialog dialog;
    /**
     * Content URI made in MediaStore just before the camera starts; the CAMERA branch of
     * onActivityResult resolves it to a file path.
     */
    private Uri imageUri;
    private ProgressDialog progressDialog;
    /**
     * Spinner shared by the password change and both save paths; each request callback dismisses
     * whichever instance was stored here last.
     */
    private ProgressDialog progress;
    /**
     * Kept so onDestroy can cancel the profile fetch if the screen closes before the answer
     * arrives.
     */
    private Subscription userSubs;
    private RccApi rccApi = RccApiService.createService();

    private EditText etCurrentPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    String fiterText = "";
    /**
     * fbid comes from the fetched profile and decides whether the email box can be edited. bio is
     * a field, not a final local, because sendToBackEnd reassigns it after filtering and the
     * request's getParams reads it later.
     */
    String fbid="",bio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        // Set before init, because init builds the SessionManager from it.
        mActivity = ActivityProfileEdit.this;

        // init must run before any view is touched below, since every view field is null until it
        // does.
        init();

        tvTitle.setText(getResources().getText(R.string.edit_profile));
        tvSave.setText(getString(R.string.save));
        tvSave.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
        rlChangeProfilePicture.setOnClickListener(this);
        tvCountryCode.setOnClickListener(this);

        // Each cursor is put at the end of whatever text the layout starts with; the fetched
        // values only arrive later, in parseResponse.
        etFirstName.setSelection(etFirstName.getText().length());
        etLastName.setSelection(etLastName.getText().length());
        etEmail.setSelection(etEmail.getText().length());
        etMobileNumber.setSelection(etMobileNumber.getText().length());
        etBio.setSelection(etBio.getText().length());

        // One filter instance is shared by the two name boxes; it replaces any filters the layout
        // gave them.
        TextInputFilter textInputFilter = new TextInputFilter();
        etFirstName.setFilters(new InputFilter[]{textInputFilter});
        etLastName.setFilters(new InputFilter[]{textInputFilter});

        etBio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {



            }


        });

        // Called last: parseResponse writes into views and reads the session, so both must already
        // be set up.
        getUserDetail();

    }

    private void checkValid(char charAt) {
        if (fiterText.isEmpty()) {

        } else {
            if ("()+0123456789  ".contains("" + charAt)) {
                fiterText += charAt;
            } else {
                fiterText += charAt;
            }
        }
    }

    /**
     * Toolbar children are looked up inside the toolbar view. Its tv_next view serves as the Save
     * button here, and onClick's tv_next case relies on that.
     */
    private void init() {
        toolbar = findViewById(R.id.app_toolbar);
        ivBack = toolbar.findViewById(R.id.iv_back);
        tvTitle = toolbar.findViewById(R.id.tv_title);
        tvSave = toolbar.findViewById(R.id.tv_next);
        rlChangeProfilePicture = findViewById(R.id.rl_change_profile_picture);
        ivUserProfile = findViewById(R.id.iv_user_profile);
        tvFullName = findViewById(R.id.tv_user_name);
        tvChangePassword = findViewById(R.id.tv_change_password);

        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etEmail = findViewById(R.id.et_email);
        etMobileNumber = findViewById(R.id.et_mobile_number);
        etBio = findViewById(R.id.et_bio);
        tvCountryCode = findViewById(R.id.tv_country_code);

        sessionManager = new SessionManager(mActivity);

    }

    /**
     * Reads only the first entry of the result list and copies each value into its view. The
     * header name is first and last name joined by one space, for example "Ana" and "Ruiz" give
     * "Ana Ruiz".
     */
    private void parseResponse(UserDetailResponse userDetailResponse) {
        // A new loader is made on each call; it loads the picture at the given URL into the avatar
        // view.
        ImageLoader imageLoader = new ImageLoader(mActivity);
        imageLoader.displayImage(userDetailResponse.getResult().get(0).getUserProfilePic(), ivUserProfile, null, 256);
        tvFullName.setText(userDetailResponse.getResult().get(0).getFirstName() + " " + userDetailResponse.getResult().get(0).getLastName());
        etFirstName.setText(userDetailResponse.getResult().get(0).getFirstName());
        etLastName.setText(userDetailResponse.getResult().get(0).getLastName());
        etEmail.setText(userDetailResponse.getResult().get(0).getEmail());
        etMobileNumber.setText(userDetailResponse.getResult().get(0).getMobileNumber());
        tvCountryCode.setText(userDetailResponse.getResult().get(0).getMobileCountryCode());
        etBio.setText(userDetailResponse.getResult().get(0).getBio());

        // An empty fbId leaves the email box editable; any other value disables it, so the user
        // cannot change that address here.
        fbid= userDetailResponse.getResult().get(0).getFbId();
        if (fbid.equalsIgnoreCase("")){
            etEmail.setEnabled(true);
            System.out.println("Fbid>>"+fbid);
        }else {
            etEmail.setEnabled(false);
            System.out.println("Fbid not null>>"+fbid);
        }
    }

    /**
     * Shows a blocking spinner, then fetches the profile with the stored token and user id. The
     * spinner is dismissed on every way out: the no-network branch, onError and onNext.
     */
    private void getUserDetail() {
        try {
            // Showing the dialog can throw if the window is not ready; the failure is only printed
            // so the fetch still runs.
            progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        }catch (Exception e){
            System.out.println("Dialog error>>"+e.toString());
        }
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            // The network call runs on a new thread, and results come back on the main thread so
            // parseResponse can touch views.
            userSubs = rccApi.userDetail(sessionManager.getUserDetail().get("user_token"),sessionManager.getUserDetail().get("user_id"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserDetailResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        // Only a socket timeout or an HTTP 500 gets a toast. Any other failure
                        // just closes the spinner, leaving the form as the layout set it.
                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            if (e instanceof SocketTimeoutException) {
                                Toast.makeText(mActivity, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else if (e instanceof HttpException) {
                                HttpException httpE = (HttpException) e;
                                if (httpE.code() == 500) {
                                    Toast.makeText(mActivity, R.string.server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onNext(UserDetailResponse userDetailResponse) {
                            // On success the response is also stored in the application object,
                            // where other code can read it without fetching again.
                            if (!userDetailResponse.isError()) {
                                CymeDorApplication.getInstance().setUserDetailResponse(userDetailResponse);
                                parseResponse(userDetailResponse);
                            } else {
                                Toast.makeText(mActivity, userDetailResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
        } else {
            progressDialog.dismiss();
            NetworkUtils.showNoConnectionDialog(mActivity);
        }
    }

    /**
     * Single click handler for the toolbar back button, the Save button, the photo area, the
     * change-password link and the country code box. It tells them apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_next:
                Log.i(TAG, "onClick: "+imageUrl);
                // imageUrl is only non-null once storeImage has run in this activity. Only then
                // does Save send the photo as a multipart upload. Otherwise the text fields go as
                // a plain form post.
                if (imageUrl!=null) {
                    uploadToServer();
                }else {
                    sendToBackEnd();
                }

                break;

            case R.id.rl_change_profile_picture:
                showImageChooserAlertDialog();
                break;

            case R.id.tv_change_password:
                showChangePasswordDialog();
                break;
            case R.id.tv_country_code:
                showCountryCodeDialog();
                break;

        }
    }

    /**
     * Opens a title-less popup listing country codes from CountryCodeAdapter. Tapping a row copies
     * its code text into the country code box and closes the popup.
     */
    private void showCountryCodeDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dialog_country_code_chooser, null);
        // The shared dialog field is overwritten here, so it always refers to the popup built most
        // recently.
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popupView);
        dialog.show();
        // The width is set only after show(), because the window's layout is applied once the
        // dialog is on screen; this makes the popup full width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = popupView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.select_country);
        final ListView lvCodes = popupView.findViewById(R.id.lv_code);
        final CountryCodeAdapter codeAdapter = new CountryCodeAdapter(mActivity);
        lvCodes.setAdapter(codeAdapter);

        lvCodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is read from the tapped row's own tv_code view, not looked up through
                // the adapter by position.
                TextView tvCode = view.findViewById(R.id.tv_code);
                Log.i(TAG, "onItemSelected: " + tvCode.getText());
                tvCountryCode.setText(tvCode.getText());
                dialog.dismiss();
            }
        });
        codeAdapter.notifyDataSetChanged();
    }

    /**
     * The three password boxes are kept in fields because sendPasswordToServer reads them after
     * this dialog is built.
     */
    private void showChangePasswordDialog() {
        // Inflated without a parent, so the layout's root sizing comes from the setLayout call
        // after show().
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dialog_change_password, null);
        // Reuses the shared dialog field, which the request callback in sendPasswordToServer later
        // dismisses.
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popupView);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        etCurrentPassword = popupView.findViewById(R.id.et_current_password);
        etNewPassword = popupView.findViewById(R.id.et_new_password);
        etConfirmPassword = popupView.findViewById(R.id.et_confirm_password);

        TextView tvSave = popupView.findViewById(R.id.tv_save);
        TextView tvCancel = popupView.findViewById(R.id.tv_cancel);

        InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can start typing a password at once.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPasswordToServer();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the three password boxes, shows a spinner, then sends a POST only when all three are
     * filled, the network is up and the new and confirm values match. Only the current and new
     * passwords go to the server; the confirm value is compared here and never sent.
     */
    private void sendPasswordToServer() {
        final String currentPassword = etCurrentPassword.getText().toString().trim();
        final String newPassword = etNewPassword.getText().toString().trim();
        final String confirmPassword = etConfirmPassword.getText().toString().trim();
        // Checked up front so a missing connection can fall into the same branch as empty fields
        // and show the no-connection dialog.
        final boolean isNetwork = NetworkUtils.isNetworkAvailable(mActivity);
        // Shown before validation, so every branch below must dismiss it.
        progress = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
        // Passwords are trimmed first, so a box holding only spaces counts as empty.
        if (!currentPassword.equals("") && !newPassword.equals("") && !confirmPassword.equals("") && isNetwork) {
            if (newPassword.equals(confirmPassword)) {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.USER_CHANGE_PASSWORD,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                JSONObject jsonObject = null;
                                // The spinner goes whatever the answer, a body that is not JSON too.
                                progress.dismiss();
                                try {
                                    jsonObject = new JSONObject(response);
                                    // A refused change keeps the dialog open for another try.
                                    if (!jsonObject.getBoolean("error")) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d("Error", "Error: " + error.getMessage());
                                Log.d("Error", "JSONErrorMSG: " + error.getMessage());
                                Log.d("Error", "JSONErrorStack: " + error.getStackTrace());
                                // Any Volley failure, including a timeout, gets the same generic
                                // toast; the dialog stays open so the user can retry.
                                Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                                progress.dismiss();
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        // The session token goes in an access-token header, not in the form body.
                        headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // The user id is read from the session again when Volley builds the body,
                        // not captured when the button was pressed.
                        params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                        params.put("current_password", currentPassword);
                        params.put("new_password", newPassword);
                        return params;
                    }
                };
                // The request is queued on the application-wide Volley queue.
                CymeDorApplication.getInstance().addToRequestQueue(stringRequest);
                // The timeout comes from Constants and the retry count is zero, so a timed-out
                // password change is not sent again.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            } else {
                // On a mismatch only the confirm box is marked, and nothing is sent.
                etConfirmPassword.setError(getResources().getString(R.string.unmatched_password));
                progress.dismiss();
            }
        } else {
            // Marks each empty box that has its own message, and shows the no-connection dialog if
            // the network was down; several of these can show at once.
            progress.dismiss();
            if (currentPassword.equals("")) {
                etCurrentPassword.setError(getString(R.string.enter_current_password));
            }
            if (newPassword.equals("")) {
                etNewPassword.setError(getString(R.string.enter_new_password));
            }
            if (!isNetwork) {
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        }
    }

    /**
     * Asks whether to take a photo or pick one from the gallery. Both choices start another
     * activity for a result, and onActivityResult picks the outcome up by request code.
     */
    public void showImageChooserAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.choose_picture_method)
                .setCancelable(true)
                .setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Makes an empty MediaStore entry first, so the camera has a target
                            // URI to write the full-size picture into.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT set, the picture is written to imageUri and not
                            // returned in the result Intent, which is why the CAMERA branch reads
                            // imageUri.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, CAMERA);
                        } catch (Exception e) {
                            // Any failure while making the entry or starting the camera ends with
                            // a toast and no camera launch.
                            Toast.makeText(mActivity, getString(R.string.error_starting_camera), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.gallery, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Picks an image from the shared external image collection; the chosen
                        // item's URI comes back in the result Intent's data.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, GALLERY);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Local file path of the last photo saved by storeImage. onClick tests it to choose the upload
     * path, and uploadToServer sends the file at this path.
     */
    private String imageUrl;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches do the same steps: resolve a file path, read the EXIF orientation, decode,
        // rotate and store at a quality chosen by file size. They differ in where the path comes
        // from and in how failures are reported.
        switch (requestCode) {
            case GALLERY:
                // A cancelled pick or a result with no URI gets the cannot-upload toast, and
                // imageUrl is left as it was.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    try {
                        Uri selectedImage = data.getData();
                        // FileUtils turns the content URI into a file path, because ExifInterface
                        // and decodeFile below both need a path.
                        String realPath = FileUtils.getPath(mActivity, selectedImage);

                        ExifInterface ei = new ExifInterface(realPath);
                        int orientation = ei.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        // Maps the EXIF tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180
                        // and ROTATE_270 gives 270. Any other value, including NORMAL and the flip
                        // tags, leaves 0, so no rotation is applied.
                        int angle = 0;
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                angle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                angle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                angle = 270;
                                break;

                        }
                        Log.i("orientation", "Exif orientation: " + orientation);

                        // load the bitmap from the file by the path provided
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // RGB_565 takes 2 bytes per pixel instead of 4. A 4000x3000 photo decodes
                        // to about 24 MB instead of 48 MB, which lowers the chance of the
                        // OutOfMemoryError caught below.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;

                        try {
                            final Bitmap b = BitmapFactory.decodeFile(realPath, options);

                            // generate a new bitmap from the original by using the transform matrix
                            Matrix m = new Matrix();
                            m.postRotate(angle);
                            Log.i(TAG, "onActivityResult: height" + b.getHeight());
                            // Rotating a 4000x3000 bitmap by 90 gives a 3000x4000 upright copy;
                            // with angle 0 the copy has the same size.
                            final Bitmap b1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                            File file = new File(realPath);
                            // The size test uses the original file on disk, not the decoded
                            // bitmap. Integer division rounds down at each step: 1,900,000 bytes
                            // gives 1855 KB and then 1 MB, which is not above 1, so quality 70 is
                            // used. 2,200,000 bytes gives 2148 KB and then 2 MB, so quality 20 is
                            // used.
                            long size = file.length();
                            size = size / 1024;
                            long sizeMb = size / 1024;
                            Log.e("size33 KB", size + "");
                            if (sizeMb > 1)
                                storeImage(b1, "profile.jpg", true);
                            else
                                storeImage(b1, "profile.jpg", false);

                        } catch (OutOfMemoryError ete) {
                            // A bitmap too large for memory is caught here, so the app shows a
                            // toast instead of crashing.
                            Toast.makeText(mActivity, R.string.out_of_memory, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.cannot_upload_image, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.cannot_upload_image, Toast.LENGTH_SHORT).show();
                }
                break;

            case CAMERA:
                try {

                    // The camera wrote into imageUri, so the path comes from the MediaStore row
                    // created before the capture.
                    String realPath = this.getRealPathFromURI(imageUri);
                    ExifInterface ei = new ExifInterface(realPath);
                    int orientation = ei.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int angle = 0;
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            angle = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            angle = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            angle = 270;
                            break;

                    }
                    Log.i("orientation", "Exif orientation: " + orientation);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;
                    try {
                        final Bitmap b = BitmapFactory.decodeFile(realPath, options);

                        // generate a new bitmap from the original by using the transform matrix
                        Matrix m = new Matrix();
                        m.postRotate(angle);
                        final Bitmap b1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);

                        File file = new File(realPath);
                        long size = file.length();
                        // Same rounding as the gallery branch, done in one expression: only files
                        // of at least 2 MB (2,097,152 bytes) give a size above 1 and get the
                        // stronger compression.
                        size = size / 1024 / 1024;
                        Log.e("size33", size + "");
                        if (size > 1)
                            storeImage(b1, "profile.jpg", true);
                        else
                            storeImage(b1, "profile.jpg", false);

                    } catch (OutOfMemoryError ete) {
                        Toast.makeText(mActivity, R.string.out_of_memory, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ete) {
                    // An out-of-memory error thrown outside the inner try, for example while
                    // reading EXIF, gets its own toast; other exceptions are only printed.
                    Toast.makeText(mActivity, R.string.memory_error_image, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Looks up the DATA column, the file path, of the first row that the content URI resolves to.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, which is why it is not closed
        // here.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Writes the bitmap as a JPEG into a fixed folder on external storage, replacing any earlier
     * file of the same name. It then records the path in imageUrl and shows the saved file in the
     * avatar. isScaleRequired chooses quality 20 instead of 70.
     */
    private void storeImage(Bitmap bitmapImage, String imgName, boolean isScaleRequired) {
        String path = Environment.getExternalStorageDirectory() + "/CymeDor/";
        File file = new File(path);
        // Creates the folder and any missing parents; it does nothing if the folder already
        // exists.
        file.mkdirs();
        try {
            File imageFile = new File(file, imgName);
            // Every pick reuses the same file name, so the earlier picture is deleted before the
            // new one is written.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(imageFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            if (isScaleRequired == false)
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            else
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 20, bos);

            // Flushing and closing the buffered stream pushes the last bytes to disk before
            // Picasso reads the file back.
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {

            Log.w("error", "Error saving image file: " + e.getMessage());

        } catch (IOException e) {

            Log.w("error", "Error saving image file: " + e.getMessage());

        }
        // imageUrl is set after the try block, so it is set even when one of the catches above
        // ran.
        imageUrl = Environment.getExternalStorageDirectory() + "/CymeDor/" + imgName;
        Log.i("saved", "Saved--- Image path: " + imageUrl);
        // The memory cache is skipped because every pick reuses the same path; a cached entry for
        // that path would show the previous picture.
        Picasso.with(mActivity).load("file://" + imageUrl)
                .placeholder(R.drawable.verify_camera).skipMemoryCache()
                .error(R.drawable.verify_camera).fit().centerCrop().into(ivUserProfile);
    }

    /**
     * Sends the form fields and the saved photo in one multipart request through Ion. It shows the
     * upload percentage in a non-cancellable dialog, and on success updates the session and closes
     * the screen. It needs every field filled and a 10-character mobile number.
     */
    private void uploadToServer() {
        progress = new ProgressDialog(mActivity);
        progress.setMessage(getString(R.string.uploading) + "(0 %)");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.show();
        // All values are trimmed, so a box holding only spaces fails the emptiness checks below.
        final String firstName = etFirstName.getText().toString().trim();
        final String lastName = etLastName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String mobileNumber = etMobileNumber.getText().toString().trim();
        final String countryCode = tvCountryCode.getText().toString().trim();
        final String bio = etBio.getText().toString().trim();
        final String userId = sessionManager.getUserDetail().get("user_id");
        final String userToken = sessionManager.getUserDetail().get("user_token");
        Log.i(TAG, "uploadToServer:userid " + userId);
        Log.i(TAG, "uploadToServer:imageUrl " + imageUrl);

        Log.i(TAG, "uploadToServer:firstName " + firstName);
        Log.i(TAG, "uploadToServer:lastName " + lastName);
        Log.i(TAG, "uploadToServer:email " + email);
        Log.i(TAG, "uploadToServer:mobileNumber " + mobileNumber);
        Log.i(TAG, "uploadToServer:bio " + bio);
        // The mobile number must be exactly 10 characters after trimming; for example "98765 4321"
        // (with a space) counts as 10 and passes.
        if (!firstName.equals("") && !lastName.equals("") && !email.equals("") && !bio.equals("") && !mobileNumber.equals("") && !countryCode.equals("") && mobileNumber.length() == 10) {
            if (NetworkUtils.isNetworkAvailable(mActivity)) {
                try {
                    Ion.with(mActivity)
                            .load(Constants.USER_UPDATE_PROFILE)
                            .uploadProgressHandler(new ProgressCallback() {
                                public void onProgress(long downloaded, long total) {
                                    // Percentage of bytes sent so far: 512 of 2048 bytes gives 25,
                                    // and the message reads "(25 %)" after the uploading text.
                                    int progressPercent = (int) ((downloaded * 100) / total);
                                    progress.setMessage(getString(R.string.uploading) + "(" + progressPercent + " %)");
                                }
                            }).addHeader("access-token", userToken)
                            .setMultipartParameter("user_id", userId)
                            .setMultipartParameter("first_name", firstName)
                            .setMultipartParameter("last_name", lastName)
                            .setMultipartParameter("email", email)
                            .setMultipartParameter("mobile_country_code", countryCode)
                            .setMultipartParameter("mobile_number", mobileNumber)
                            .setMultipartParameter("bio", bio)
                            .setMultipartFile("profile_pic", "application/zip", new File(imageUrl))
                            .asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    // The dialog is dismissed first, so it closes whether the
                                    // request failed, returned JSON or returned something else.
                                    progress.dismiss();
                                    // A failure and a body are handled independently; if Ion
                                    // returns both, the toast shows and the body is still parsed.
                                    if (e != null)
                                        Toast.makeText(mActivity, R.string.error_while_uploading_photo, Toast.LENGTH_SHORT).show();
                                    if (result != null) {
                                        try {
                                            Log.i(TAG, "onCompleted: " + result);
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (!jsonObject.getBoolean("error")) {
                                                // A changed mobile number marks the number
                                                // unverified in the session and opens the
                                                // verification screen. The comparison is against the
                                                // number stored before this save.
                                                if (!mobileNumber.equalsIgnoreCase(sessionManager.getMobileNumber())) {
                                                    sessionManager.setMobileVerified(false);
                                                    startActivity(new Intent(mActivity, ActivityMobileVerification.class));
                                                }
                                                // The session is updated only after the server
                                                // accepts the change, so a refused save leaves the
                                                // stored profile as it was.
                                                sessionManager.setCountryCode(countryCode);
                                                sessionManager.setMobileNumber(mobileNumber);
                                                sessionManager.setUserDetail(userId, firstName, lastName, email, userToken);
                                                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                                // Local broadcast with action "profile_pic" and
                                                // message "refresh", which lets any receiver
                                                // registered in this process reload the profile.
                                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast
                                                        (new Intent("profile_pic").putExtra("message", "refresh"));

                                                // Finishing after startActivity lets the
                                                // verification screen, when opened, take the place
                                                // of this one.
                                                finish();

                                            } else {
                                                Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();

                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mActivity,"network error",Toast.LENGTH_SHORT).show();
                progress.dismiss();
                NetworkUtils.showNoConnectionDialog(mActivity);
            }
        } else {
            // Marks only the first failing box in the order first name, last name, email, mobile,
            // bio, then mobile length, and stops there.
            progress.dismiss();
            if (firstName.equals("")) {
                etFirstName.setError(getString(R.string.enter_first_name));
                return;
            }
            if (lastName.equals("")) {
                etLastName.setError(getString(R.string.enter_last_name));
                return;
            }
            if (email.equals("")) {
                etEmail.setError(getString(R.string.enter_email));
                return;
            }
            if (mobileNumber.equals("")) {
                etMobileNumber.setError(getString(R.string.enter_mobile_number));
                return;
            }
            if (bio.equals("")) {
                etBio.setError(getString(R.string.enter_biodata));
                return;
            }
            if (mobileNumber.length() != 10) {
                etMobileNumber.setError(getString(R.string.enter_ten_digit_mobile_number));
                return;
            }
        }
    }

    /**
     * Saves the text fields without a photo as a Volley form POST. It first requires a non-empty
     * bio and runs it through Utils.getFilterBioText, then applies the same field checks as
     * uploadToServer plus a network check. On success it updates the session, broadcasts a refresh
     * and finishes.
     */
    private void sendToBackEnd() {
        final String firstName = etFirstName.getText().toString().trim();
        final String lastName = etLastName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String mobileNumber = etMobileNumber.getText().toString().trim();
        bio = etBio.getText().toString().trim();
        final String countryCode = tvCountryCode.getText().toString().trim();
        final String userId = sessionManager.getUserDetail().get("user_id");
        final String userToken = sessionManager.getUserDetail().get("user_token");
        final boolean isNetwork = NetworkUtils.isNetworkAvailable(mActivity);

        // An empty bio stops here with a toast, before the spinner is shown or any other field is
        // checked.
        if (bio.isEmpty() && bio.equalsIgnoreCase(""))
            Toast.makeText(mActivity, getResources().getString(R.string.enter_biodata), Toast.LENGTH_SHORT).show();

        else {

            // The filtered bio is what gets sent, because bio is overwritten here and getParams
            // reads the field.
            bio = Utils.getFilterBioText(bio);
            // A filter result of a single space is treated as a rejection: the bio box is cleared,
            // a message is shown and nothing is sent.
            if (bio.equalsIgnoreCase(" ")) {
                etBio.setText("");
                Toast.makeText(mActivity, getResources().getString(R.string.phone_no_email_not_allowed), Toast.LENGTH_SHORT).show();
            } else {
                // Shown only once the bio has passed; each branch below dismisses it.
                progress = ProgressDialog.show(mActivity, "", getString(R.string.loading), true, false);
                if (!firstName.equals("") && !lastName.equals("") && !mobileNumber.equals("") && mobileNumber.length() == 10 && !countryCode.equals("") && !email.equals("") && !bio.equals("") && isNetwork) {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.USER_UPDATE_PROFILE,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject = null;
                                    try {
                                        Log.i(TAG, "onCompleted: " + response);
                                        jsonObject = new JSONObject(response);
                                        if (!jsonObject.getBoolean("error")) {
                                            // Same rule as the upload path: a number that differs
                                            // from the stored one is marked unverified and the
                                            // verification screen opens before this one finishes.
                                            if (!mobileNumber.equalsIgnoreCase(sessionManager.getMobileNumber())) {
                                                sessionManager.setMobileVerified(false);
                                                startActivity(new Intent(mActivity, ActivityMobileVerification.class));
                                            }
                                            sessionManager.setCountryCode(countryCode);
                                            sessionManager.setMobileNumber(mobileNumber);
                                            sessionManager.setUserDetail(userId, firstName, lastName, email, userToken);
                                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast
                                                    (new Intent("profile_pic").putExtra("message", "refresh"));
                                            finish();

                                        } else {
                                            progress.dismiss();
                                            Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();

                                    }
                                    // Runs after both the success and error branches, and after a
                                    // JSON parse failure, so the spinner never stays up once a
                                    // response arrives.
                                    progress.dismiss();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("Error", "Error: " + error.getMessage());
                                    Log.d("Error", "JSONErrorMSG: " + error.getMessage());
                                    Log.d("Error", "JSONErrorStack: " + error.getStackTrace());

                                    // Any Volley failure, including a timeout, gets one generic
                                    // toast; the form keeps its values for another try.
                                    Toast.makeText(mActivity, "Server error!", Toast.LENGTH_LONG).show();
                                    progress.dismiss();
                                }
                            }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("access-token", sessionManager.getUserDetail().get("user_token"));
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            // The user id in the body is read from the session when Volley builds
                            // the request, matching the header token below.
                            params.put("user_id", sessionManager.getUserDetail().get("user_id"));
                            params.put("first_name", firstName);
                            params.put("last_name", lastName);
                            params.put("email", email);
                            params.put("mobile_country_code", countryCode);
                            params.put("mobile_number", mobileNumber);
                            params.put("bio", bio);
                            Log.i(TAG, "getParams: " + params);
                            return params;
                        }
                    };
                    CymeDorApplication.getInstance().addToRequestQueue(stringRequest);
                    // Zero retries, so a timed-out profile update is not posted twice.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                } else {
                    // Marks only the first failing box, in the same order as uploadToServer; the
                    // no-connection dialog shows only when every field check passed.
                    progress.dismiss();
                    if (firstName.equals("")) {
                        etFirstName.setError(getString(R.string.enter_first_name));
                        return;
                    }
                    if (lastName.equals("")) {
                        etLastName.setError(getString(R.string.enter_last_name));
                        return;
                    }
                    if (email.equals("")) {
                        etEmail.setError(getString(R.string.enter_email));
                        return;
                    }
                    if (mobileNumber.equals("")) {
                        etMobileNumber.setError(getString(R.string.enter_mobile_number));
                        return;
                    }
                    if (bio.equals("")) {
                        etBio.setError(getString(R.string.enter_biodata));
                        return;
                    }
                    if (mobileNumber.length() != 10) {
                        etMobileNumber.setError(getString(R.string.enter_ten_digit_mobile_number));
                        return;
                    }
                    if (!isNetwork) {
                        NetworkUtils.showNoConnectionDialog(mActivity);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the profile fetch if it is still running, so onNext or onError cannot touch
        // views or dismiss a dialog of a destroyed activity.
        if (userSubs != null && !userSubs.isUnsubscribed())
            userSubs.unsubscribe();
        super.onDestroy();
    }
}
