/*
 * Draws five stars, each built as a path in starPath. Each star is painted with the empty paint,
 * then with the filled paint under a clip as wide as that star's share of score. The measured size
 * comes from a density-scaled default star size and gap. The drawn size is recomputed from the
 * actual width and height, so the stars shrink to fit a smaller view. Touches turn the x position
 * into a star count, store it, redraw and report it to the callback, while setScore changes the
 * value without calling the callback.
 */
package co.cymedor.views.customrating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of five stars showing a score from 0 to 5 (partly filled stars for fractions). Touching
 * or dragging across it sets a whole-star score and reports it to the callback.
 */
public class CustomRatingBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int FILLED_COLOR = 0xFFFFC107;
    private static final int EMPTY_COLOR = 0xFFD6D6D6;

    /**
     * Told of each score the user sets by touch.
     */
    public interface IRatingBarCallbacks {
        void scoreChanged(float score);
    }

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float defaultStarSize;
    private float gap;
    private float score;
    private IRatingBarCallbacks callbacks;

    public CustomRatingBar(Context context) {
        super(context);
        init(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 20dp stars with 4dp gaps, in pixels; at density 2 that is 40px and 8px.
        defaultStarSize = 20 * density;
        gap = 4 * density;
        filledPaint.setColor(FILLED_COLOR);
        emptyPaint.setColor(EMPTY_COLOR);
    }

    public void setScore(float score) {
        this.score = score;
        invalidate();
    }

    public float getScore() {
        return score;
    }

    public void setOnScoreChanged(IRatingBarCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred width is five stars, four gaps and the padding; at density 2 with no padding
        // that is 5*40 + 4*8 = 232px. resolveSize then honours the parent's limits.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + STAR_COUNT * defaultStarSize + (STAR_COUNT - 1) * gap);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + defaultStarSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float starSize() {
        // The smaller of one fifth of the width left after gaps and the inner height, and never
        // below zero.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * gap) / STAR_COUNT;
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(byWidth, byHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        if (size <= 0) {
            return;
        }
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            makeStar(left + size / 2f, top + size / 2f, size / 2f);
            canvas.drawPath(starPath, emptyPaint);
            // Part of star i to fill; e.g. score 3.4 gives 1, 1, 1, 0.4 and 0 for i = 0..4.
            float fill = Math.max(0f, Math.min(1f, score - i));
            if (fill > 0) {
                // save and restore keep the clip to this star only.
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(starPath, filledPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Five-pointed star, point up, in starPath.
     */
    private void makeStar(float cx, float cy, float outer) {
        float inner = outer * 0.4f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            // Ten steps of 36 degrees, starting at -90. On the y-down canvas that is straight up,
            // so point 0 is the top tip, and even points sit on the outer radius.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // the star under the finger and all before it are set
                float touched = (float) Math.ceil((event.getX() - getPaddingLeft()) / (starSize() + gap));
                // Only a changed score redraws and notifies, so a drag within one star calls back
                // once.
                if (touched != score) {
                    score = touched;
                    invalidate();
                    if (callbacks != null) {
                        callbacks.scoreChanged(score);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        // Returns true even for events it ignores, so the rest of the gesture keeps coming to this
        // view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
