/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what HomeActivity calls. */
package com.facebook.appevents;

import android.content.Context;

/** App events go to the sign-in service's analytics, which is not rebuilt: these log nothing. */
public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
