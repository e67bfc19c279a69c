/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what HomeActivity calls. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The answer's JSON, or null when no account is signed in. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
