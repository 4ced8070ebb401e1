/*
 * Prints the app name, the three tab labels, the current tab, the tab bar's visibility, the
 * change-tab button's text, and then each viewer's row count and row names. It asserts nothing, so
 * it fails only when a step throws. It does not extend AppCase, so static state is not reset and
 * no package is installed first. The viewers are built without a MainViewer parent, so none of
 * them sets a title.
 */
package com.renrera.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric: launches MainViewer as the launcher does, then starts
 * the three tab viewers as its tab host would, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        MainViewer main = Robolectric.buildActivity(MainViewer.class).setup().get();
        TabHost host = main.getTabHost();
        TabWidget tabs = host.getTabWidget();
        System.out.println("== " + main.getText(R.string.app_name));
        // Robolectric's TabHost keeps the tabs in its shadow, without their content.
        for (int i = 1; i <= 3; i++)
        {
            System.out.println("tab " + (i - 1) + ": "
                    + shadowOf(shadowOf(host).getSpecByTag("tab" + i)).getIndicatorLabel());
        }
        System.out.println("current tab: " + main.getTabHost().getCurrentTab() + ", tab bar "
                + (tabs.getVisibility() == TabWidget.VISIBLE ? "shown" : "hidden")
                + ", change-tab button: " + main.btnChangeTab.getText());
        show(Robolectric.buildActivity(StartupViewer.class).setup().get());
        show(Robolectric.buildActivity(SystemViewer.class).setup().get());
        show(Robolectric.buildActivity(AllAppViewer.class).setup().get());
    }

    private static void show(Activity viewer) throws InterruptedException
    {
        ListView lst = (ListView) viewer.findViewById(R.id.lstApps);
        // Only AllAppViewer fills its list on another thread; for the other two viewers the
        // adapter is already set, so the wait ends at once.
        AppCase.waitForList(lst);
        System.out.println("== " + viewer.getClass().getSimpleName() + ": "
                + lst.getAdapter().getCount() + " rows");
        for (String name : AppCase.rows(lst))
        {
            System.out.println("  " + name);
        }
    }
}
