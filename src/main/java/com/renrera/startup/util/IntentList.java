/*
 * Builds an explicit start intent from the PackageInfo that PackageUtil reads, naming the
 * package's first listed activity.
 */
package com.renrera.startup.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class IntentList {

	/**
	 * An intent for the package's first activity, or null when the package has no activity or is
	 * not installed.
	 */
	public static Intent getIntent(String pkgName, PackageManager pm) {
		PackageInfo info = PackageUtil.getPackageInfo(pm, pkgName);
		if (info == null || info.activities == null || info.activities.length == 0) return null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// activities[0] is whatever the package lists first, not necessarily its launcher
		// activity, and the intent carries no category.
		intent.setClassName(pkgName, info.activities[0].name);
		return intent;
	}
}
