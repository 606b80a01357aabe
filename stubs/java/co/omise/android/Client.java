// Stand-in for the Omise client: turns the entered card into a token (nothing is charged) and
// answers on the main looper. A card number that is not 13-19 digits, or an expiry that is
// invalid or already past, is refused as the gateway would.
package co.omise.android;

import android.os.Handler;
import android.os.Looper;

import co.omise.android.models.Card;
import co.omise.android.models.Token;

import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.UUID;

public class Client {
    private final String publicKey;

    /**
     * The key is only kept here: no request reaches the Omise API, so a wrong key is never
     * refused, while Omise turns the request down with an authentication error.
     */
    public Client(String publicKey) throws GeneralSecurityException {
        this.publicKey = publicKey;
    }

    public void send(final TokenRequest request, final TokenRequestListener listener) {
        final String error = check(request);
        final Token token = error == null ? tokenize(request) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onTokenRequestFailed(request, new Exception(error));
                } else {
                    listener.onTokenRequestSucceed(request, token);
                }
            }
        });
    }

    private static String digits(TokenRequest request) {
        return request.number == null ? "" : request.number.replaceAll("[\\s-]", "");
    }

    private static String check(TokenRequest request) {
        String number = digits(request);
        if (!number.matches("\\d{13,19}")) {
            return "number is invalid";
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        if (request.expirationMonth < 1 || request.expirationMonth > 12
                || request.expirationYear < year
                || (request.expirationYear == year && request.expirationMonth < month)) {
            return "expiration date is invalid";
        }
        return null;
    }

    private static Token tokenize(TokenRequest request) {
        String number = digits(request);
        Card card = new Card();
        card.id = "card_" + random();
        card.name = request.name;
        card.lastDigits = number.substring(number.length() - 4);
        card.brand = brand(number);
        // This is always credit here, whatever the card, while Omise reports the card's own
        // financing type, such as debit.
        card.financing = "credit";
        card.expirationMonth = request.expirationMonth;
        card.expirationYear = request.expirationYear;
        card.city = request.city;
        card.postalCode = request.postalCode;
        card.securityCodeCheck = request.securityCode != null && request.securityCode.matches("\\d{3,4}");
        Token token = new Token();
        token.id = "tokn_" + random();
        token.card = card;
        // Omise keeps the tokens it makes, so the app's server can read the card back by token id.
        java.util.Map<String, Object> kept = new java.util.LinkedHashMap<>();
        kept.put("name", card.name);
        kept.put("last_digits", card.lastDigits);
        kept.put("brand", card.brand);
        kept.put("expiration_month", card.expirationMonth);
        kept.put("expiration_year", card.expirationYear);
        kept.put("city", card.city);
        kept.put("postal_code", card.postalCode);
        stubserver.Users.cardToken(token.id, kept);
        return token;
    }

    private static String brand(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.matches("^(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (number.matches("^3[47].*")) return "American Express";
        if (number.startsWith("35")) return "JCB";
        return "Unknown";
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 19);
    }
}
