/*
 * Part of the engine stand-in: receives the native methods of FFUtilsGoogle that the C++ game would
 * implement, prints each call and records it for tests.
 */
package com.fenvabex.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.fenvabex.utils.ff.FFUtilsGoogle;

@Implements(value = FFUtilsGoogle.class, isInAndroidSdk = false)
public class ShadowFFUtilsGoogle {

    @Implementation
    protected static void iapCppCallback(int type, String message, int action) {
        GameEngine.nativeCall("FFUtilsGoogle.iapCppCallback", type, message, action);
    }
}
