/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what HomeActivity calls. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        /** The stand-in login answers at once, so no activity result is ever its own. */
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
