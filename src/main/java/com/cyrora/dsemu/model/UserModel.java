/*
 * Immutable pair of display name and avatar url. MyPreference gives "" for both when no usable
 * profile is saved.
 */
package com.cyrora.dsemu.model;

/**
 * The signed-in user's profile as MyPreference keeps it.
 */
public class UserModel {
    private final String userName;
    private final String avatar;

    public UserModel(String userName, String avatar) {
        this.userName = userName;
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }
}
