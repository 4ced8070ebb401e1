/*
 * Lists the system apps that are started at boot, reusing StartupViewer's rows, tap marking and
 * reload on resume, with its own list source, menu and title.
 */
package com.renrera.startup;

import com.renrera.startup.am.AppInfo;
import com.renrera.startup.util.PackageUtil;
import com.renrera.startup.util.PopMenuUtil;

/**
 * This class lists the system applications that start at boot. Entries of type 0 are shown but
 * can't be marked.
 */
public class SystemViewer extends StartupViewer
{
    @Override
    protected void loadList()
    {
        // The shared cached list, with its marks refreshed from the boot-kill list.
        list = PackageUtil.getSysStartUpApp(this);
    }

    @Override
    protected void showMenu(AppInfo info)
    {
        PopMenuUtil.getSysMenuDialog(this, info).show();
    }

    @Override
    protected void setStartupTitle()
    {
        if (getParent() instanceof MainViewer)
        {
            getParent().setTitle(getString(R.string.system_title, list.size()));
        }
    }
}
