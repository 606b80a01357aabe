package co.cymedor.views.Swipe;

/**
 * A SwipeLayout.SwipeListener that does nothing; override only the events needed.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
