package co.cymedor.views.Swipe;

/**
 * Settings of the swipe item manager.
 */
public class Attributes {

    /**
     * Single: opening a row closes the others. Multiple: rows stay open independently.
     */
    public enum Mode {
        Single, Multiple
    }
}
