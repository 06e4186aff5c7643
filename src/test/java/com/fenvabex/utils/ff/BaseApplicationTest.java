/*
 * Checks what BaseApplication sets up in the main process: its permission list, the timeouts and
 * protocol of the shared HttpUtils client, its statistics log lines, and the device id it gets
 * through MiitHelper. The device-id helper fakes the ids the MdidSdkHelper returns, then idles the
 * main looper before reading what the application stored.
 */
package com.fenvabex.utils.ff;

import static com.fenvabex.engine.GameEngine.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.fenvabex.engine.GameEngine;
import com.fenvabex.engine.NewProcessRunner;
import com.fenvabex.network.http.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

@RunWith(NewProcessRunner.class)
public class BaseApplicationTest {

    private BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startSetsUpTheMainProcess() {
        // On the default channel, only write access to storage is asked for.
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), app().getBasicPermissions());
        OkHttpClient client = HttpUtils.getInstance().getOkHttpClient();
        assertEquals(60000, client.connectTimeoutMillis());
        assertEquals(60000, client.readTimeoutMillis());
        assertEquals(Collections.singletonList(Protocol.HTTP_1_1), client.protocols());
        assertTrue(logged("FFUtilsBase", "GameEventStatistics initialized"));
        assertTrue(logged("FFUtilsBase", "code = 1008612"));
        // Right after start, the device id is still the empty string.
        assertEquals("", app().getDevicesId());
    }

    @Test
    public void anotherChannelAsksForThePhoneStateFirst() {
        GameEngine.setMetaData("FENVABEX_CHANNEL", "OTHERSTORE");
        // The list is cleared first because startup has already filled it, so the assertion sees
        // only what this second call builds.
        app().getBasicPermissions().clear();
        app().onCreateOnlyInMainProcess();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                app().getBasicPermissions());
    }

    @Test
    public void deviceIdIsTheFirstOfOaidVaidAaidUdidAndAnErrorClearsIt() {
        // The id is the first non-empty value in the order oaid, vaid, aaid, udid. With all four
        // empty, the id is "" and a "code = 101," line is logged.
        assertEquals("oaid-1", deviceId("oaid-1", "vaid-1", "aaid-1", "udid-1"));
        assertEquals("udid-2", deviceId("", "", "", "udid-2"));
        assertEquals("", deviceId("", "", "", ""));
        assertTrue(logged("FFUtilsBase", "code = 101,"));
    }

    private String deviceId(String oaid, String vaid, String aaid, String udid) {
        MdidSdkHelper.setIds(oaid, vaid, aaid, udid);
        new MiitHelper(app()).getDeviceIds(app());
        // Runs the main-looper tasks so the result is stored before getDevicesId reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return app().getDevicesId();
    }
}
