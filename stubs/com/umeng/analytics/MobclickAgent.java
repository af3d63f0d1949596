// Stand-in for the analytics client's MobclickAgent: the real SDK sends usage data to a remote
// service; this one only logs the length of each visit on the device and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {

	private static long resumedAt;

	public static void onResume(Context context) {
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", context.getClass().getSimpleName() + " shown "
				+ (SystemClock.elapsedRealtime() - resumedAt) + " ms");
	}
}
