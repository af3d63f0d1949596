/*
 * Opens this app's store page through a market: URI built from the package name.
 */
package com.syvizo.clean.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SettingActivityHepler {

	/** 打开应用商店中本应用的页面 */
	public static void openAppRating(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
