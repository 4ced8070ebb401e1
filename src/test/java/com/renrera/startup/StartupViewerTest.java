/*
 * Checks StartupViewer in MainViewer's tab: the tutorial dialog on first start, the title count,
 * one row for a user package with two boot receivers, and no row for the system package. It also
 * checks that taps add the package to the boot-kill list and remove it again, and that a second
 * launch in the same test shows no dialog.
 */
package com.renrera.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renrera.startup.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartupViewerTest extends AppCase
{
    @Test
    public void listsUserBootAppsAndMarksThemOnATap()
    {
        install("com.example.user", "User app", 0, "A", "B");
        install("com.example.sys", "System app", ApplicationInfo.FLAG_SYSTEM, "C");
        MainViewer main = Robolectric.buildActivity(MainViewer.class).setup().get();
        StartupViewer viewer = inTab(StartupViewer.class, main);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("User startup apps: 1", main.txtMem.getText().toString());

        ListView lst = viewer.lstApp;
        assertEquals(1, lst.getAdapter().getCount());
        assertEquals("User app", viewer.list.get(0).title);
        // Receivers A and B of the same package are joined with a comma in one entry.
        assertEquals("A,B", viewer.list.get(0).receiverNames);
        lst.performItemClick(null, 0, 0);
        assertTrue(PreferencesUtil.containsInBootkill("com.example.user"));
        // getView with no view to reuse builds a row from the current entry, so it shows the flag
        // that the tap flipped.
        CheckBox check = (CheckBox) lst.getAdapter().getView(0, null, lst).findViewById(R.id.list_check);
        assertTrue(check.isChecked());
        lst.performItemClick(null, 0, 0);
        assertFalse(PreferencesUtil.containsInBootkill("com.example.user"));

        ShadowDialog.reset();
        // No newProcess runs in between, so this is no longer a first start and the tutorial does
        // not appear again.
        Robolectric.buildActivity(StartupViewer.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
