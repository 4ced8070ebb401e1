/*
 * Lists the user-installed apps and updated system apps, sorted, and starts the system uninstall
 * screen when a row is tapped; a long press opens a menu for the app. refresh builds the list on a
 * background thread and posts it to the handler h, which copies it into listdp and creates or
 * updates the adapter on the main thread. While the activity is started, a package broadcast
 * receiver turns add and remove events into handler messages that change listdp one entry at a
 * time instead of reloading everything. The app count goes into the title of the hosting
 * MainViewer.
 */
package com.renrera.startup;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.renrera.startup.am.AllAppInfo;
import com.renrera.startup.util.PackageUtil;
import com.renrera.startup.util.PopMenuUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class lists the 3rd party applications installed in the device
 * and lets the user uninstall them.
 */
public class AllAppViewer extends BaseViewer
{
    private final static String TAG = "AllAppViewer";
    /**
     * Bundle key under which add and remove messages carry the package name from updatePackageList
     * to the handler.
     */
    private final static String ATTR_PKG_NAME = "PackageName";

    public ActivityManager am = null;
    private PackageManager pm = null;
    /**
     * The list behind the rows, sorted by refresh; it is changed only inside the handler on the
     * main thread, and the click listeners index it by row position.
     */
    List<AllAppInfo> listdp = new ArrayList<AllAppInfo>();
    private AppListAdapter adapter;
    /**
     * Created in onCreate, registered in each onStart and unregistered in each onStop, so package
     * events arrive only while the activity is visible.
     */
    private PackageIntentReceiver mReceiver = null;
    /**
     * Package name of the most recent uninstall request started by a tap.
     */
    private String curUninstallPkg = null;
    ListView lstApp = null;

    private static final int MENU_OPTIONS_BASE = 0;

    // Handler message ids
    private static final int REFRESH_INSTALLED_APP = 1;
    private static final int REMOVE_PKG = 2;
    private static final int ADD_PKG_START = 3;
    /**
     * handleMessage subtracts this from msg.what before the switch; at 0 the message ids are used
     * unchanged.
     */
    private static final int HANDLER_MESSAGE_BASE = 0;

    /**
     * getInstalledApps treats only THIRD_PARTY and RUNNING specially; any other value, such as
     * ALL, returns the full installed list.
     */
    public static final int FILTER_APPS_ALL = 2;
    public static final int FILTER_APPS_THIRD_PARTY    = 3;
    public static final int FILTER_APPS_RUNNING        = 4;
    public static final int FILTER_OPTIONS = 5;

    public static final int SORT_ORDER_ALPHA = 0;
    public static final int SORT_ORDER_SIZE = 1;

    /**
     * Drops pending refresh, add and remove messages when the activity stops; the refresh in the
     * next onStart rebuilds the list anyway.
     */
    private void clearMessagesInHandler() {
        h.removeMessages(REMOVE_PKG);
        h.removeMessages(REFRESH_INSTALLED_APP);
        h.removeMessages(ADD_PKG_START);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allappviewer);
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Used both on the loading thread and in the handler to read labels and icons.
        pm = getApplicationContext().getPackageManager();

        // //////////////////////////////
        // init package events receiver
        // //////////////////////
        mReceiver = new PackageIntentReceiver();
        
        ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
        // Adds an ad banner view to the root layout at a fixed size of 320 by 52.
        AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
        RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(320, 52);
        layout.addView(adWhirlLayout, adWhirlLayoutParams);
        
        lstApp = (ListView) findViewById(R.id.lstApps);
        
        // A long press shows the per-app menu for the entry at that position.
        lstApp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                try{
                    // Should the position be past the end of listdp, rebuilding the list recovers
                    // from that.
                    AllAppInfo info = listdp.get(position);
                    PopMenuUtil.getAllAppMenuDialog(AllAppViewer.this,info).show();
                }catch(IndexOutOfBoundsException e){
                    // The list may be out of index please re-build the list
                    refresh();
                }
                // Consumed, so the long press does not also start the uninstall of a tap.
                return true;
            }
        });
        
        lstApp.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
            {
                // A tap on a row starts uninstalling its package. For a package named
                // com.example.app the URI is package:com.example.app, and ACTION_DELETE with it
                // opens the system uninstall confirmation.
                curUninstallPkg = listdp.get(position).pkgName;
                Uri uri = Uri.fromParts("package", curUninstallPkg, null);  
                Intent  it = new Intent(  Intent.ACTION_DELETE, uri );
                try {  
                    startActivity(it);  
                } catch (Exception e) {
                    // A failing start, for example when no activity handles the intent, is shown
                    // as a toast instead of ending the activity.
                    Toast.makeText(AllAppViewer.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }                                
            }});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.allapp, menu);
        return true;
    } 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.refresh:
                refresh();
                break;
            case R.id.close:
                this.finish();
                // Finishes this screen, then passes this app's own package name to
                // PackageUtil.endTask.
                PackageUtil.endTask(getPackageName());
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onStart() 
    {        
        super.onStart();
        // Registers for package events before reloading, so the list is rebuilt each time the
        // activity becomes visible and changes made while it was stopped are picked up.
        mReceiver.registerReceiver();
        refresh();
    }

    @Override
    protected void setStartupTitle()
    {
        // Only when hosted as a tab inside MainViewer, whose setTitle writes into its status text;
        // with 12 apps in listdp the title string is formatted with 12.
        if(getParent() instanceof MainViewer){
            getParent().setTitle(getString(R.string.allapp_title, (listdp != null ? listdp.size() : 0)));
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Undoes what onStart set up: the loading dialog goes away, queued list updates are
        // dropped and the receiver registered in onStart is removed.
        removeDialog(LOADING_DIALOG);
        clearMessagesInHandler();        
        this.unregisterReceiver(mReceiver);
    }

    private class PackageIntentReceiver extends BroadcastReceiver
    {
        void registerReceiver()
        {
            // Package broadcasts carry a package: URI, so the filter needs the package data
            // scheme; without it none of these actions would match.
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addDataScheme("package");
            AllAppViewer.this.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String actionStr = intent.getAction();
            Uri data = intent.getData();
            // For package:com.example.app the scheme-specific part is com.example.app.
            String pkgName = data.getEncodedSchemeSpecificPart();
            Log.i(TAG, "action:" + actionStr + ", for package:" + pkgName);
            // CHANGED events reach this call too, but updatePackageList acts only on ADDED and
            // REMOVED.
            updatePackageList(actionStr, pkgName);
        }
    }

    /**
     * This function is called to refresh the list of installed apps for display.
     */
    public void refresh()
    {
        // The new list is built on a background thread. The handler then puts it into listdp and
        // updates the UI on the main thread, so listdp is only touched there.
        showDialog(LOADING_DIALOG);
        // Labels and icons are loaded off the main thread; the loading dialog stays up until the
        // handler receives the result.
        Thread t = new Thread()
        {
            public void run()
            {
                List<AllAppInfo> list = new ArrayList<AllAppInfo>();
                // User-installed apps plus updated system apps.
                List<ApplicationInfo> installedAppList = getInstalledApps(FILTER_APPS_THIRD_PARTY);
                for (ApplicationInfo app : installedAppList)
                {
                    AllAppInfo tmp = null;
                    try
                    {
                        // Label and icon come from the PackageManager; if either throws, the entry
                        // falls back to the package name as title and the platform default icon.
                        tmp = new AllAppInfo(app.packageName, app.loadLabel(pm), app.loadIcon(pm));
                    }
                    catch (Exception e)
                    {
                        Log.v(TAG, "Using default app icon");
                        tmp = new AllAppInfo(app.packageName, app.packageName,
                                getResources().getDrawable(android.R.drawable.sym_def_app_icon));
                    }
                    list.add(tmp);
                }
                // Relies on AllAppInfo being Comparable for the order of the rows.
                Collections.sort(list);
                // The new list rides in msg.obj, and the handler copies it into listdp on the main
                // thread.
                h.obtainMessage(HANDLER_MESSAGE_BASE + REFRESH_INSTALLED_APP, list).sendToTarget();
            }
        };
        t.start();
    }

    /**
     * Holds a row's child views in its tag, so findViewById runs once per inflated row rather than
     * on each getView.
     */
    private static class ViewHolder
    {
        ImageView icon;
        TextView text_name;
        TextView text_size;
    }

    /**
     * Keeps its own copy of the rows, taken when it is built and again on every
     * notifyDataSetChanged, so row count and content match listdp as of the last handler update.
     */
    private final class AppListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater = null;
        private List<AllAppInfo> list;

        public AppListAdapter(List<AllAppInfo> list)
        {
            mInflater = LayoutInflater.from(AllAppViewer.this);
            // Copies the list here and on each notifyDataSetChanged, so the rows follow listdp
            // after each handler message.
            this.list = new ArrayList<AllAppInfo>(list);
        }

        @Override
        public void notifyDataSetChanged()
        {
            list = new ArrayList<AllAppInfo>(listdp);
            super.notifyDataSetChanged();
        }

        public int getCount()
        {
            return list.size();
        }

        /**
         * Item lookups by the click listeners go through listdp.get(position), not through this
         * method.
         */
        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.app_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.list_icon);
                viewHolder.text_name = (TextView) convertView.findViewById(R.id.list_name);
                viewHolder.text_size = (TextView) convertView.findViewById(R.id.list_size);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reads from the adapter's copy, not listdp, so a row index always matches the count
            // reported by getCount.
            AllAppInfo app = list.get(position);
            // Recycled rows are made visible again before being filled in.
            convertView.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageDrawable(app.appIcon);
            viewHolder.text_name.setText(app.title);
            return convertView;
        }
    }

    /**
     * Turns ADDED and REMOVED broadcasts into handler messages with the package name in a Bundle;
     * any other action, CHANGED included, is ignored. Going through the handler keeps all listdp
     * changes in one place and lets onStop cancel them.
     */
    private void updatePackageList(String actionStr, String pkgName)
    {
        if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(actionStr))
        {
            Bundle data = new Bundle();
            data.putString(ATTR_PKG_NAME, pkgName);
            Message msg = h.obtainMessage(ADD_PKG_START);
            msg.setData(data);
            h.sendMessage(msg);
        }
        else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(actionStr))
        {
            Bundle data = new Bundle();
            data.putString(ATTR_PKG_NAME, pkgName);
            Message msg = h.obtainMessage(REMOVE_PKG);
            msg.setData(data);
            h.sendMessage(msg);
        }
    }    

    /**
     * This is our message handler for the handler running in the main thread. All message to update
     * the GUI are sent to this handler.
     */
    Handler h = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Message ids are compared after subtracting HANDLER_MESSAGE_BASE.
            switch (msg.what - HANDLER_MESSAGE_BASE)
            {
                case REFRESH_INSTALLED_APP:
                    // The contents are replaced in place, so the adapter and the click listeners
                    // keep working on the same list object.
                    listdp.clear();
                    listdp.addAll((List<AllAppInfo>) msg.obj);
                    // The first refresh creates the adapter; later ones call notifyDataSetChanged,
                    // which takes a fresh copy of listdp.
                    if (adapter == null)
                    {
                        adapter = new AppListAdapter(listdp);
                        lstApp.setAdapter(adapter);
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }
                    setStartupTitle();
                    // Closes the dialog opened when refresh started.
                    removeDialog(LOADING_DIALOG);
                    break;
                case REMOVE_PKG:
                {
                    String pkgName = msg.getData().getString(ATTR_PKG_NAME);

                    // Removes every entry with that package name, so a package that was listed
                    // twice disappears completely.
                    for (Iterator<AllAppInfo> it = listdp.iterator(); it.hasNext();)
                    {
                        if (it.next().pkgName.equals(pkgName))
                        {
                            it.remove();
                        }
                    }
                    // For removed package just remove from list and refresh the GUI rather than redo the
                    // complete
                    // package querying
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                    break;
                case ADD_PKG_START:
                {
                    String pkgName = msg.getData().getString(ATTR_PKG_NAME);
                    ApplicationInfo info = null;
                    AllAppInfo tmp = null;
                    try
                    {
                        // Flags 0 ask only for basic information; if the package is already gone,
                        // the exception is caught below and the entry falls back to the package
                        // name and default icon.
                        info = pm.getApplicationInfo(pkgName, 0);
                        tmp = new AllAppInfo(pkgName, info.loadLabel(pm), info.loadIcon(pm));
                    }
                    catch (Exception e)
                    {
                        Log.v(TAG, "Using default app icon");
                        tmp = new AllAppInfo(pkgName, pkgName,
                                getResources().getDrawable(android.R.drawable.sym_def_app_icon));
                    }
                    // Appended at the end rather than placed in sorted order, and without checking
                    // for an existing entry, so an ADDED for a listed package shows two rows until
                    // a refresh or removal.
                    listdp.add(tmp);
                    
                    // For added package just add to list and refresh the GUI rather than redo the
                    // complete
                    // package querying. Before the first refresh there is no adapter yet, and that
                    // refresh shows the list.
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                    break;
            }
        }
    };

    private List<ApplicationInfo> getInstalledApps(int filterOption)
    {
        // GET_UNINSTALLED_PACKAGES also returns packages that were removed but whose data was
        // kept.
        List<ApplicationInfo> installedAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // A null result is treated as an empty list.
        if (installedAppList == null)
        {
            return (new ArrayList<ApplicationInfo>());
        }

        if (filterOption == FILTER_APPS_THIRD_PARTY)
        {
            List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
            for (ApplicationInfo appInfo : installedAppList)
            {
                boolean flag = false;
                // An updated system app has FLAG_UPDATED_SYSTEM_APP and is kept; a plain system
                // app has only FLAG_SYSTEM and is dropped; a user app has neither flag and is
                // kept.
                if (((appInfo.flags) & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                    flag = true;
                else if (((appInfo.flags) & ApplicationInfo.FLAG_SYSTEM) == 0)
                    flag = true;
                if (flag)
                {
                    appList.add(appInfo);
                }
            }
            installedAppList = appList;
        }
        else if (filterOption == FILTER_APPS_RUNNING)
        {
            List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
            // No running processes gives an empty list.
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            if ((procList == null) || (procList.size() == 0))
            {
                return (appList);
            }
            for (ActivityManager.RunningAppProcessInfo appProcInfo : procList)
            {
                if ((appProcInfo == null) || (appProcInfo.pkgList == null))
                {
                    continue;
                }
                // Each process can host several packages; a package running in two processes is
                // added twice.
                int size = appProcInfo.pkgList.length;
                for (int i = 0; i < size; i++)
                {
                    ApplicationInfo appInfo = null;
                    try
                    {
                        // Packages that can no longer be resolved are logged and skipped rather
                        // than ending the scan.
                        appInfo = pm.getApplicationInfo(appProcInfo.pkgList[i], PackageManager.GET_UNINSTALLED_PACKAGES);
                        if (appInfo == null)
                        {
                            continue;
                        }
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        Log.w(TAG, "Error retrieving ApplicationInfo for pkg:" + appProcInfo.pkgList[i]);
                        continue;
                    }
                    appList.add(appInfo);
                }

            }
            installedAppList = appList;
        }        
        // For ALL or any other unhandled option this is the unfiltered list.
        return installedAppList;
    }
}
