/*
 * Part of the engine stand-in: receives the native methods of FacebookHelper that the C++ game would
 * implement, prints each call and records it for tests.
 */
package com.fenvabex.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.fenvabex.utils.ff.FacebookHelper;

@Implements(value = FacebookHelper.class, isInAndroidSdk = false)
public class ShadowFacebookHelper {

    @Implementation
    protected static void facebookCppCallback(int platform, String data, int retCode) {
        GameEngine.nativeCall("FacebookHelper.facebookCppCallback", platform, data, retCode);
    }
}
