/*
 * Shows the packages that PackageUtil reports as user apps started at boot, one row each with
 * icon, title and check box. A tap flips the entry's mark and writes it to the boot-kill list
 * through PreferencesUtil, and a long press opens the app menu from PopMenuUtil. The list field is
 * rebuilt on every resume, and the adapter, both listeners and the title all read it by position,
 * so they always agree on what a row means. SystemViewer reuses this flow and swaps only the list
 * source, the menu and the title.
 */
package com.renrera.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrera.startup.am.AppInfo;
import com.renrera.startup.util.PackageUtil;
import com.renrera.startup.util.PopMenuUtil;
import com.renrera.startup.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class lists the user applications that start at boot and lets the user mark the ones to be
 * ended at boot.
 */
public class StartupViewer extends BaseViewer
{
    /**
     * SystemViewer replaces this reference instead of filling it, so every reader here goes
     * through the field each time and never keeps its own copy of the list.
     */
    List<AppInfo> list = new ArrayList<AppInfo>();
    private AppListAdapter adapter;
    ListView lstApp = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allappviewer);
        // The notification opens this viewer alone, without MainViewer.
        PreferencesUtil.init(this);
        // Both utilities keep static state that loadList and the listeners use, so they are set up
        // here, before onResume first loads the list.
        PackageUtil.init(this);

        adapter = new AppListAdapter();
        lstApp = (ListView) findViewById(R.id.lstApps);
        lstApp.setAdapter(adapter);

        lstApp.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position is a direct index into list, because the adapter's rows follow list
                // order and getItemId returns the position itself.
                AppInfo info = list.get(position);
                // Type 0 is this app or an ignored one, which can't be marked.
                if (info.type == 0)
                {
                    return;
                }
                // The flag flips first and the stored list follows its new value: a first tap on
                // an unmarked app adds it with add2Bootkill, and a second tap removes it by
                // package name.
                info.shouldBeCleaned = !info.shouldBeCleaned;
                if (info.shouldBeCleaned)
                {
                    PreferencesUtil.add2Bootkill(info);
                }
                else
                {
                    PreferencesUtil.removeBootkill(info.pkgName);
                }
                // The check box does not toggle itself; the rows are redrawn so that each box
                // shows the flag again.
                adapter.notifyDataSetChanged();
            }
        });

        lstApp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Unlike the tap, a long press also works on type 0 entries. Returning true
                // consumes the event, so the tap's toggle does not run as well.
                showMenu(list.get(position));
                return true;
            }
        });

        if (PreferencesUtil.isFirstStart())
        {
            // The dialog is built by the Activity's managed-dialog mechanism through the
            // TUTORIAL_DIALOG id.
            showDialog(TUTORIAL_DIALOG);
        }
    }

    @Override
    protected void onResume()
    {
        // The list is rebuilt each time the viewer is shown, before the title counts it.
        loadList();
        // loadList has just emptied and refilled the list or replaced it, so the ListView must be
        // told before it draws again.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Emptying the list first keeps each resume from appending a second copy of every app.
     */
    protected void loadList()
    {
        list.clear();
        PackageUtil.getUserStartUpApp(this, list);
    }

    protected void showMenu(AppInfo info)
    {
        PopMenuUtil.getAppMenuDialog(this, info).show();
    }

    @Override
    protected void setStartupTitle()
    {
        // When the viewer is started alone there is no MainViewer parent, and no title is set;
        // otherwise the count is filled into the format string, giving "User startup apps: 1" for
        // one entry.
        if (getParent() instanceof MainViewer)
        {
            getParent().setTitle(getString(R.string.startup_title, list.size()));
        }
    }

    /**
     * Holds a row's child views and is stored as the row's tag, so a reused row does not look them
     * up again.
     */
    private static class ViewHolder
    {
        ImageView icon;
        TextView text_name;
        CheckBox check;
    }

    private final class AppListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater = LayoutInflater.from(StartupViewer.this);

        public int getCount()
        {
            return list.size();
        }

        public Object getItem(int position)
        {
            return list.get(position);
        }

        public long getItemId(int position)
        {
            // The id is the position, which matches the list index that the listeners use.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // Android passes a recycled row in convertView when one is free; only a new row is
            // inflated and given a holder.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.startup_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.list_icon);
                viewHolder.text_name = (TextView) convertView.findViewById(R.id.list_name);
                viewHolder.check = (CheckBox) convertView.findViewById(R.id.list_check);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each call, because a reused row still shows the previous app.
            AppInfo app = list.get(position);
            viewHolder.icon.setImageDrawable(app.icon);
            viewHolder.text_name.setText(app.title);
            viewHolder.check.setChecked(app.shouldBeCleaned);
            // Type 0 rows show a disabled box, matching the tap handler, which ignores them.
            viewHolder.check.setEnabled(app.type != 0);
            return convertView;
        }
    }
}
