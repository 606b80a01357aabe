package co.cymedor.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked content or file URI into a file path that ExifInterface and BitmapFactory can
 * read.
 */
public class FileUtils {

    /**
     * A file URI gives its path; a content URI gives the media store's file path when it has one,
     * otherwise a copy of the content in the cache directory. Null when nothing can be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && cursor.getString(index) != null && new File(cursor.getString(index)).canRead())
                    return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            OutputStream out = new FileOutputStream(file);
            co.cymedor.ImageCache.Utils.copyStream(in, out);
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
