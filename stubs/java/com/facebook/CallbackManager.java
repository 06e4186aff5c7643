/* Stand-in for the Facebook SDK's CallbackManager: takes the activity results the app forwards to Facebook. */
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.d("CallbackManager", "onActivityResult " + requestCode + " " + resultCode);
                    // The stand-in never opens a Facebook screen, so no result is its own.
                    return false;
                }
            };
        }
    }
}
