package co.cymedor.Utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Custom http request body class for tracking the progress of a file upload.
 */

public class ProgressRequestBody extends RequestBody {
    private File mFile;
    private UploadCallbacks mListener;
    private String mContentType;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
        void onError();

        void onFinish();
    }

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public ProgressRequestBody(final File file, String contentType, final UploadCallbacks listener) {
        mContentType = contentType;
        mFile = file;
        mListener = listener;
    }

    private String mPath;

    @Override
    public MediaType contentType() {
        //e.g. "image/*"
        return MediaType.parse(mContentType+"/*");
    }

    @Override
    public long contentLength() throws IOException {
        // The length is read from the file on each call, so the file must not change between
        // contentLength and writeTo.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();

        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            // Progress is posted once each chunk is written, counting it. With a 4096-byte file the
            // updates are 50% then 100%. An empty file posts nothing.
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                // Each post gets its own ProgressUpdater holding the counts at that moment, so a
                // later chunk cannot change an earlier update.
                handler.post(new ProgressUpdater(uploaded, fileLength));
            }
        } finally {
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            // Integer percentage: after the first 2048 bytes of a 3000-byte file this gives
            // 100*2048/3000 = 68, then 100.
            mListener.onProgressUpdate((int)(100*mUploaded /mTotal));
        }
    }
}
