/*
 * Keeps each adapter position's open or closed state apart from the recycled row views. The
 * adapter calls bind for every row it shows. bind finds the row's SwipeLayout, gives it one
 * PositionListener and applies the stored state without animation. Drags report back through that
 * listener into openPositions, while openItem and closeItem change the set and ask the adapter to
 * rebind. In Single mode every path that opens a position first clears or closes the others.
 */
package co.cymedor.views.Swipe;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remembers which positions are open, so recycled row views show the right state, and closes
 * the other rows when one opens in Single mode.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    private final SwipeAdapterInterface swipeAdapterInterface;
    private final Set<Integer> openPositions = new HashSet<>();
    /**
     * Every layout bound so far, kept until removeShownLayouts drops it.
     */
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Multiple;

    public SwipeItemMangerImpl(SwipeAdapterInterface swipeAdapterInterface) {
        this.swipeAdapterInterface = swipeAdapterInterface;
    }

    /**
     * Ties the row view to its current position and shows that position's open state.
     */
    public void bind(View view, int position) {
        int resId = swipeAdapterInterface.getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = view.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        // one listener per layout, kept in a tag and moved along with the position
        PositionListener listener = (PositionListener) swipeLayout.getTag(resId);
        if (listener == null) {
            listener = new PositionListener();
            swipeLayout.addSwipeListener(listener);
            swipeLayout.setTag(resId, listener);
        }
        // Set before the open or close below, so the callbacks they fire update this position and
        // not the one the layout last showed; e.g. a layout moved from row 3 to row 12 then tracks
        // 12.
        listener.position = position;
        shownLayouts.add(swipeLayout);
        if (isOpen(position)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    @Override
    public void openItem(int position) {
        // The views catch up when the adapter rebinds, through the open(false) or close(false) in
        // bind.
        if (mode == Attributes.Mode.Single) {
            openPositions.clear();
        }
        openPositions.add(position);
        swipeAdapterInterface.notifyDatasetChanged();
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        swipeAdapterInterface.notifyDatasetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : new ArrayList<>(shownLayouts)) {
            if (s != layout) {
                s.close();
            }
        }
    }

    @Override
    public void closeAllItems() {
        // Cleared at once so rows off screen close too; the shown layouts then animate shut.
        openPositions.clear();
        for (SwipeLayout s : new ArrayList<>(shownLayouts)) {
            s.close();
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<>();
        // A layout's flag changes only when its animation ends, so a row that is sliding shut
        // still counts as open.
        for (SwipeLayout s : shownLayouts) {
            if (s.isOpen()) {
                open.add(s);
            }
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
        for (SwipeLayout s : new ArrayList<>(shownLayouts)) {
            s.close(false);
        }
    }

    private class PositionListener extends SimpleSwipeListener {
        int position;

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            // E.g. in Single mode with {2} open, opening row 5 leaves {5}.
            if (mode == Attributes.Mode.Single) {
                openPositions.clear();
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(position);
        }
    }
}
