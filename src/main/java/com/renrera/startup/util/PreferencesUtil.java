/*
 * Wraps three private SharedPreferences files: a config file for settings and tab state, and two
 * maps from package name to title, called ignore and bootkill. The static fields start null, so
 * init must run before every other method except getConfigPreference, which fills config by
 * itself. Every write commits synchronously. It also posts a notification whose tap opens
 * StartupViewer.
 */
package com.renrera.startup.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renrera.startup.R;
import com.renrera.startup.StartupViewer;
import com.renrera.startup.am.AppInfo;

import java.util.Map;

public class PreferencesUtil {
	public static final String AUTO_KILL_SEPARATOR = ",";
	private static final String FILE_CONFIG = "com.renrera.startup2_preferences";
	
	public static final String PREFERENCE_KEY_SHOW_ALLAPP = "show_allapp";
	public static final String PREFERENCE_KEY_SHOW_UNINSTALL = "show_uninstall";
	
	/**
	 * In both files each key is a package name and each value is the title given when it was
	 * added.
	 */
	private static final String FILE_IGNORE = "ignore";
	private static final String FILE_BOOTKILL = "bootkill";
	private static final String SHOW_TAB_KEY = "show_tab";
	private static final String CURRENT_SHOW_TAB = "curTab";
	private static SharedPreferences config = null, ignore = null, bootkill = null;
	private static NotificationManager mNotificationManager;
	
	public static void init(Context ctx) {
		if (config == null)
			config = ctx.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
		if (ignore == null)
			ignore = ctx.getSharedPreferences(FILE_IGNORE, Context.MODE_PRIVATE);
		if (bootkill == null)
			bootkill = ctx.getSharedPreferences(FILE_BOOTKILL, Context.MODE_PRIVATE);
	}
	
	public static void updateShowTab(boolean isShow) {
		// commit writes to disk before returning, so a caller on the main thread waits for the
		// write.
		config.edit().putBoolean(SHOW_TAB_KEY, isShow).commit();
	}
	
	public static void updateCurTab(int curTab) {
		config.edit().putInt(CURRENT_SHOW_TAB, curTab).commit();
	}
	
	public static boolean isShowTab() {
		// For an absent key the tab is hidden and the tab index is 0.
		return config.getBoolean(SHOW_TAB_KEY, false);
	}
	
	public static int getCurTabIndex() {
		return config.getInt(CURRENT_SHOW_TAB, 0);
	}
	
	public static void add2Ignore(String title, String pkgName) {
		// Adding a package that is already present only replaces its title.
		ignore.edit().putString(pkgName, title).commit();
	}

	public static void removeIgnore(String pkgName) {
		ignore.edit().remove(pkgName).commit();
	}
	
	public static void removeAllIgnore() {
		ignore.edit().clear().commit();
	}
	
	public static Map<String, String> getIgnoreMap() {
		// This is an unchecked cast; the values are Strings as long as only the putString calls
		// here write to this file.
		return (Map<String, String>) ignore.getAll();
	}
	
	public static void add2Bootkill(AppInfo aInfo) {
		bootkill.edit().putString(aInfo.pkgName, aInfo.title).commit();
	}
	
	public static void add2Bootkill(String title, String pkgName) {
		bootkill.edit().putString(pkgName, title).commit();
	}

	public static void removeBootkill(String pkgName) {
		bootkill.edit().remove(pkgName).commit();
	}
	
	public static void removeAllBootkill() {
		bootkill.edit().clear().commit();
	}
	
	public static boolean containsInBootkill(String key) {
		// The key's presence alone marks a package for boot kill; the stored title is not read.
		return bootkill.contains(key);
	}
	
	public static String getBootkillValue(String key) {
		return bootkill.getString(key, "");
	}
	
	public static Map<String , String> getBootkillMap() {
		return (Map<String, String>) bootkill.getAll();
	}
	
	public static SharedPreferences getConfigPreference(Context ctx) {
		if (config == null)
			config = ctx.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
		return config;
	}
	
	public static void initNotification(Context ctx) {
	}
	
	public static boolean isSelectAll() {
		// select_all and startup_clean_preference default to true, and info_show_preference
		// defaults to false.
		return config.getBoolean("select_all", true);
	}
	
	public static boolean isStartupClean() {
		return config.getBoolean("startup_clean_preference", true);
	}
	
	
	public static boolean isShowItemInfo() {
		return config.getBoolean("info_show_preference", false);
	}
	
	public static void updateSelectAll(boolean bool) {
		config.edit().putBoolean("select_all", bool).commit();
	}
	
	public static void setNotification(Context ctx, boolean showTicker) {
		if (mNotificationManager == null) 
			mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,new Intent(ctx, StartupViewer.class), 0);

        // With a null ticker the notification is posted without scrolling text in the status bar.
        CharSequence text = showTicker ? ctx.getText(R.string.notification_message) : null;
        Notification notification = new Notification(R.drawable.confirm_icon, text, System.currentTimeMillis());
        notification.setLatestEventInfo(ctx, ctx.getText(R.string.app_name), ctx.getText(R.string.notification_message), contentIntent);
        // This replaces all other flags, so the notification is cleared when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The id is fixed at 1, so each call replaces the previous notification instead of adding
        // another.
        mNotificationManager.notify(1, notification);
	}
		
	/**
	 * Returns true only once: that call writes FirstStart110 as false and drops the FirstStart102
	 * key in one commit. Returns false if init has not run.
	 */
	public static boolean isFirstStart() {
		boolean result = false;
		if (config != null) {
			result = config.getBoolean("FirstStart110", true);
			if (result) {
			    SharedPreferences.Editor editor = config.edit();
			    editor.putBoolean("FirstStart110", false);
			    editor.remove("FirstStart102").commit();
			}
		}
		
		
		return result;
	}
}
