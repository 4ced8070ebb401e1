/*
 * Hosts three tabs that run StartupViewer, SystemViewer and AllAppViewer, below a toolbar that
 * shows the current title text. Tapping the toolbar handle hides or shows the tab strip; when it
 * is hidden a button takes its place that opens a dialog to change tab. Whether the strip is shown
 * and which tab is current are kept through PreferencesUtil and restored at creation. setTitle is
 * overridden so the child activities, which call it on their parent, write into the toolbar text
 * instead of a window title.
 */
package com.renrera.startup;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renrera.startup.util.PackageUtil;
import com.renrera.startup.util.PopMenuUtil;
import com.renrera.startup.util.PreferencesUtil;

/**
 * Listens both for tab changes and for clicks on the toolbar views.
 */
public class MainViewer extends TabActivity implements TabHost.OnTabChangeListener,
        View.OnClickListener {
    ImageView dirIcon = null;
    TextView txtMem = null;
    Button btnChangeTab = null;
    ViewGroup mainLayout = null;

    private TabHost mTabHost;
    // This value is used to get the current tile size for public layout usage
    public final static int PUBLIC_TABWIDGET_HEIGHT = 70;
    /**
     * Width counterpart of the tile height above.
     */
    public final static int PUBLIC_TABWIDGET_WIDTH = 100;

    /**
     * True until the first change to tab 0 during startup, which is then not passed to
     * PopMenuUtil.updateTab.
     */
    private boolean isStarting = true;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide the titlebar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The helpers are set up before initTab, which reads the saved tab state through
        // PreferencesUtil.
        PackageUtil.init(MainViewer.this);
        PreferencesUtil.init(MainViewer.this);
        setContentView(R.layout.main);

        mainLayout = (ViewGroup) findViewById(R.id.main_layout);

        ViewGroup handle = (ViewGroup) findViewById(R.id.toolHandle);
        handle.setOnClickListener(this);

        dirIcon = (ImageView) findViewById(R.id.directIcon);
        dirIcon.setOnClickListener(this);

        txtMem = (TextView) findViewById(R.id.txtMem);
        // The toolbar text is drawn in black.
        txtMem.setTextColor(Color.BLACK);

        btnChangeTab = (Button) findViewById(R.id.btnChange);
        btnChangeTab.setOnClickListener(this);

        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(this);
        // Click listeners on the handle, the direction icon and the tab host all go to onClick,
        // which acts only on the handle and the change-tab button.
        mTabHost.setOnClickListener(this);

        initTab();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Child activities set their titles here, so the text shows in the toolbar.
        txtMem.setText(title);
    }

    private void initTab() {

        mTabHost = getTabHost();
        mTabHost
                .addTab(mTabHost
                        .newTabSpec("tab1")
                        .setIndicator(getText(R.string.public_tab_user),
                                getResources().getDrawable(R.drawable.tab_user))
                        .setContent(new Intent(this, StartupViewer.class)));
        mTabHost
                .addTab(mTabHost
                        .newTabSpec("tab2")
                        .setIndicator(
                                getText(R.string.public_tab_system),
                                getResources().getDrawable(R.drawable.tab_system))
                        .setContent(new Intent(this, SystemViewer.class)));
        mTabHost
                .addTab(mTabHost
                        .newTabSpec("tab3")
                        .setIndicator(
                                getText(R.string.public_tab_allapp),
                                getResources()
                                        .getDrawable(R.drawable.tab_installer))
                        .setContent(new Intent(this, AllAppViewer.class)));

        // Restores the saved layout: a visible strip selects the saved tab, while a hidden strip
        // puts the saved tab's name on the change-tab button.
        if (PreferencesUtil.isShowTab()) {
            showTab(mTabHost.getTabWidget());
            PopMenuUtil.updateTab(mTabHost, PreferencesUtil.getCurTabIndex());
        } else {
            hideTab(mTabHost.getTabWidget());
            PopMenuUtil.updateTabName(mTabHost, btnChangeTab,
                    PreferencesUtil.getCurTabIndex());
        }

    }

    public void onTabChanged(String tabId) {
        // The first change that lands on tab 0 while starting only clears the flag; every later
        // change is handed to PopMenuUtil.updateTab.
        if (isStarting && mTabHost.getCurrentTab() == 0) {
            isStarting = false;
        } else {
            PopMenuUtil.updateTab(mTabHost);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toolHandle: {
            TabWidget widget = mTabHost.getTabWidget();
            // Toggles the tab strip and saves the choice, so the next start restores the same
            // layout.
            if (widget.getVisibility() == TabWidget.VISIBLE) {
                hideTab(widget);
                PreferencesUtil.updateShowTab(false);
            } else {
                showTab(widget);
                PreferencesUtil.updateShowTab(true);
            }
            // The change-tab button is relabelled with the current tab after each toggle.
            PopMenuUtil.updateTabName(mTabHost, btnChangeTab, mTabHost
                    .getCurrentTab());
            break;
        }
        case R.id.btnChange:
            // Opens the dialog that lets the user pick a tab while the strip is hidden.
            PopMenuUtil.getChangeTabMenuDialog(this, mTabHost, btnChangeTab)
                    .show();
            break;
        default:
        }
    }

    /**
     * Showing the strip hides the change-tab button and points the direction icon up.
     */
    private void showTab(TabWidget widget) {
        widget.setVisibility(View.VISIBLE);
        btnChangeTab.setVisibility(View.GONE);
        dirIcon.setImageResource(R.drawable.toolbar_up);
    }

    /**
     * Hiding the strip shows the change-tab button in its place and points the direction icon
     * down.
     */
    private void hideTab(TabWidget widget) {
        widget.setVisibility(View.GONE);
        btnChangeTab.setVisibility(View.VISIBLE);
        dirIcon.setImageResource(R.drawable.toolbar_down);
    }
}
