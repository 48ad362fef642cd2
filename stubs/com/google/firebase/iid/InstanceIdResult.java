// Stand-in for Firebase's InstanceIdResult (Google's push server is not to be had here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
