package com.cyrora.dsemu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * getDifferentTimeNew is static and needs no instance; getInstance creates one lazily.
 */
public class Utils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static Utils instance;

    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; HomeActivityTest sets it to null to go offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * How long ago time was, seen at now (both in milliseconds): whole minutes under an hour,
     * whole hours under a day, else whole days.
     */
    public static String getDifferentTimeNew(long time, long now) {
        // Division rounds down: 90 minutes gives "1 hours ago". A time 30 s ahead gives "0 minutes
        // ago", and 60 s ahead gives "-1 minutes ago".
        long different = now - time;
        if (different < HOUR) {
            return different / MINUTE + " minutes ago";
        } else if (different < DAY) {
            return different / HOUR + " hours ago";
        }
        return different / DAY + " days ago";
    }
}
