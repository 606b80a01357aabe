// Stand-in for the Google Maps view: a FrameLayout holding one GoogleMap. It draws no tiles; it
// holds the my-location button (id 2, next to a view with id 1, in a RelativeLayout), passes taps
// to the map (performClick taps the centre) and tells the map when it is first shown.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout controls = new RelativeLayout(context);
        View anchor = new View(context);
        anchor.setId(1);
        controls.addView(anchor, new RelativeLayout.LayoutParams(0, 0));
        ImageView button = new ImageView(context);
        button.setId(2);
        button.setContentDescription("My Location");
        button.setImageResource(android.R.drawable.ic_menu_mylocation);
        button.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(button, params);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new GoogleMap(this, button);
    }

    /**
     * These lifecycle calls do nothing, and the map works without them, while a real MapView shows
     * nothing until they are passed on.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isShown()) {
            map.shown();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (map != null && isShown()) {
            map.shown();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only lifting a finger counts, as a tap at that point; drags and pinches move nothing
        // here, unlike Google Maps.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        map.tap(getWidth() / 2f, getHeight() / 2f);
        return true;
    }
}
