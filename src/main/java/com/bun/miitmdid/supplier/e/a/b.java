/*
 * Declares a class whose every method is native, so its behavior lives in native code; Java
 * supplies only static state for that code: a Context, a boolean, one instance of this type,
 * fields of types a and c, a plain Object, a HandlerThread with its Handler, and four strings.
 */
package com.bun.miitmdid.supplier.e.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class b {
    private static Context a;
    private static boolean b = false;
    private static b c = null;
    private static a d = null;
    private static c e = null;
    private static c f = null;
    private static c g = null;

    private static Object h = new Object();
    private static HandlerThread i = null;
    private static Handler j = null;

    private static String k = null;
    private static String l = null;
    private static String m = null;
    private static String n = null;

    /**
     * Private and empty, so instances come only from this class itself, such as through native
     * a(Context), which returns b.
     */
    private b() { }

    public static native b a(Context context);

    public static native String a(String key, String defaultValue);

    private static native void a(Context context, int type, String name);

    private native void b(int code, String message);

    static native String access$3900(String value);

    public static native void c();

    static native a access$4000();

    static native Object access$4100();

    private static native void f();

    public native String a(String key);

    public native void a(int code, String message);

    public native boolean a();

    public native String b();

    public native String b(String key);
}
