/*
 * Checks the menu's switch-to item in three cases. A package with a launcher activity starts it
 * with the launcher category, and one with only other activities starts the first of them. One
 * with no activity starts nothing and shows the failure toast. Rows are reached through the list's
 * long-press listener, and the menu through the latest alert dialog.
 */
package com.renrera.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class SwitchToTest extends AppCase
{
    @Test
    public void switchStartsTheLaunchIntentElseTheFirstActivityElseSaysItFailed()
    {
        // Each package gets a boot receiver, R, so that it appears in a startup list; the first
        // package is a user app and the other two are system apps.
        install("com.example.launch", "Launch", 0, "R");
        install("com.example.first", "First", ApplicationInfo.FLAG_SYSTEM, "R");
        install("com.example.none", "None", ApplicationInfo.FLAG_SYSTEM, "R");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName("com.example.launch", "com.example.launch.Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // MAIN with LAUNCHER marks the activity that the package manager returns as the package's
        // launch intent.
        pm.addIntentFilterForActivity(launcher, filter);
        // This activity has no launcher filter, so only the first-activity fallback can reach it.
        pm.addActivityIfNotPresent(new ComponentName("com.example.first", "com.example.first.Inner"));

        StartupViewer user = Robolectric.buildActivity(StartupViewer.class).setup().get();
        // "Switch to" is item 2 of the user menu and item 1 of the system one.
        Intent launch = switchTo(user, 0, 2);
        assertEquals(launcher, launch.getComponent());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));

        SystemViewer sys = Robolectric.buildActivity(SystemViewer.class).setup().get();
        // Sorted by title: First, None.
        assertEquals("com.example.first.Inner", switchTo(sys, 0, 1).getComponent().getClassName());
        // com.example.none has no activity, so nothing starts and the toast reports the failure.
        assertNull(switchTo(sys, 1, 1));
        assertEquals(sys.getString(R.string.message_switch_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses a row, then picks an item of the menu that opens. */
    private static Intent switchTo(StartupViewer viewer, int row, int item)
    {
        // Calling the listener directly skips the touch path and goes straight to showMenu for the
        // row.
        viewer.lstApp.getOnItemLongClickListener().onItemLongClick(viewer.lstApp, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The result is null when no activity has started since the last read.
        return shadowOf(viewer).getNextStartedActivity();
    }
}
