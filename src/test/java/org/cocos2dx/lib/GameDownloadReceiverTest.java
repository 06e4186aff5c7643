/*
 * Checks how GameDownloadReceiver and GameDownloadService work together. The receiver starts the
 * service only while the expansion file is absent from the app's obb folder. The service, when
 * refused its licence, stops itself and sets an alarm whose intent is a broadcast back to the
 * receiver, which then starts the service again.
 */
package org.cocos2dx.lib;

import static com.fenvabex.engine.GameEngine.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvabex.engine.NewProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(NewProcessRunner.class)
public class GameDownloadReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAlarmStartsTheServiceOnlyWhileTheExpansionFileIsMissing() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        new GameDownloadReceiver().onReceive(app, new Intent());
        // getNextStartedService removes each start it returns, so the later null means the second
        // broadcast started nothing new.
        assertEquals(GameDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Once an empty file with this name exists in the obb folder, the receiver no longer
        // starts the service.
        File obb = new File(app.getObbDir(), "main.10006.com.fenvabex.dressupworldtc.obb");
        obb.getParentFile().mkdirs();
        assertTrue(obb.createNewFile());
        new GameDownloadReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theServiceIsRefusedItsLicenceAndSetsItsRetryAlarm() {
        // Creates the service and delivers one start command, with flags 0 and start id 1.
        ServiceController<GameDownloadService> service = Robolectric.buildService(GameDownloadService.class).create().startCommand(0, 1);
        // The log gives only the key's length and the salt's length.
        assertTrue(logged("DownloaderService", "Licence check with a key of 22 chars and a salt of 20 bytes."));
        assertTrue(logged("DownloaderService", "Licence check refused"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The saved intent inside the alarm's PendingIntent targets the receiver; broadcasting it
        // and idling the looper starts the service again, because no expansion file exists in this
        // test.
        Intent retry = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(GameDownloadReceiver.class.getName(), retry.getComponent().getClassName());
        app.sendBroadcast(retry);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
