/*
 * Checks that SystemViewer lists only system packages with boot receivers. The android package
 * sorts first and can't be marked, and a tap on another system app adds it to the boot-kill list.
 */
package com.renrera.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.widget.ListView;

import com.renrera.startup.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SystemViewerTest extends AppCase
{
    @Test
    public void listsSystemBootAppsAndLeavesTypeZeroUnmarked()
    {
        install("com.example.user", "User app", 0, "A");
        install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, "C");
        install("android", "Android System", ApplicationInfo.FLAG_SYSTEM, "R");
        SystemViewer viewer = Robolectric.buildActivity(SystemViewer.class).setup().get();
        ListView lst = viewer.lstApp;
        assertEquals(2, lst.getAdapter().getCount());
        // Sorting by title ignoring case puts Android System before Clock.
        assertEquals("android", viewer.list.get(0).pkgName);

        lst.performItemClick(null, 0, 0);
        // The tap on the android row changed nothing.
        assertTrue(PreferencesUtil.getBootkillMap().isEmpty());
        lst.performItemClick(null, 1, 0);
        assertTrue(PreferencesUtil.containsInBootkill("com.example.clock"));
    }
}
