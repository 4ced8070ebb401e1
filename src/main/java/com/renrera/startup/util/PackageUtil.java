/*
 * Finds the apps that receive the boot-completed broadcast and sorts them into the caller's own
 * package, user apps and system apps, with one AppInfo per package holding its receiver class
 * names and a flag from the bootkill preferences. It also stops packages, builds launch intents
 * and loads labels and icons through a package manager and activity manager kept in static fields.
 * init must run before most methods, and PreferencesUtil.init must run before any scan. System
 * apps are cached in a static list that is filled once and then only refreshed.
 */
package com.renrera.startup.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.renrera.startup.am.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackageUtil {
	private static PackageManager pm;
	private static ActivityManager am;
	/**
	 * These packages still go into the system list, but with type 0 instead of 2.
	 */
	private static final String[] IGNORE_APPS = { "android",
			"android.process.acore", "com.android.stk" };
	/**
	 * Returned directly to callers, so they see every later change made by scans and refreshes.
	 */
	private static final List<AppInfo> lstSysApp = new ArrayList<AppInfo>(32);
	private static boolean isFroyo = false;
	public PackageUtil() {

	}

	/**
	 * Each field is looked up only while it is null. isFroyo is set only in the branch that first
	 * fills am, so if getRunningApp filled am earlier, isFroyo stays false.
	 */
	public static void init(Context ctx) {
		if (am == null) {
			am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			isFroyo = "8".equals(Build.VERSION.SDK);
		}
		if (pm == null) pm = ctx.getPackageManager();
	}
	
	public static List<AppInfo> getLstSysApp() {
		return lstSysApp;
	}

	/**
	 * Uses the static am, so init must have run. With isFroyo set, killBackgroundProcesses is
	 * reached by reflection, and any failure is only printed to stderr.
	 */
	public static void endTask (String packageName) {
		if (isFroyo) {
			try {
				ReflectUtil.invokeMethod(am, "killBackgroundProcesses", new Object[]{packageName});
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		} else {
			am.restartPackage(packageName);
		}
	}
	
	/**
	 * isFroyo still comes from init even though the manager is passed in.
	 */
	public static void endTask(ActivityManager amr, String packageName) {
		if (isFroyo) {
			try {
				ReflectUtil.invokeMethod(amr, "killBackgroundProcesses", new Object[]{packageName});
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		} else {
			amr.restartPackage(packageName);
		}
	}
	
	/**
	 * cloneFilter keeps only action, data, type, component and categories, so the launcher
	 * intent's extras and flags are dropped before BROUGHT_TO_FRONT is added. Any Throwable,
	 * including an unset pm, yields null.
	 */
	public static Intent getIntent(String pkgName) {
		Intent intent;
		try {
			intent = pm.getLaunchIntentForPackage(pkgName);
			if (intent != null) {
				intent = intent.cloneFilter();
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			} else {
				intent = IntentList.getIntent(pkgName, pm);
				if (intent != null) intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			}
		} catch (Throwable e) {
			Log.e("PackageUtil", "getLaunchIntentForPackage error!");
			intent = null;
		}
		return intent;
	}

	/**
	 * One entry per receiver, so a package with two boot receivers appears twice.
	 */
	public static List<ResolveInfo> getStartupApp() {
		Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);

		return pm.queryBroadcastReceivers(intent, 0);
	}

	public static AppInfo getUserStartUpApp(Context ctx, List<AppInfo> lstAppInfo) {
		return getStartUpApp(ctx, lstAppInfo, 0);
	}
	
	/**
	 * Later calls skip the scan and only re-read shouldBeCleaned, so packages installed or removed
	 * since the first call are not reflected.
	 */
	public static List<AppInfo> getSysStartUpApp(Context ctx) {
		if (lstSysApp.size() == 0) {
			getStartUpApp(ctx, null, 1);
		} else {
			for (AppInfo aInfo : lstSysApp) {
				aInfo.shouldBeCleaned = PreferencesUtil.containsInBootkill(aInfo.pkgName);
			}
		}
		return lstSysApp;
	}

	/**
	 * Type 0 adds non-system packages to lstAppInfo; any other type adds system packages to
	 * lstSysApp, and the null check on lstAppInfo picks which list is sorted. Returns the caller's
	 * own entry, or null if it has no boot receiver.
	 */
	public static AppInfo getStartUpApp(Context ctx, List<AppInfo> lstAppInfo, int type) {
		AppInfo app = null, appSelf = null;
		List<ResolveInfo> resolveInfo = getStartupApp();

		for (ResolveInfo info : resolveInfo) {
			app = new AppInfo();
			app.pkgName = info.activityInfo.packageName;
			app.title = getLabel(info);
			app.icon = getIcon(info);
			
			// Only the first receiver of the caller's own package is kept; its later receivers are
			// not appended.
			if (app.pkgName.equals(ctx.getPackageName())) {
				if (appSelf == null) {
					app.shouldBeCleaned = PreferencesUtil.containsInBootkill(app.pkgName);
					app.type = 0;//self type
					app.receiverNames = info.activityInfo.name;
					appSelf = app;
				}
			} else if (type == 0){
				AddUserApp(lstAppInfo, app, info.activityInfo);
			} else {
				AddSysApp(app, info.activityInfo);
			}
		}

		if (lstAppInfo != null) {
			try {
				Collections.sort(lstAppInfo);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		} else {
			try {
				Collections.sort(lstSysApp);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		return appSelf;
	}

	private static void AddUserApp(List<AppInfo> lstAppInfo, AppInfo app,
			ActivityInfo activityInfo) {
		if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			// A package with several boot receivers gets one entry. Later receivers append their
			// class name, so "A" becomes "A,B".
			int index = lstAppInfo.indexOf(app);
			// Matching goes through AppInfo.equals via indexOf.
			if (index != -1) {
				AppInfo info = lstAppInfo.get(index);
				info.receiverNames += "," + activityInfo.name;
			} else {
				app.shouldBeCleaned = PreferencesUtil.containsInBootkill(activityInfo.packageName);
				app.type = 1;//user type
				app.receiverNames = activityInfo.name;
				lstAppInfo.add(app);
			}
		}
	}
	
	private static void AddSysApp(AppInfo app, ActivityInfo activityInfo) {
		if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			int index = lstSysApp.indexOf(app);
			if (index != -1) {
				AppInfo info = lstSysApp.get(index);
				info.receiverNames += "," + activityInfo.name;
			} else {
				app.shouldBeCleaned = PreferencesUtil.containsInBootkill(app.pkgName);
				// Example: a system receiver in "android" gets type 0, the same value as the self
				// entry; any other system package gets 2.
				app.type = isIgnore(app.pkgName)?0:2;//sys type or ignore type
				app.receiverNames = activityInfo.name;
				lstSysApp.add(app);
			}
		}
	}
	
	private static boolean isIgnore(String pkgName) {
		for ( String name : IGNORE_APPS) {
			if (pkgName.equals(name)) return true;
		}
		return false;
	}
	
	public static void logv(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static String getLabel(ResolveInfo info) {
		return info.loadLabel(pm).toString();
	}

	public static Drawable getIcon(ResolveInfo info) {
		return info.loadIcon(pm);
	}

	public static List<ActivityManager.RunningAppProcessInfo> getRunningApp(Context ctx) {
		if (am==null) am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

		return am.getRunningAppProcesses();
	}
	
	/**
	 * Uses the given manager, not the static pm; an unknown package name gives null instead of an
	 * exception.
	 */
	public static PackageInfo getPackageInfo(PackageManager pm, String name){
		PackageInfo ret = null;
		try {
			ret = pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}
}
