package co.cymedor.views.Swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A swipe-to-reveal row. Its last child is the surface view; its first child is the bottom view,
 * hidden behind the surface. A horizontal drag slides the surface aside by the bottom view's
 * width: to the left when the bottom view sits at the right edge (layout_gravity="end", the usual
 * case), to the right when it sits at the left. Released past half way the row opens, otherwise
 * it closes.
 */
public class SwipeLayout extends FrameLayout {

    private static final int DURATION = 200;

    /**
     * Told when the row starts opening, and when it has finished opening or closing.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private boolean swipeEnabled = true;
    private boolean opened;
    private boolean dragging;
    private boolean animating;
    private int touchSlop;
    private float downX, downY;
    private float downTranslation;

    public SwipeLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    /**
     * When disabled, drags no longer move the surface; open() and close() still work.
     */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isOpen() {
        return opened;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        slide(true, smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        slide(false, smooth);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /**
     * Surface translation of the open state: minus the bottom width when the bottom view is at
     * the right, plus it when at the left.
     */
    private float openTranslation() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (bottom == null) {
            return 0;
        }
        boolean atRight = bottom.getLeft() + bottom.getRight() >= surface.getLeft() + surface.getRight();
        return atRight ? -bottom.getWidth() : bottom.getWidth();
    }

    private void slide(final boolean open, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // after a drag the start was already reported
        if (open && !opened && surface.getTranslationX() == 0) {
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                l.onStartOpen(this);
            }
        }
        float target = open ? openTranslation() : 0;
        surface.animate().cancel();
        animating = false;
        showBottom(true);
        if (smooth && isLaidOut() && surface.getTranslationX() != target) {
            animating = true;
            surface.animate().translationX(target).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                    settle(open);
                }
            });
        } else {
            surface.setTranslationX(target);
            settle(open);
        }
    }

    private void settle(boolean open) {
        showBottom(open);
        if (open != opened) {
            opened = open;
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                if (open) {
                    l.onOpen(this);
                } else {
                    l.onClose(this);
                }
            }
        }
    }

    /**
     * The bottom view is hidden while the row is closed, so nothing shows through the surface.
     */
    private void showBottom(boolean show) {
        View bottom = getBottomView();
        if (bottom != null) {
            bottom.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null && !dragging && !animating) {
            // an open() before the first layout only now knows the bottom view's width
            surface.setTranslationX(opened ? openTranslation() : 0);
            showBottom(opened);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getBottomView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getBottomView() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
                if (dragging) {
                    float range = openTranslation();
                    float translation = downTranslation + event.getX() - downX;
                    translation = range < 0 ? Math.max(range, Math.min(0, translation)) : Math.min(range, Math.max(0, translation));
                    getSurfaceView().setTranslationX(translation);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float range = openTranslation();
                    slide(range != 0 && Math.abs(getSurfaceView().getTranslationX()) > Math.abs(range) / 2, true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downTranslation = getSurfaceView().getTranslationX();
        dragging = false;
    }

    private void checkDragStart(MotionEvent event) {
        if (dragging) {
            return;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            getSurfaceView().animate().cancel();
            animating = false;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (!opened && downTranslation == 0) {
                for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                    l.onStartOpen(this);
                }
            }
            showBottom(true);
        }
    }
}
