/*
 * Keeps the single active utils object and its activity in static fields so that static JNI entry
 * points can reach them. start must run before any game message arrives: it stores the interface,
 * the activity and the instance, then calls onActivityCreate and registerIap. Messages from send
 * are queued to the main looper and handled there, while sendRetString answers on the caller's own
 * thread. Subclasses supply the platform work through the abstract hooks that the lifecycle
 * methods forward to.
 */
package wj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.fenvabex.utils.ff.FFUtilsInterface;

/**
 * The bridge between the game and Android. The game calls the static {@link #send} and
 * {@link #sendRetString} through JNI; the activity creates one utils object and starts it.
 */
public abstract class WJUtils {
    /**
     * Set by the latest start; alert and getMetaData depend on it being set.
     */
    public static Activity activityObj;
    /**
     * Null until start runs, yet the message handler and sendRetString read it without a check.
     */
    private static WJUtils instance;
    private FFUtilsInterface interfaceObj;

    /**
     * Runs the game's messages on the UI thread: the activity's hook first, then the utils.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A true answer from the activity's hook skips onHandleMessage; the boolean that
            // onHandleMessage returns is never used.
            if (!instance.getInterface().onBeforeHandleMessage(msg)) {
                instance.onHandleMessage(msg);
            }
        }
    };

    public static WJUtils getInstance() {
        return instance;
    }

    /**
     * The game's message to the UI thread; the param travels under "param" in the message data.
     */
    public static void send(int what, String param) {
        // obtainMessage takes a pooled Message already aimed at this handler.
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("param", param);
        msg.setData(data);
        // Returns at once; the message is handled later on the main thread, so the game thread
        // does not wait.
        handler.sendMessage(msg);
    }

    /**
     * The game's call that wants a string back: a non-null answer of the activity's hook wins.
     */
    public static String sendRetString(int what, String param) {
        // Runs on the calling thread. Example: when the hook answers null, the subclass's
        // onHandleRetStringMessage decides, which by default is "".
        String result = instance.getInterface().onBeforeHandleRetStringMessage(what, param);
        return result != null ? result : instance.onHandleRetStringMessage(what, param);
    }

    /**
     * The application's manifest meta-data value, or null when absent.
     */
    public static String getMetaData(String key) {
        try {
            ApplicationInfo appInfo = activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
            // toString turns non-string meta-data into text as well, so an integer value 123 comes
            // back as "123".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void alert(final String title, final String message) {
        // Posted to the UI thread because the dialog must be built and shown there; the OK button
        // has no listener and only closes the dialog.
        activityObj.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activityObj)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    /**
     * Implemented in the game's native library; Java throws UnsatisfiedLinkError if it is called
     * before that library is loaded.
     */
    public static native void call_cpp_back(int type, String message, int action);

    public static native void iapSuccess(String sku);

    public void start(FFUtilsInterface interfaceObj) {
        this.interfaceObj = interfaceObj;
        // The activity and the instance are stored before onActivityCreate so that subclass hooks
        // and static calls can already use them.
        activityObj = interfaceObj.getActivity();
        instance = this;
        onActivityCreate();
        registerIap();
    }

    public Activity getActivity() {
        return activityObj;
    }

    public FFUtilsInterface getInterface() {
        return interfaceObj;
    }

    public RelativeLayout getAbsLayout() {
        return interfaceObj.getLayout();
    }

    /**
     * The screen size in dp.
     */
    public Point getScreenSize() {
        DisplayMetrics metrics = activityObj.getResources().getDisplayMetrics();
        // Dividing by density and truncating gives dp, e.g. 1080 x 1920 px at density 3 gives 360
        // x 640.
        return new Point((int) (metrics.widthPixels / metrics.density), (int) (metrics.heightPixels / metrics.density));
    }

    public void onStart() {
        onActivityStart();
    }

    public void onResume() {
        onActivityResume();
    }

    public void onPause() {
        onActivityPause();
    }

    public void onStop() {
        onActivityStop();
    }

    public void onDestroy() {
        // Destroy only unregisters billing; there is no activity destroy hook for subclasses.
        unRegisterIap();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    protected String onHandleRetStringMessage(int what, String param) {
        // The default is "" rather than null, so sendRetString returns null only if a subclass
        // answers null.
        return "";
    }

    public abstract void registerIap();

    protected abstract void requestIap(String param);

    public abstract void unRegisterIap();

    protected abstract boolean canExitGame();

    protected abstract void onActivityCreate();

    protected abstract void onActivityStart();

    protected abstract void onActivityStop();

    protected abstract void onActivityPause();

    protected abstract void onActivityResume();

    public abstract void extractObbFile();

    public abstract void registerNotification();

    protected abstract String getPlatformMoreGameUrl();

    public abstract String getStoreName();

    public abstract String getPlatformName();
}
