package com.cyrora.dsemu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service HomeActivity starts and binds. The ads it would show come from an ad service,
 * which is not rebuilt here: this service only keeps its running state and hands out its binder.
 */
public class NdsAdsService extends Service {
    /**
     * Static, so it can be read without binding. Set in onCreate and cleared in onDestroy.
     */
    private static boolean isRunning = false;
    private final IBinder binder = new NdsBinder();

    public static boolean isServiceRunning() {
        return isRunning;
    }

    public class NdsBinder extends Binder {
        /**
         * Gives a client bound in the same process this very instance.
         */
        public NdsAdsService getService() {
            return NdsAdsService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }
}
