// Stand-in for Facebook sign-in: signs in one made-up account, granting the permissions asked
// for, and hands the registered callback its LoginResult on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    private static final String ACCOUNT_ID = "10000000000042";
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Nothing is shown and the activity is ignored: the sign-in succeeds at once with every
     * permission asked for, while the Facebook SDK opens its login screen, where the user may
     * cancel or decline.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""),
                ACCOUNT_ID, new HashSet<>(permissions));
        final FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(token);
                if (target != null) {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
