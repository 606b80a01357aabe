// Stand-in for the Facebook Graph "me" request: answers the stand-in account's profile (only the
// fields asked for; email only when the token was granted "email") on the main looper. Sent while
// the device has no network, it fails as the real request does: no object.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * This returns nothing here; in the Facebook SDK it returns the GraphRequestAsyncTask that
     * runs the request.
     */
    public void executeAsync() {
        final JSONObject object = online() ? profile() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }

    private static boolean online() {
        ConnectivityManager cm = (ConnectivityManager) FacebookSdk.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private JSONObject profile() {
        JSONObject all = new JSONObject();
        JSONObject out = new JSONObject();
        try {
            all.put("id", token.getUserId());
            all.put("name", "Alex Sample");
            all.put("first_name", "Alex");
            all.put("last_name", "Sample");
            if (token.getPermissions().contains("email")) {
                all.put("email", "alex.sample@example.com");
            }
            all.put("picture", new JSONObject().put("data", new JSONObject()
                    .put("url", "https://graph.example.com/" + token.getUserId() + "/picture.jpg")
                    .put("width", 200).put("height", 200).put("is_silhouette", false)));
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                // Modifiers such as picture.type(large) are cut off, so the fixed 200-pixel
                // picture comes back whatever was asked, while the Graph API applies them.
                String name = field.trim().replaceAll("[.{(].*$", "");
                if (all.has(name)) {
                    out.put(name, all.get(name));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
