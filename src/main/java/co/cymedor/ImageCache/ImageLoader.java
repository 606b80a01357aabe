/*
 * Resolves an image URL to a bitmap through three levels: a process-wide LruCache keyed by URL and
 * size, a file in the cache directory named after the URL's hash, and finally a download.
 * displayImage either sets a cached bitmap at once or clears the view and queues a PhotoLoader on
 * a shared pool. The loader decodes a downsampled bitmap, caches it and posts back to the main
 * thread. There the bitmap is applied only if the imageViews map still holds the same URL for that
 * view.
 */
package co.cymedor.ImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the main thread. Downloads are kept as files in the
 * cache directory and decoded bitmaps in memory; a recycled view shows only the image last asked
 * for it.
 */
public class ImageLoader {

    // shared by all loaders: one memory cache and one download pool per process
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        // Entries are weighed in bytes, so the cache holds up to an eighth of the heap limit; a
        // 256 MB limit gives a 32 MB cache.
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * At most five loads run at once, and further requests wait in the pool's queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * Weak keys let an entry drop out once its view is garbage collected, and the synchronized
     * wrapper guards the map against concurrent access.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "ImageCache");
        cacheDir.mkdirs();
    }

    /**
     * Shows the image at url in imageView, scaled down to about requiredSize pixels. The progress
     * bar (may be null) is shown while the image loads and hidden when it is done or failed.
     */
    public void displayImage(String url, ImageView imageView, ProgressBar progressBar, int requiredSize) {
        if (url == null || url.trim().isEmpty()) {
            // Forgetting the view makes any pending load for it fail the URL check when it
            // finishes, so an earlier image cannot land in it.
            imageViews.remove(imageView);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            return;
        }
        imageViews.put(imageView, url);
        // The key includes the size, so the same URL decoded at 256 and at 512 is held as two
        // entries.
        Bitmap bitmap = memoryCache.get(url + "#" + requiredSize);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            return;
        }
        // Clears a recycled view so it does not keep showing the previous row's image while this
        // one loads.
        imageView.setImageDrawable(null);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        executorService.submit(new PhotoLoader(url, imageView, progressBar, requiredSize));
    }

    private class PhotoLoader implements Runnable {
        private final String url;
        private final ImageView imageView;
        private final ProgressBar progressBar;
        private final int requiredSize;

        PhotoLoader(String url, ImageView imageView, ProgressBar progressBar, int requiredSize) {
            this.url = url;
            this.imageView = imageView;
            this.progressBar = progressBar;
            this.requiredSize = requiredSize;
        }

        @Override
        public void run() {
            final Bitmap bitmap = getBitmap(url, requiredSize);
            // A failed load is not cached, so the next request for this URL tries again.
            if (bitmap != null)
                memoryCache.put(url + "#" + requiredSize, bitmap);
            // Views may only be touched on the main thread, hence the post to the main looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // the view was given another image meanwhile
                    if (!url.equals(imageViews.get(imageView)))
                        return;
                    if (bitmap != null)
                        imageView.setImageBitmap(bitmap);
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private Bitmap getBitmap(String url, int requiredSize) {
        // The same URL always maps to the same file name, so a file left by an earlier download is
        // reused instead of fetched again.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        Bitmap bitmap = decodeFile(file, requiredSize);
        if (bitmap != null)
            return bitmap;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn instanceof HttpURLConnection)
                ((HttpURLConnection) conn).setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            Utils.copyStream(is, os);
            os.close();
            is.close();
            return decodeFile(file, requiredSize);
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Removes a partly written file so the next attempt downloads again instead of
            // decoding it.
            file.delete();
            return null;
        }
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps both sides at least
     * requiredSize.
     */
    private Bitmap decodeFile(File file, int requiredSize) {
        if (!file.exists())
            return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            int width = bounds.outWidth, height = bounds.outHeight;
            int scale = 1;
            // E.g. a 2000 by 1500 image with requiredSize 512 halves once to 1000 by 750. It then
            // stops because 500 is below 512, giving scale 2.
            while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
