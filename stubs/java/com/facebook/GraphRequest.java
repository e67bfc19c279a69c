/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what HomeActivity calls. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Answers "/me" from the token's account with the fields asked for, on the main thread.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * httpMethod is ignored here; the Facebook SDK sends the request with that method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(answer())));
    }

    private JSONObject answer() {
        // Any other path, or no token, gives a null body and no error, unlike the SDK's error
        // response.
        if (accessToken == null || !"/me".equals(graphPath)) {
            return null;
        }
        try {
            JSONObject result = new JSONObject();
            for (String field : parameters.getString("fields", "id").split(",")) {
                result.putOpt(field, accessToken.getMe().opt(field));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
