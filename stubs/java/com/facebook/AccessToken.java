// Stand-in for a Facebook access token of the stand-in account; the current one is set by
// LoginManager on sign-in and cleared on logOut.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
