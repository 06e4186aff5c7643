/*
 * The engine stand-in's launcher: the C++ game is a host that isn't here. It boots the app the way
 * Android does, on a Google Play device, then plays the engine script given with -Dscript=FILE:
 * what the game would send (steps in README.md). Its name matches no test pattern, so it runs
 * alone: mvn -q test -Dtest=GameEngine -Dscript=FILE
 */
package com.fenvabex.engine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class GameEngine {
    /**
     * The native calls the game received, as "Class.method(arg, arg, arg)".
     */
    public static final List<String> NATIVE_CALLS = new CopyOnWriteArrayList<>();

    private static ActivityController<? extends Activity> controller;
    private static GameServer server;
    private final Set<Dialog> shownDialogs = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

    static void nativeCall(String method, Object... args) {
        StringBuilder text = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            text.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String call = text.append(')').toString();
        NATIVE_CALLS.add(call);
        System.out.println("native " + call);
    }

    /**
     * Boots the app on a Google Play device: Robolectric has made the manifest's Application; the
     * launcher activity is created, started and resumed.
     */
    public static Activity boot() throws ClassNotFoundException {
        NATIVE_CALLS.clear();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        idle(0);
        return controller.get();
    }

    public static ActivityController<? extends Activity> controller() {
        return controller;
    }

    /**
     * Sets a manifest meta-data value of the app; null removes it.
     */
    public static void setMetaData(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value == null) {
            metaData.remove(key);
        } else {
            metaData.putString(key, value);
        }
    }

    /**
     * Whether a log line under the tag holds the text.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper for ms of real time while background work goes on.
     */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() >= end) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (true);
    }

    @BeforeClass
    public static void printLogs() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() throws Exception {
        Activity activity = boot();
        System.out.println("started " + activity.getApplication().getClass().getName() + " and " + activity.getClass().getName());
        printNewDialogs();
        String script = System.getProperty("script");
        List<String> lines = script == null ? new ArrayList<String>() : Files.readAllLines(new File(script).toPath());
        try {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).replaceAll("#.*", "").trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (server != null) {
                    line = line.replace("${BASE}", server.url());
                }
                System.out.println("> " + line);
                step(line, i + 1);
                idle(0);
                printNewDialogs();
            }
        } finally {
            if (server != null) {
                server.stop();
                server = null;
            }
        }
    }

    private void step(String line, int lineNumber) throws Exception {
        String[] words = line.split("\\s+", 3);
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "send":
                WJUtils.send(Integer.parseInt(words[1]), words.length > 2 ? words[2] : "");
                break;
            case "ask":
                System.out.println("=> " + WJUtils.sendRetString(Integer.parseInt(words[1]), words.length > 2 ? words[2] : ""));
                break;
            case "call":
                call(rest, lineNumber);
                break;
            case "idle":
                idle(Long.parseLong(words[1]));
                break;
            case "pause":
                controller.pause().stop();
                break;
            case "resume":
                controller.restart().resume();
                break;
            case "serve":
                String[] serveArgs = rest.split("\\s+");
                server = new GameServer(new File(serveArgs[0]), serveArgs.length > 1 ? Long.parseLong(serveArgs[1]) : 0);
                System.out.println("serving " + serveArgs[0] + " at " + server.url());
                break;
            default:
                fail("Unknown step '" + words[0] + "' at line " + lineNumber + ": use send, ask, call, idle, pause, resume or serve.");
        }
    }

    /**
     * CLASS.METHOD ARG…: a static method, or one of CLASS.getInstance() (of the app for its
     * Application class); int, long and String args.
     */
    private void call(String rest, int lineNumber) throws Exception {
        String target = rest.split("\\s+", 2)[0];
        int dot = target.lastIndexOf('.');
        Class<?> cls;
        try {
            cls = Class.forName(target.substring(0, dot));
        } catch (ClassNotFoundException | StringIndexOutOfBoundsException e) {
            fail("No class for '" + target + "' at line " + lineNumber + ".");
            return;
        }
        String name = target.substring(dot + 1);
        String argText = rest.substring(target.length()).trim();
        for (Method method : cls.getMethods()) {
            int count = method.getParameterTypes().length;
            String[] words = argText.isEmpty() ? new String[0] : argText.split("\\s+", count == 0 ? 1 : count);
            if (!method.getName().equals(name) || words.length != count) {
                continue;
            }
            Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                Class<?> type = method.getParameterTypes()[i];
                args[i] = type == int.class ? Integer.valueOf(words[i]) : type == long.class ? Long.valueOf(words[i]) : words[i];
            }
            Object instance = Modifier.isStatic(method.getModifiers()) ? null
                    : Application.class.isAssignableFrom(cls) ? RuntimeEnvironment.getApplication() : cls.getMethod("getInstance").invoke(null);
            Object result = method.invoke(instance, args);
            if (method.getReturnType() != void.class) {
                System.out.println("=> " + result);
            }
            return;
        }
        fail("No method " + name + " of " + cls.getName() + " takes " + (argText.isEmpty() ? 0 : argText.split("\\s+").length) + " args (line " + lineNumber + ").");
    }

    private void printNewDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (shownDialogs.add(dialog)) {
                TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("dialog: " + (title == null ? "" : title.getText()) + (message == null ? "" : " | " + message.getText()));
            }
        }
    }
}
