// Stand-in for the Firebase instance id: the id and the push token are made once per install
// (random UUIDs kept in the application's SharedPreferences); no server is asked.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import co.cymedor.CymeDorApplication;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final Map<String, String> noApp = new HashMap<>();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return value("id");
    }

    public String getToken() {
        return value("token");
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String id = getId(), token = getToken();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private synchronized String value(String key) {
        CymeDorApplication app = CymeDorApplication.getInstance();
        if (app == null) {
            if (!noApp.containsKey(key)) {
                noApp.put(key, UUID.randomUUID().toString());
            }
            return noApp.get(key);
        }
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("firebase_instance_id", 0);
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
