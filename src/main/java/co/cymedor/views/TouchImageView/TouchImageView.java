/*
 * Shows a drawable through an image matrix that starts as a fit-and-centre transform and is then
 * changed in place by pinch and drag gestures. fitImage rebuilds the matrix whenever the drawable
 * or the view size changes. The scale detector multiplies it by a clamped factor, and onTouchEvent
 * adds translations. Each change is followed by keepInView, which shifts the image back so it
 * covers the view or is centred in it. zoom is measured against the fitted size, so the 1x to 4x
 * limits count from the fitted image.
 */
package co.cymedor.views.TouchImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, zooms it with a pinch (1x to 4x) and
 * pans it with a drag, keeping the image on screen.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private Matrix matrix;
    private float zoom = MIN_ZOOM;
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom, then applies only the ratio actually allowed; e.g. at
                // zoom 3.5 a pinch factor of 1.5 gives newZoom 4 and factor 4/3.5, about 1.14.
                float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling about the focus point keeps the spot under the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Resets the zoom: the whole image fits the view, centred.
     */
    private void fitImage() {
        // ImageView's constructor may set an image before this class's fields exist
        if (matrix == null) {
            return;
        }
        zoom = MIN_ZOOM;
        matrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth(), viewHeight = getHeight();
        // With no view size, or a drawable that reports no intrinsic size, the matrix stays
        // identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
            // E.g. a 2000x1000 image in a 1000x800 view gives scale min(0.5, 0.8) = 0.5. That is a
            // 1000x500 image, moved down by (800 - 500) / 2 = 150.
            float scale = Math.min(viewWidth / dw, viewHeight / dh);
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    /**
     * Centres the image on any axis where it is smaller than the view, and otherwise stops it
     * from leaving a gap at an edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Shift for one axis. With viewSize 1000: an image at 100..800 fits, so it moves by 150 - 100
     * = 50 to be centred. One at 200..1400 moves by -200 to close the left gap. One at -600..600
     * moves by 400 so its right edge meets the view's.
     */
    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can follow a pinch; panning below is skipped
        // while a pinch is in progress.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // follow a finger that stays down, so the image does not jump
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                // Updated even during a pinch, so panning afterwards starts from where the finger
                // is, without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
