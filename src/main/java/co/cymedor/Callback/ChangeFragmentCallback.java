package co.cymedor.Callback;

/**
 * Implemented by the host of the main tabs (MainActivity) so its fragments can switch tabs and
 * toggle the notification badge.
 */
public interface ChangeFragmentCallback {

    /**
     * Shows the tab whose view id is given, e.g. R.id.rl_tab_search.
     */
    void changeFragment(int id);

    void removeNotificationCount();

    void showNotificationCount();
}
