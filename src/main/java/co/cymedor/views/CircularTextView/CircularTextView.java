/*
 * Paints a filled circle behind the TextView's own text, after forcing the view square so the
 * circle spans it fully.
 */
package co.cymedor.views.CircularTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView drawn centred in a filled circle, e.g. an unread-count badge.
 */
public class CircularTextView extends TextView {

    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context) {
        super(context);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        solidPaint.setStyle(Paint.Style.FILL);
        // Transparent until setSolidColor is called, so by default only the text shows.
        solidPaint.setColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
    }

    /**
     * Sets the circle's fill colour, given as "#RRGGBB" or "#AARRGGBB".
     */
    public void setSolidColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        solidPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // square, so the text fits inside the circle
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        int squareSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // Measures again with the larger side as an exact size; e.g. 30 by 20 becomes 30 by 30.
        super.onMeasure(squareSpec, squareSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, solidPaint);
        // The circle is drawn first so the text lands on top of it.
        super.onDraw(canvas);
    }
}
