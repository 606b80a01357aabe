// Stand-in for a Firebase Cloud Messaging message: the sender and its data map.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage implements Parcelable {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        dest.writeString(from);
        dest.writeBundle(bundle);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            String from = in.readString();
            Bundle bundle = in.readBundle(RemoteMessage.class.getClassLoader());
            Map<String, String> data = new HashMap<>();
            for (String key : bundle.keySet()) {
                data.put(key, bundle.getString(key));
            }
            return new RemoteMessage(from, data);
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };
}
