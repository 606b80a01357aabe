// Stand-in for the Firebase instance id result.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
