// Stand-in for the Omise tokenising callback.
package co.omise.android;

import co.omise.android.models.Token;

public interface TokenRequestListener {
    void onTokenRequestSucceed(TokenRequest request, Token token);

    void onTokenRequestFailed(TokenRequest request, Throwable throwable);
}
