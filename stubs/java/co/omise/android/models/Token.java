// Stand-in for the Omise card token model.
package co.omise.android.models;

public class Token {
    public String id;
    public Card card;
}
