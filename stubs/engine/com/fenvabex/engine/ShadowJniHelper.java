/*
 * Part of the engine stand-in: receives the native methods of JniHelper that the C++ game would
 * implement, prints each call and records it for tests.
 */
package com.fenvabex.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.fenvabex.cpp.JniHelper;

@Implements(value = JniHelper.class, isInAndroidSdk = false)
public class ShadowJniHelper {

    @Implementation
    protected static void downloadCallback(int tag, String data, int code) {
        GameEngine.nativeCall("JniHelper.downloadCallback", tag, data, code);
    }

    @Implementation
    protected static void SDKCallback(int tag, String data, int code) {
        GameEngine.nativeCall("JniHelper.SDKCallback", tag, data, code);
    }
}
