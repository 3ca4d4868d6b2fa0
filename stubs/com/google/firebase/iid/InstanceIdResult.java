// Stand-in for Firebase Instance ID's InstanceIdResult: an instance id and its token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
