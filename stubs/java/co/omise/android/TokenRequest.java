// Stand-in for the Omise card tokenising request: the card details as entered.
package co.omise.android;

public class TokenRequest {
    public String name;
    public String number;
    public int expirationMonth;
    public int expirationYear;
    public String securityCode;
    public String city;
    public String postalCode;
}
