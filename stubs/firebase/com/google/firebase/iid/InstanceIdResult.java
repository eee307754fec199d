// Stand-in for the push service's instance id (the service cannot be reached from here): a
// plain version written from the app's calls.
package com.google.firebase.iid;

/**
 * The identity of this app install with the push service.
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    /**
     * The push token of this install.
     */
    public String getToken() {
        return token;
    }
}
