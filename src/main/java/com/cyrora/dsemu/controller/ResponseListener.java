/*
 * Callbacks through which the controller delivers parsed JSON responses or error codes.
 */
package com.cyrora.dsemu.controller;

import org.json.JSONObject;

public interface ResponseListener {
    void onResponse(ApiAction type, JSONObject response) throws Exception;

    void onError(String error, int code) throws Exception;
}
