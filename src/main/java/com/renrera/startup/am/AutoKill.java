/*
 * Ends, at boot, each package stored as a key of PreferencesUtil's boot-kill map through
 * PackageUtil.endTask, then posts the notification. With an empty map, only the notification is
 * posted.
 */
package com.renrera.startup.am;

import android.content.Context;

import com.renrera.startup.util.PackageUtil;
import com.renrera.startup.util.PreferencesUtil;

public class AutoKill {

	/**
	 * One pass of the boot service: ends every package in the boot-kill list, then posts the
	 * notification, with its ticker only when showTicker is set.
	 */
	public static void endTaskAtBoot(Context ctx, boolean showTicker) {
		for (String pkgName : PreferencesUtil.getBootkillMap().keySet()) {
			PackageUtil.endTask(pkgName);
		}
		PreferencesUtil.setNotification(ctx, showTicker);
	}
}
