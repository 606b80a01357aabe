/*
 * Lets the user pick up to five images from the device's external media store and returns them to
 * the calling activity. onCreate queries all image paths, newest first, wraps each in an unchecked
 * MultiplePhotoModel and shows the list in a grid through MultipleImageAdapter. Grid taps flip a
 * model's checked flag, while count tracks how many are set. Both the back icon and the save label
 * go through onBackPressed, which returns the adapter's getCheckedItems list as the activity
 * result.
 */
package co.cymedor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.cymedor.Adapter.MultipleImageAdapter;
import co.cymedor.R;
import co.cymedor.model.MultiplePhotoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultipleImageSelectActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Activity mActivity;

    private TextView tvNext,tvTitle;
    private ImageView ivBack;

    private static final String TAG = MultipleImageSelectActivity.class.getSimpleName();
    private List<MultiplePhotoModel> imagePathList;
    private GridView imageGridView;
    private MultipleImageAdapter imageAdapter;
    /**
     * Number of models checked through grid taps; it is compared against 5 before each new check.
     */
    private int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_image_select);
        mActivity=this;
        init();
        initListener();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tvTitle.setText(getResources().getText(R.string.select_photos));
        String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};
        // Sorting on the datetaken column puts the most recent photos first in the grid.
        Cursor cursor = managedQuery(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, // Which columns to return
                null,       // Return all rows
                null,
                "datetaken DESC");

        List<MultiplePhotoModel> filePaths=new ArrayList<>();

        // Each row becomes one unchecked model holding the file path from the DATA column, so the
        // grid starts with nothing selected, matching count at 0.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            filePaths.add(new MultiplePhotoModel(cursor.getString(dataColumnIndex),false));
        }
        imageAdapter = new MultipleImageAdapter(mActivity, filePaths);
        imageGridView.setAdapter(imageAdapter);
        tvNext.setText(getResources().getString(R.string.save));
        tvNext.setVisibility(View.VISIBLE);

    }
    private void init(){
        toolbar=findViewById(R.id.app_toolbar);
        ivBack=toolbar.findViewById(R.id.iv_back);
        tvTitle=toolbar.findViewById(R.id.tv_title);
        tvNext=toolbar.findViewById(R.id.tv_next);
        imageGridView=findViewById(R.id.gridview_image);
    }
    private void initListener(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Save does nothing of its own: it ends the screen the same way back does, so the
        // selection is returned either way.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MultiplePhotoModel model=(MultiplePhotoModel) parent.getItemAtPosition(position);
                Log.i(TAG, "onItemClick: "+position);
                // Unchecking always succeeds, but checking succeeds only below the cap. With count
                // at 5, tapping an unchecked cell shows the limit toast and leaves it unchecked,
                // while tapping a checked one drops count to 4 and frees a slot.
                if(model.isUrlChecked()){
                    model.setUrlChecked(false);
                    count--;
                }
                else {
                    if(count<5) {
                        model.setUrlChecked(true);
                        count++;
                    }
                    else {
                        Toast.makeText(mActivity,R.string.atmost_five_images, Toast.LENGTH_SHORT).show();
                    }
                }
                // The model was changed in place, so the adapter must be told to redraw its cells.
                imageAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The result is RESULT_OK only when the returned list is non-empty. An empty list gives
        // RESULT_CANCELED but is still sent under image_path_list. When this activity has a parent
        // activity, the result is set on the parent instead.
        imagePathList=imageAdapter.getCheckedItems();
        Intent returnIntent = new Intent().putExtra("image_path_list", (Serializable) imagePathList);
        if (getParent() == null) {
            setResult(imagePathList.size() != 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent);
        } else {
            getParent().setResult(imagePathList.size() != 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent);
        }
        finish();

    }
}
