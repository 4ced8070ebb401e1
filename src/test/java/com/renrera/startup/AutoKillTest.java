/*
 * Checks the boot kill path: a marked package is ended, and the notification is posted with a
 * ticker and a content intent for StartupViewer. It also checks that endTask still ends a package
 * when the reported SDK is 8. The ended package is read from the ActivityManager shadow, which
 * records the last package passed to killBackgroundProcesses.
 */
package com.renrera.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;

import com.renrera.startup.am.AutoKill;
import com.renrera.startup.util.PackageUtil;
import com.renrera.startup.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AutoKillTest extends AppCase
{
    private final Application app = RuntimeEnvironment.getApplication();

    private String endedPackage()
    {
        return shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage();
    }

    @Test
    public void endsTheMarkedAppsAndPostsTheNotification()
    {
        PackageUtil.init(app);
        // This form of add2Bootkill takes a title and a package name, unlike the AppInfo form that
        // StartupViewer uses.
        PreferencesUtil.add2Bootkill("Marked", "com.example.marked");
        AutoKill.endTaskAtBoot(app, true);
        assertEquals("com.example.marked", endedPackage());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // The ticker is present because showTicker was passed as true.
        assertEquals(app.getText(R.string.notification_message), notification.tickerText);
        // The notification's content intent opens StartupViewer on its own, without MainViewer.
        assertEquals(StartupViewer.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void endTaskOnFroyoGoesThroughReflection()
    {
        // Build.VERSION.SDK is the older string form of the platform level. It is set before init
        // so that PackageUtil sees level 8 when it sets up.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "8");
        PackageUtil.init(app);
        PackageUtil.endTask("com.example.froyo");
        assertEquals("com.example.froyo", endedPackage());
    }
}
