/*
 * Each instance opens the same private preferences file, so separate instances see each other's
 * writes. apply() updates memory at once and writes to disk in the background.
 */
package com.cyrora.dsemu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrora.dsemu.model.UserModel;

import org.json.JSONObject;

/**
 * Keeps the login flag and the profile JSON of the signed-in user in SharedPreferences.
 */
public class MyPreference {
    private static final String PREF_NAME = "nds_preference";
    private static final String KEY_LOGIN = "is_login";
    private static final String KEY_USER_DATA = "user_data";
    private final SharedPreferences preferences;

    public MyPreference(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLogin) {
        preferences.edit().putBoolean(KEY_LOGIN, isLogin).apply();
    }

    public boolean checkIsLogin() {
        return preferences.getBoolean(KEY_LOGIN, false);
    }

    public void saveUserData(String data) {
        preferences.edit().putString(KEY_USER_DATA, data).apply();
    }

    /** The saved /me answer's name and picture.data.url; empty until one is saved. */
    public UserModel getProfileUser() {
        try {
            // When nothing is saved, the default "{}" parses to an empty object, and optString
            // then yields "" for the name.
            JSONObject data = new JSONObject(preferences.getString(KEY_USER_DATA, "{}"));
            JSONObject picture = data.optJSONObject("picture");
            JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
            return new UserModel(data.optString("name"), pictureData != null ? pictureData.optString("url") : "");
        } catch (Exception e) {
            e.printStackTrace();
            return new UserModel("", "");
        }
    }
}
