/*
 * Drives AllAppViewer inside MainViewer's tab: the list it builds on its own thread, its updates
 * when packages are removed or added, the tap that asks to uninstall, the long press that opens
 * only the menu, and the close item. A second test delivers a package-added broadcast before the
 * first load and checks that the package still appears once.
 */
package com.renrera.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

public class AllAppViewerTest extends AppCase
{
    @Test
    public void listsUserAndUpdatedAppsAndTapsFollowTheRows() throws Exception
    {
        install("com.example.b", "B app", 0);
        // An updated system app is listed while a plain system app is left out, as the first row
        // assertion shows.
        install("com.example.a", "A app", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.example.sys", "System app", ApplicationInfo.FLAG_SYSTEM);
        MainViewer main = Robolectric.buildActivity(MainViewer.class).setup().get();
        AllAppViewer viewer = inTab(AllAppViewer.class, main);
        waitForList(viewer.lstApp);
        // Rows come sorted by title, and the app under test is listed as a user package; the
        // title's count of 3 matches these rows.
        assertEquals(Arrays.asList("A app", "B app", "Startup Manager"), rows(viewer.lstApp));
        assertEquals("All apps: 3", main.txtMem.getText().toString());

        broadcast(viewer, Intent.ACTION_PACKAGE_REMOVED, "com.example.a");
        assertEquals(Arrays.asList("B app", "Startup Manager"), rows(viewer.lstApp));
        install("com.example.c", "C app", 0);
        broadcast(viewer, Intent.ACTION_PACKAGE_ADDED, "com.example.c");
        // An added package is appended rather than sorted in, so C app follows Startup Manager.
        assertEquals(Arrays.asList("B app", "Startup Manager", "C app"), rows(viewer.lstApp));
        // A tap on row 0, B app, starts ACTION_DELETE with that package's URI.
        viewer.lstApp.performItemClick(null, 0, 0);
        Intent delete = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.b", delete.getDataString());

        // A long press opens the menu alone: the tap's uninstall does not follow it.
        View row = viewer.lstApp.getChildAt(0);
        // The touch lands in the middle of the first row, in the list's own coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        viewer.lstApp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the clock two seconds ahead with the finger still down passes the long-press
        // timeout, so the ListView fires its long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        viewer.lstApp.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No uninstall was started, so the release after a handled long press did not also count
        // as a tap.
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // The close item finishes the viewer and ends its own package in the background, as the
        // ActivityManager shadow records.
        shadowOf(viewer).clickMenuItem(R.id.close);
        assertTrue(viewer.isFinishing());
        ActivityManager am = (ActivityManager) viewer.getSystemService(ActivityManager.class);
        assertEquals(viewer.getPackageName(), shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void aPackageAddedBeforeTheFirstRefreshIsListedOnce() throws Exception
    {
        install("com.example.c", "C app", 0);
        ActivityController<AllAppViewer> controller = Robolectric.buildActivity(AllAppViewer.class).create();
        AllAppViewer viewer = controller.get();
        // Calling onReceive directly delivers the broadcast after create but before start and
        // resume, when the first load has not yet run.
        BroadcastReceiver receiver = ReflectionHelpers.getField(viewer, "mReceiver");
        receiver.onReceive(viewer, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.c", null)));
        idle();
        controller.start().resume();
        waitForList(viewer.lstApp);
        // C app appears once, even though both the early add and the first refresh saw the
        // package.
        assertEquals(Arrays.asList("C app", "Startup Manager"), rows(viewer.lstApp));
    }

    private static void broadcast(AllAppViewer viewer, String action, String pkgName)
    {
        // The package goes in a package-scheme URI, the form the system's package broadcasts use.
        viewer.sendBroadcast(new Intent(action, Uri.fromParts("package", pkgName, null)));
        idle();
    }
}
