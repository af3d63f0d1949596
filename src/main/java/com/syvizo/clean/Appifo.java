/*
 * Static helpers that read the screen size in pixels, the app label and the version name, all
 * through the application instance that CleanApplication stores when it is created.
 */
package com.syvizo.clean;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用与屏幕信息
 */
public class Appifo {

	public static Context getContext() {
		return CleanApplication.getInstance();
	}

	public static int getWidth() {
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight() {
		return getContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static String getAppName() {
		return getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
	}

	public static String getVersionName() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives an empty version name instead of an exception.
			return "";
		}
	}
}
