/*
 * Starts downloads through JniHelper against a local GameServer that serves one fixed 600000-byte
 * file from a temp folder. It then checks what reaches the game through the recorded NATIVE_CALLS
 * and what the server recorded in its requests. Each test boots the engine in setup, picks the
 * server's rate with serve, and begins a download with start. awaitCode polls NATIVE_CALLS for the
 * callback with a given code, and logs pulls the matching POST bodies out of server.requests.
 * Tests clear NATIVE_CALLS or server.requests before a second start, so later waits and checks see
 * only the new calls.
 */
package com.fenvabex.cpp;

import static com.fenvabex.engine.GameEngine.NATIVE_CALLS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvabex.engine.GameEngine;
import com.fenvabex.engine.GameServer;
import com.fenvabex.engine.NewProcessRunner;
import com.fenvabex.fflibrarydownload.MD5Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Downloads the game starts through JniHelper, against the game-server stand-in.
 */
@RunWith(NewProcessRunner.class)
public class JniHelperTest {
    /**
     * Only the length of this prefix is used: awaitCode cuts that many characters off the front of
     * a matching call, so the prefix text itself is never compared.
     */
    private static final String CALLBACK = "JniHelper.downloadCallback(0, ";
    private File served;
    private File downloads;
    private GameServer server;
    private String md5;

    @Before
    public void serveAFile() throws Exception {
        // Fresh temp folders for each test, so files and parts left by one test cannot change the
        // outcome of another.
        served = Files.createTempDirectory("served").toFile();
        downloads = Files.createTempDirectory("downloads").toFile();
        // The size matters to the assertions: totalLength must read "600000" and a resumed range
        // must end at byte 599999.
        byte[] data = new byte[600000];
        // A fixed seed gives the same bytes, and so the same MD5, on every run.
        new Random(7).nextBytes(data);
        File file = new File(served, "look.pak");
        Files.write(file.toPath(), data);
        // The digest of the served file is the expected MD5 that the tests pass to start and
        // compare against the downloaded copy and the final log.
        md5 = MD5Utils.getFileMD5(file);
        GameEngine.boot();
    }

    @After
    public void stopServer() {
        // server stays null in sdkCallbacksReachTheGame, which never calls serve.
        if (server != null) {
            server.stop();
        }
    }

    private void serve(long bytesPerSecond) throws Exception {
        server = new GameServer(served, bytesPerSecond);
    }

    private void start(String path, String fileMd5) {
        // The file URL is the server URL plus the path; the bare server URL goes in as the third
        // argument, and downloaded files land in the downloads folder.
        JniHelper.startDownload(server.url() + path, fileMd5, server.url(), downloads.getPath());
    }

    /**
     * Waits for the game's download callback with the code; returns its JSON.
     */
    private String awaitCode(int code) {
        // Scans for up to 15 seconds and idles the engine for 20 ms between scans. For code 4001
        // and the call "JniHelper.downloadCallback(0, {...}, 4001)", the CALLBACK prefix and the
        // 7-character suffix ", 4001)" are cut away, leaving the JSON. The first match wins, so a
        // stale call with the same code must be cleared before a new wait.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; GameEngine.idle(20)) {
            for (String call : NATIVE_CALLS) {
                if (call.endsWith(", " + code + ")")) {
                    return call.substring(CALLBACK.length(), call.length() - (", " + code + ")").length());
                }
            }
        }
        // The message lists every call seen, to show which codes did arrive.
        throw new AssertionError("no callback " + code + " in " + NATIVE_CALLS);
    }

    /**
     * The download logs the server got that hold the text, in the order they came.
     */
    private List<String> logs(String text) {
        List<String> logs = new ArrayList<>();
        for (String request : server.requests) {
            // Only download-log POSTs count; the text after the method and path is kept, and the
            // tests parse it as JSON.
            if (request.startsWith("POST /downloaderrfileinfo ") && request.contains(text)) {
                logs.add(request.substring("POST /downloaderrfileinfo ".length()));
            }
        }
        return logs;
    }

    /**
     * How many of the process's open descriptors point into the downloads folder.
     */
    private int openInDownloads() throws Exception {
        int open = 0;
        // Each entry under /proc/self/fd is a link to what that descriptor has open. The downloads
        // folder is compared by its real path, because the link targets are fully resolved paths.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(fd.toPath()).startsWith(downloads.toPath().toRealPath()) ? 1 : 0;
            } catch (IOException e) {
                // The descriptor closed while the folder was read.
            }
        }
        return open;
    }

    private JSONObject finalLog() throws Exception {
        // Takes the first logged body that has an "endtime" field.
        return new JSONObject(logs("\"endtime\"").get(0));
    }

    @Test
    public void downloadReportsProgressThenTheFileAndLogsIt() throws Exception {
        serve(0);
        start("/look.pak", md5);
        // A progress report with code 4002 arrives before the finished one, and its data carries
        // the full length as a string.
        JSONObject progress = new JSONObject(awaitCode(4002)).getJSONObject("data");
        assertEquals("600000", progress.getString("totalLength"));
        JSONObject finished = new JSONObject(awaitCode(4001));
        // Success reports code 1, and its data is the path of the saved file.
        assertEquals(1, finished.getInt("code"));
        File file = new File(finished.getString("data"));
        assertEquals(downloads, file.getParentFile());
        assertEquals(md5, MD5Utils.getFileMD5(file));
        // After success, no descriptor of the process may still point into the downloads folder.
        assertEquals(0, openInDownloads());
        // Waits so the final log POST reaches the server before it is read.
        GameEngine.idle(500);
        JSONObject log = finalLog();
        assertEquals("0", log.getString("downloaded"));
        assertEquals(md5, log.getString("md5"));
        assertTrue(log.has("endtime"));

        // Clearing both records lets the second start be judged alone: starting the same file
        // again with its MD5 must report success without any request reaching the server.
        server.requests.clear();
        NATIVE_CALLS.clear();
        start("/look.pak", md5);
        assertEquals(1, new JSONObject(awaitCode(4001)).getInt("code"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aWrongMd5OrAMissingFileIsAnError() throws Exception {
        serve(0);
        // A digest that the served file is expected not to match ends in error 4003 with code -3.
        start("/look.pak", "0123456789abcdef0123456789abcdef");
        assertEquals(-3, new JSONObject(awaitCode(4003)).getInt("code"));
        // The failed attempt leaves exactly one entry in the folder, and it is swapped for a
        // directory of the same name. The next start of the right file then fails with -2.
        File done = downloads.listFiles()[0];
        assertTrue(done.delete() && done.mkdir());
        NATIVE_CALLS.clear();
        start("/look.pak", md5);
        assertEquals(-2, new JSONObject(awaitCode(4003)).getInt("code"));
        NATIVE_CALLS.clear();
        // A path the server lacks ends in -1, with a message that starts with the HTTP status.
        start("/missing.pak", md5);
        JSONObject error = new JSONObject(awaitCode(4003));
        assertEquals(-1, error.getInt("code"));
        assertTrue(error.getString("message").startsWith("code = 404"));
    }

    @Test
    public void pausedDownloadResumesWithARangeAndTheGamePauseIsLogged() throws Exception {
        // At a rate of 200000 instead of 0, the download is still running when the test pauses the
        // game and the download.
        serve(200000);
        start("/look.pak", md5);
        awaitCode(4002);
        // The game_pause field does not appear in any log until the controller pauses; the 300 ms
        // idle lets that log reach the server.
        assertTrue(logs("\"game_pause\":\"0\"").isEmpty());
        GameEngine.controller().pause();
        GameEngine.idle(300);
        assertFalse(logs("\"game_pause\":\"0\"").isEmpty());
        GameEngine.controller().resume();

        // Pausing stops the task; starting the same URL again must finish without any 4003 error,
        // using a range request.
        JniHelper.pauseDownload();
        GameEngine.idle(500);
        assertFalse(JniHelper.getDownloadTask().isDownloading());
        start("/look.pak", md5);
        JSONObject finished = new JSONObject(awaitCode(4001));
        assertEquals(md5, MD5Utils.getFileMD5(new File(finished.getString("data"))));
        assertFalse(NATIVE_CALLS.toString().contains(", 4003)"));
        boolean ranged = false;
        for (String request : server.requests) {
            // The range must start past byte 0 and end at the last byte. For example,
            // "bytes=200000-599999" matches, while "bytes=0-599999" does not.
            ranged |= request.matches("GET /look.pak RANGE: bytes=[1-9]\\d*-599999");
        }
        assertTrue(ranged);
        GameEngine.idle(500);
        assertEquals("0", finalLog().getString("endpoint"));
    }

    @Test
    public void cancelDeletesThePartsAndTheNextStartBeginsAtZero() throws Exception {
        serve(200000);
        start("/look.pak", md5);
        awaitCode(4002);
        // Cancelling must leave the downloads folder empty, parts included.
        JniHelper.cancelDownload();
        GameEngine.idle(500);
        assertEquals(Arrays.asList(), Arrays.asList(downloads.list()));

        server.requests.clear();
        NATIVE_CALLS.clear();
        start("/look.pak", md5);
        awaitCode(4002);
        // After a cancel, the next download asks for the whole file from byte 0.
        assertTrue(server.requests.contains("GET /look.pak RANGE: bytes=0-599999"));
    }

    @Test
    public void sdkCallbacksReachTheGame() {
        JniHelper.sdkLoginSuccess("token");
        JniHelper.sdkLoginFailed("denied");
        JniHelper.getSdkUserInfoSuccess("{\"name\":\"Ann\"}");
        JniHelper.getSdkUserInfoFailed("offline");
        // Each SDK helper records one SDKCallback carrying its argument, in call order, with the
        // codes 10005, 10006, 10008 and 10009 in turn.
        assertEquals(Arrays.asList("JniHelper.SDKCallback(0, token, 10005)", "JniHelper.SDKCallback(0, denied, 10006)",
                "JniHelper.SDKCallback(0, {\"name\":\"Ann\"}, 10008)", "JniHelper.SDKCallback(0, offline, 10009)"), NATIVE_CALLS);
    }
}
