/*
 * Checks ActionRecever through real broadcasts. Boot starts BootKillService, the receiver's own
 * two actions stop and start it, and boot with startup cleaning off starts nothing and ends the
 * process.
 */
package com.renrera.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.renrera.startup.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

public class ActionReceverTest extends AppCase
{
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action)
    {
        app.sendBroadcast(new Intent(action));
        // Robolectric delivers the broadcast on the main looper, so idling runs the receiver
        // before the caller checks its effects.
        idle();
    }

    @Test
    public void bootStartsTheServiceAndItsActionsStopAndStartIt()
    {
        ShadowApplication shadow = shadowOf(app);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // getNextStartedService returns the oldest start not yet read, so each assertion sees the
        // start caused by the broadcast just sent.
        assertEquals(BootKillService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        broadcast(ActionRecever.SHUTDOWN_BOOTKILL_SERVICE);
        assertEquals(BootKillService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        broadcast(ActionRecever.START_BOOTKILL_SERVICE);
        assertEquals(BootKillService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        // The process is ended and made again while the service runs: the stop still reaches it.
        newProcess();
        // newProcess has reset static fields, isRunning among them, so this stop is handled
        // without any memory of the earlier start.
        broadcast(ActionRecever.SHUTDOWN_BOOTKILL_SERVICE);
        assertEquals(BootKillService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootWithStartupCleaningOffEndsItsOwnProcess()
    {
        // commit writes synchronously, so the setting is in place before the boot broadcast reads
        // it.
        PreferencesUtil.getConfigPreference(app).edit().putBoolean("startup_clean_preference", false).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());
        // ShadowProcess records the kill instead of ending the JVM that runs the tests.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
