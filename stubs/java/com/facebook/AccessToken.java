/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what HomeActivity calls. */
package com.facebook;

import org.json.JSONObject;

/**
 * The signed-in account, carrying the fields its /me request answers. None is signed in until
 * setCurrentAccessToken() sets one.
 */
public class AccessToken {
    private static AccessToken current;
    private final JSONObject me;

    /**
     * Unlike the SDK's token string and ids, this holds the /me fields.
     */
    public AccessToken(JSONObject me) {
        this.me = me;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    JSONObject getMe() {
        return me;
    }
}
