/*
 * Carries one package's row data between PackageUtil, the viewers and PreferencesUtil. hashCode
 * follows equals on pkgName, so hash-based sets also keep one entry per package.
 */
package com.renrera.startup.am;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.renrera.startup.util.PackageUtil;

/**
 * One app in the startup lists. Entries are equal when their package is, so that a package with
 * several boot receivers is listed once, and they are ordered by title.
 */
public class AppInfo implements Comparable<AppInfo> {
	public String pkgName;
	public String title;
	public Drawable icon;
	public boolean shouldBeCleaned;
	/** 0 for this app or an ignored one, 1 for a user app, 2 for a system app. */
	public int type;
	/**
	 * Holds the comma-joined names of the package's boot receivers, for example "A,B" for two
	 * receivers.
	 */
	public String receiverNames;

	@Override
	public boolean equals(Object o) {
		// pkgName must be set: a null pkgName throws here and in hashCode.
		return (o instanceof AppInfo) && pkgName.equals(((AppInfo) o).pkgName);
	}

	@Override
	public int hashCode() {
		return pkgName.hashCode();
	}

	public int compareTo(AppInfo another) {
		// Case is ignored, so "b app" sorts before "C app". Titles must be non-null.
		return title.compareToIgnoreCase(another.title);
	}

	/**
	 * Returns null where the app can't be started.
	 */
	public Intent getStartIntent() {
		return PackageUtil.getIntent(pkgName);
	}

	public Intent getMarketIntent() {
		// The market scheme opens the store's page for the package; if no app on the device
		// handles that scheme, startActivity throws ActivityNotFoundException.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
	}
}
