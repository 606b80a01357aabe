package co.cymedor.views.Swipe;

/**
 * What the swipe item manager needs from the adapter it serves.
 */
public interface SwipeAdapterInterface {

    /**
     * Id of the SwipeLayout inside the row view of the given position.
     */
    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
