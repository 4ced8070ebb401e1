/*
 * Base class for the app's Robolectric tests. It resets the static state of PackageUtil,
 * PreferencesUtil, PopMenuUtil and ActionRecever before each test. It also offers helpers to
 * install fake packages with boot receivers, host a viewer in MainViewer's tab, drain the main
 * looper and read a list's rows. Tests call newProcess again partway through to act out a restart.
 */
package com.renrera.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renrera.startup.util.PackageUtil;
import com.renrera.startup.util.PopMenuUtil;
import com.renrera.startup.util.PreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share. The app keeps its state in static fields, which a new process starts
 * without but which Robolectric keeps from one test to the next, so each test starts as a new
 * process does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase
{
    @Before
    public void newProcess()
    {
        // The fields are named by strings, so renaming one in PackageUtil breaks this reset only
        // at run time.
        for (String field : new String[] {"pm", "am"})
        {
            ReflectionHelpers.setStaticField(PackageUtil.class, field, null);
        }
        // Without this, the cached system-app list would carry packages installed by an earlier
        // test into the next one.
        PackageUtil.getLstSysApp().clear();
        for (String field : new String[] {"config", "ignore", "bootkill", "mNotificationManager"})
        {
            ReflectionHelpers.setStaticField(PreferencesUtil.class, field, null);
        }
        // The tab index and the receiver's running flag get the values a new process starts with:
        // 0 and false.
        ReflectionHelpers.setStaticField(PopMenuUtil.class, "currentTabIndex", 0);
        ReflectionHelpers.setStaticField(ActionRecever.class, "isRunning", false);
        // Stored preferences are not cleared, so what a test wrote survives this reset, as it
        // would survive a real restart.
        PreferencesUtil.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Installs a package with the given application flags, each named receiver taking
     * BOOT_COMPLETED.
     */
    static void install(String pkgName, String title, int flags, String... bootReceivers)
    {
        // nonLocalizedLabel lets the label load without a string resource. Flags of 0 make a user
        // app, and FLAG_SYSTEM makes a system one.
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkgName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = title;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        for (String receiver : bootReceivers)
        {
            ComponentName name = new ComponentName(pkgName, receiver);
            // Each named receiver gets a BOOT_COMPLETED filter so the package manager reports it
            // for boot. With no names, the package has no boot receiver and only the all-apps list
            // shows it.
            pm.addReceiverIfNotPresent(name);
            pm.addIntentFilterForReceiver(name, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
    }

    /**
     * Starts a viewer as the main window's tab host would, with the main window as its parent.
     */
    static <T extends Activity> T inTab(Class<T> viewer, MainViewer main)
    {
        ActivityController<T> controller = Robolectric.buildActivity(viewer);
        // The parent is set before setup runs the lifecycle, so the viewer already finds
        // MainViewer when it sets the title.
        shadowOf(controller.get()).setParent(main);
        return controller.setup().get();
    }

    static void idle()
    {
        // Runs the tasks queued on the main looper that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for a list that AllAppViewer fills on a thread of its own, then hands to the main
     * thread.
     */
    static void waitForList(ListView lst) throws InterruptedException
    {
        // The loop runs up to 250 rounds of 20 ms, about five seconds, and returns silently at the
        // limit, so the next assertion is what fails.
        for (int i = 0; i < 250 && lst.getAdapter() == null; i++)
        {
            // The sleep gives the loading thread time to work, and idle then runs what it posted
            // to the main thread.
            Thread.sleep(20);
            idle();
        }
    }

    /** The names that a list's rows show. */
    static List<String> rows(ListView lst)
    {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < lst.getAdapter().getCount(); i++)
        {
            // getView with no view to reuse inflates a fresh row, so every row is read whether or
            // not it is on screen.
            rows.add(((TextView) lst.getAdapter().getView(i, null, lst).findViewById(R.id.list_name)).getText().toString());
        }
        return rows;
    }
}
