package co.cymedor.Callback;

/**
 * Tells MessageActivity how loading the message list went.
 */
public interface ActivityMessageCallback {

    void onDataLoaded();

    void onDataEmpty();

    void onDataEnded(int ending);
}
