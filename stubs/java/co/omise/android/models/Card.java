// Stand-in for the Omise card model carried by a token.
package co.omise.android.models;

public class Card {
    public String id;
    public String name;
    public String lastDigits;
    public String brand;
    public String financing;
    public int expirationMonth;
    public int expirationYear;
    public String city;
    public String postalCode;
    public boolean securityCodeCheck;
}
