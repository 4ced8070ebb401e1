/*
 * Checks MainViewer's start with the tab bar hidden and a change-tab button naming the current
 * tab. Picking the all-apps item moves to tab 2 and relabels the button, and the tool handle shows
 * the bar and hides the button. Both the bar's visibility and the current tab come back after a
 * simulated restart.
 */
package com.renrera.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;

import com.renrera.startup.util.PopMenuUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainViewerTest extends AppCase
{
    @Test
    public void tabBarAndCurrentTabAreKeptForTheNextLaunch()
    {
        MainViewer main = Robolectric.buildActivity(MainViewer.class).setup().get();
        TabHost host = main.getTabHost();
        assertEquals(View.GONE, host.getTabWidget().getVisibility());
        assertEquals("User", main.btnChangeTab.getText().toString());

        main.btnChangeTab.performClick();
        // The list dialog receives PopMenuUtil's all-apps constant as the position of the item to
        // click.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(PopMenuUtil.MENU_CHANGE_VIEW_ALLAPP);
        assertEquals(2, host.getCurrentTab());
        assertEquals("All apps", main.btnChangeTab.getText().toString());

        main.findViewById(R.id.toolHandle).performClick();
        assertEquals(View.VISIBLE, host.getTabWidget().getVisibility());
        assertEquals(View.GONE, main.btnChangeTab.getVisibility());

        // newProcess drops static state but keeps stored preferences, so the next launch reads
        // them as a new process would.
        newProcess();
        host = Robolectric.buildActivity(MainViewer.class).setup().get().getTabHost();
        assertEquals(View.VISIBLE, host.getTabWidget().getVisibility());
        assertEquals(2, host.getCurrentTab());
    }
}
