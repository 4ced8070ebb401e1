/*
 * Fills the inherited pkgName and title and keeps the drawable in its own appIcon, leaving icon
 * unset; a null title throws on toString.
 */
package com.renrera.startup.am;

import android.graphics.drawable.Drawable;

/**
 * One app in the all-apps list.
 */
public class AllAppInfo extends AppInfo {
	public Drawable appIcon;

	public AllAppInfo(String pkgName, CharSequence title, Drawable appIcon) {
		this.pkgName = pkgName;
		this.title = title.toString();
		this.appIcon = appIcon;
	}
}
