/*
 * Part of the engine stand-in: receives the native methods of WJUtils that the C++ game would
 * implement, prints each call and records it for tests.
 */
package com.fenvabex.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import wj.utils.WJUtils;

@Implements(value = WJUtils.class, isInAndroidSdk = false)
public class ShadowWJUtils {

    @Implementation
    protected static void call_cpp_back(int type, String message, int action) {
        GameEngine.nativeCall("WJUtils.call_cpp_back", type, message, action);
    }

    @Implementation
    protected static void iapSuccess(String sku) {
        GameEngine.nativeCall("WJUtils.iapSuccess", sku);
    }
}
