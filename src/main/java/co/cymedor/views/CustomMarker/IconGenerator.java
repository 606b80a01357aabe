/*
 * Builds a bitmap for a map marker: it measures the text, sizes a rounded bubble with a downward
 * pointer around it, fills and outlines that path, and draws the text centred in the body. All
 * sizes are in dp or sp and scaled by the screen's densities.
 */
package co.cymedor.views.CustomMarker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Makes map marker bitmaps: the text in a white speech bubble whose pointer marks the position.
 */
public class IconGenerator {

    private static final int FILL_COLOR = 0xFFFFFFFF;
    private static final int STROKE_COLOR = 0xFF9E9E9E;
    private static final int TEXT_COLOR = 0xFF212121;

    private final float density;
    private final float scaledDensity;

    public IconGenerator(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Draws the bubble around the given text and returns it as a bitmap; the pointer tip is at
     * the bottom centre.
     */
    public Bitmap makeIcon(CharSequence text) {
        String label = text == null ? "" : text.toString();
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(14 * scaledDensity);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(TEXT_COLOR);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        // Half the stroke width is kept as margin on every side so the outline isn't clipped at
        // the bitmap's edge.
        float stroke = 1 * density;
        float half = stroke / 2;
        float padH = 8 * density;
        float padV = 4 * density;
        float corner = 4 * density;
        float pointer = 6 * density;

        // The body is never narrower than two corners plus two pointer halves; at density 2 that
        // minimum is 2 * (8 + 12) = 40 pixels, and a 40-pixel label widens it to 40 + 2 * 16 = 72.
        float bodyWidth = Math.max(textPaint.measureText(label) + 2 * padH, 2 * (corner + pointer));
        float bodyBottom = half + (fm.descent - fm.ascent) + 2 * padV;
        int width = (int) Math.ceil(bodyWidth + stroke);
        // The pointer hangs below the body, so its height is added under bodyBottom.
        int height = (int) Math.ceil(bodyBottom + pointer + half);

        float left = half, top = half, right = width - half, cx = width / 2f;
        Path bubble = new Path();
        bubble.moveTo(left + corner, top);
        bubble.lineTo(right - corner, top);
        // Traced clockwise from the top-left corner, with each corner a quarter-circle arc, so one
        // closed path serves both fill and outline.
        bubble.arcTo(new RectF(right - 2 * corner, top, right, top + 2 * corner), -90, 90);
        bubble.lineTo(right, bodyBottom - corner);
        bubble.arcTo(new RectF(right - 2 * corner, bodyBottom - 2 * corner, right, bodyBottom), 0, 90);
        bubble.lineTo(cx + pointer, bodyBottom);
        bubble.lineTo(cx, bodyBottom + pointer);
        bubble.lineTo(cx - pointer, bodyBottom);
        bubble.lineTo(left + corner, bodyBottom);
        bubble.arcTo(new RectF(left, bodyBottom - 2 * corner, left + 2 * corner, bodyBottom), 90, 90);
        bubble.lineTo(left, top + corner);
        bubble.arcTo(new RectF(left, top, left + 2 * corner, top + 2 * corner), 180, 90);
        bubble.close();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setColor(FILL_COLOR);
        canvas.drawPath(bubble, shapePaint);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(stroke);
        shapePaint.setColor(STROKE_COLOR);
        // The outline is drawn after the fill so it stays visible along the edge.
        canvas.drawPath(bubble, shapePaint);

        float textWidth = textPaint.measureText(label);
        // ascent is negative, so subtracting it moves the baseline down from the top padding to
        // where the tallest glyphs just fit.
        canvas.drawText(label, (width - textWidth) / 2f, half + padV - fm.ascent, textPaint);
        return bitmap;
    }
}
