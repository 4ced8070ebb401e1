/*
 * Builds the long-press dialogs for the user, system and all-app lists, plus the dialog that
 * switches between the three tabs. Each list dialog maps the clicked row position of a
 * string-array resource to an action: open the settings details screen, uninstall, launch the app
 * or open its market page. Tab state lives in the static currentTabIndex, which every caller
 * shares. Each tab change sets the TabHost, saves the index through PreferencesUtil and can
 * relabel a button.
 */
package com.renrera.startup.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

import com.renrera.startup.AllAppViewer;
import com.renrera.startup.R;
import com.renrera.startup.StartupViewer;
import com.renrera.startup.SystemViewer;
import com.renrera.startup.am.AllAppInfo;
import com.renrera.startup.am.AppInfo;

public class PopMenuUtil {

	/**
	 * These are row positions in menu_app_longpress_operation. The _SYS constants are positions in
	 * menu_sys_longpress_operation, whose handler acts only on rows 0 and 1, so the arrays must
	 * keep this order.
	 */
	private static final int MENU_DETAIL = 0;
	private static final int MENU_DETAIL_SYS = 0;
	private static final int MENU_UNINSTALL = 1;
	private static final int MENU_SWITCH_TO = 2;
	private static final int MENU_SWITCH_TO_SYS = 1;
	private static final int MENU_FIND_IN_MARKET = 3;
	private static final int MENU_DISABLED = 4;
	/**
	 * The clicked row is passed straight to setCurrentTab, so these values must match both the
	 * rows of menu_change_view_operation and the TabHost's tab order.
	 */
	public static final int MENU_CHANGE_VIEW_USER = 0;
	public static final int MENU_CHANGE_VIEW_SYSTEM = 1;
	public static final int MENU_CHANGE_VIEW_ALLAPP = 2;
	
	/**
	 * One value for the whole process. It is not read back from preferences here, so it stays 0
	 * until a caller sets it.
	 */
	private static int currentTabIndex = 0;

	/**
	 * Clicks on rows other than the four handled positions do nothing.
	 */
	public static Dialog getAppMenuDialog(final StartupViewer ctx,
			final AppInfo appInfo) {
		return new AlertDialog.Builder(ctx).setTitle(appInfo.title).setItems(
				R.array.menu_app_longpress_operation,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case MENU_DETAIL:
							// Opens the settings app's details screen by explicit class name and
							// passes the package in an extra.
							Intent detailsIntent = new Intent();
							detailsIntent.setClassName("com.android.settings",
									"com.android.settings.InstalledAppDetails");
							detailsIntent.putExtra(
									"com.android.settings.ApplicationPkgName",
									appInfo.pkgName);
							ctx.startActivity(detailsIntent);
							break;
						case MENU_UNINSTALL:
							// Sends an uninstall request with a package: URI. If starting it
							// throws, the exception message is shown as a toast.
							Uri uri = Uri.fromParts("package", appInfo.pkgName,
									null);
							Intent it = new Intent(Intent.ACTION_DELETE, uri);
							try {
								ctx.startActivity(it);
							} catch (Exception e) {
								Toast.makeText(ctx, e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
							break;
						case MENU_SWITCH_TO:
							// Choosing this app's own entry does nothing.
							if (!appInfo.pkgName.equals(ctx.getPackageName())) {
								Intent i = appInfo.getStartIntent();
								
								if (i == null) {
									Toast.makeText(ctx, R.string.message_switch_fail, Toast.LENGTH_LONG).show();
									// This break leaves the switch, so the launch below is
									// skipped.
									break;
								}
								
								try{
									ctx.startActivity(i);
								}catch(Exception ee){
									Toast.makeText(ctx, ee.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
							break;
						case MENU_FIND_IN_MARKET:
							ctx.startActivity(appInfo.getMarketIntent());
							break;
						}
					}
				}).create();
	}
	
	/**
	 * Uses the same pattern over the shorter system menu, where switch-to is row 1 instead of 2
	 * and there is no uninstall or market row.
	 */
	public static Dialog getSysMenuDialog(final SystemViewer ctx,
			final AppInfo appInfo) {
		return new AlertDialog.Builder(ctx).setTitle(appInfo.title).setItems(
				R.array.menu_sys_longpress_operation,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case MENU_DETAIL_SYS:
							Intent detailsIntent = new Intent();
							detailsIntent.setClassName("com.android.settings",
									"com.android.settings.InstalledAppDetails");
							detailsIntent.putExtra(
									"com.android.settings.ApplicationPkgName",
									appInfo.pkgName);
							ctx.startActivity(detailsIntent);
							break;
						case MENU_SWITCH_TO_SYS:
							if (!appInfo.pkgName.equals(ctx.getPackageName())) {
								Intent i = appInfo.getStartIntent();
								
								if (i == null) {
									Toast.makeText(ctx, R.string.message_switch_fail, Toast.LENGTH_LONG).show();
									break;
								}
								
								try{
									ctx.startActivity(i);
								}catch(Exception ee){
									Toast.makeText(ctx, ee.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
							break;
						}
					}
				}).create();
	}
	
	/**
	 * Offers the same actions as getAppMenuDialog, but for an AllAppInfo from the all-app viewer.
	 */
	public static Dialog getAllAppMenuDialog(final AllAppViewer ctx,
			final AllAppInfo appInfo) {
		return new AlertDialog.Builder(ctx).setTitle(appInfo.title).setItems(
				R.array.menu_app_longpress_operation,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case MENU_DETAIL:
							Intent detailsIntent = new Intent();
							detailsIntent.setClassName("com.android.settings",
									"com.android.settings.InstalledAppDetails");
							detailsIntent.putExtra(
									"com.android.settings.ApplicationPkgName",
									appInfo.pkgName);
							ctx.startActivity(detailsIntent);
							break;
						case MENU_UNINSTALL:
							Uri uri = Uri.fromParts("package", appInfo.pkgName,
									null);
							Intent it = new Intent(Intent.ACTION_DELETE, uri);
							try {
								ctx.startActivity(it);
							} catch (Exception e) {
								Toast.makeText(ctx, e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
							break;
						case MENU_SWITCH_TO:
							if (!appInfo.pkgName.equals(ctx.getPackageName())) {
								
								Intent i = appInfo.getStartIntent();
								
								if (i == null) {
									Toast.makeText(ctx, R.string.message_switch_fail, Toast.LENGTH_LONG).show();
									break;
								}
								
								try{
									ctx.startActivity(i);
								}catch(Exception ee){
									Toast.makeText(ctx, ee.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
							break;
						case MENU_FIND_IN_MARKET:
							ctx.startActivity(appInfo.getMarketIntent());
							break;
						}
					}
				}).create();
	}

	public static Dialog getChangeTabMenuDialog(final Context ctx, final TabHost tabHost, final Button btn) {
		// The checked row is read from currentTabIndex when the dialog is built. A dialog built
		// once and shown later starts on the tab that was current at build time.
		return new AlertDialog.Builder(ctx).setTitle(R.string.change_view_title).setSingleChoiceItems(R.array.menu_change_view_operation, currentTabIndex, new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case MENU_CHANGE_VIEW_USER:
					currentTabIndex = MENU_CHANGE_VIEW_USER;
					break;
				case MENU_CHANGE_VIEW_SYSTEM:
					currentTabIndex = MENU_CHANGE_VIEW_SYSTEM;
					break;
				case MENU_CHANGE_VIEW_ALLAPP:
					currentTabIndex = MENU_CHANGE_VIEW_ALLAPP;
					break;
				}
				// Rows outside 0 to 2 leave the index unchanged, but it is still reapplied and
				// saved.
				updateTabName(tabHost, btn, currentTabIndex);
				dialog.dismiss();
			}
			
		}).create();
	}
	
	/**
	 * Relabels from the static index only; an unknown index falls back to the user label.
	 */
	public static void updateTabName(Button btn) {
		int tabNameRes;
		switch(currentTabIndex) {
		case MENU_CHANGE_VIEW_USER:
			tabNameRes = R.string.public_tab_user;
			break;
		case MENU_CHANGE_VIEW_SYSTEM:
			tabNameRes = R.string.public_tab_system;
			break;
		case MENU_CHANGE_VIEW_ALLAPP:
			tabNameRes = R.string.public_tab_allapp;
			break;
		default:
			tabNameRes = R.string.public_tab_user;
			break;
		}
		btn.setText(tabNameRes);
	}
	
	/**
	 * Performs a full tab change: store the index, switch the TabHost, save it, then relabel.
	 * PreferencesUtil.init must have run, because updateCurTab writes through its config.
	 */
	public static void updateTabName(TabHost tabHost, Button btn, int index) {
		currentTabIndex = index;
		tabHost.setCurrentTab(currentTabIndex);
		PreferencesUtil.updateCurTab(currentTabIndex);
		updateTabName(btn);
	}
	
	/**
	 * Does the same as updateTabName without relabelling a button.
	 */
	public static void updateTab(TabHost tabHost, int index) {
		currentTabIndex = index;
		tabHost.setCurrentTab(currentTabIndex);
		PreferencesUtil.updateCurTab(currentTabIndex);
	}
	
	/**
	 * Reads the index back from the TabHost instead of setting it, then saves it.
	 */
	public static void updateTab(TabHost tabHost) {
		currentTabIndex = tabHost.getCurrentTab();
		PreferencesUtil.updateCurTab(currentTabIndex);
	}
}
