/*
 * Sends GET and POST requests through a Volley queue owned by each instance and reports the
 * outcome to the single ResponseListener given at construction. Each call builds a StringRequest
 * with its own OnResponse carrying the ApiAction, then passes it through addToRequestQueue. Bodies
 * that parse as a JSON object go to the listener with that action. Any other outcome goes to
 * OnError, which turns it into a message and status code.
 */
package com.cyrora.dsemu.controller;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.Map;

public class RequestApiController {
    /**
     * Tag given to every request, set to the class's simple name.
     */
    private final String TAG = RequestApiController.class.getSimpleName();
    private RequestQueue mVolleyQueue;
    private ResponseListener responseListener;

    public RequestApiController(Context context, ResponseListener responseListener) {
        this.mVolleyQueue = Volley.newRequestQueue(context);
        this.responseListener = responseListener;
    }

    private <T> void addToRequestQueue(Request<T> req, String tag) {
        // Timeout of 5000 ms with zero retries: a slow request fails once with a TimeoutError and
        // is not resent.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setTag(tag);
        // Always fetch fresh data instead of serving cached responses
        mVolleyQueue.getCache().clear();
        mVolleyQueue.add(req);
    }

    /**
     * Builds a GET whose parsed result reaches the listener labelled with type.
     */
    public void requestApi(String url, String tag, ApiAction type) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new OnResponse(type),
                new OnError());

        addToRequestQueue(stringRequest, TAG);
    }

    // Sends params as a form POST; the answer reaches the listener as requestApi's does.
    public void postApi(String url, final Map<String, String> params, ApiAction type) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new OnResponse(type),
                new OnError()) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when encoding the POST body, so params supplies the form
                // fields.
                return params;
            }
        };
        addToRequestQueue(stringRequest, TAG);
    }


    private class OnError implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any exception thrown by the listener is caught and printed here, so it never reaches
            // Volley's delivery code.
            try {
                String message = "Error";
                // Subtypes are checked in order, and an error matching none keeps the generic
                // "Error" message; for example a NoConnectionError, a kind of NetworkError, is
                // reported as "NetworkError".
                if (error instanceof NetworkError) {
                    message = "NetworkError";
                } else if (error instanceof ServerError) {
                    message = "ServerError";
                } else if (error instanceof AuthFailureError) {
                    message = "AuthFailureError";
                } else if (error instanceof ParseError) {
                    message = "ParseError";
                } else if (error instanceof TimeoutError) {
                    message = "TimeoutError";
                }

                // Errors such as timeouts carry no network response
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                responseListener.onError(message, statusCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private class OnResponse implements Response.Listener<String> {
        /**
         * Action this response belongs to; each request gets its own instance, so concurrent calls
         * stay distinguishable.
         */
        ApiAction type;

        public OnResponse(ApiAction type) {
            this.type = type;
        }

        @Override
        public void onResponse(String response) {
            // With no listener the response is dropped; a body that is not a JSON object is
            // passed on as a ParseError.
            if (responseListener != null)
                try {
                    JSONObject responseData = new JSONObject(response);
                    // Exceptions thrown by the listener land in the same catch, so they are also
                    // reported through onError as a ParseError.
                    responseListener.onResponse(type, responseData);

                } catch (Exception e) {
                    e.printStackTrace();
                    new OnError().onErrorResponse(new ParseError(e));
                }
        }
    }



}
