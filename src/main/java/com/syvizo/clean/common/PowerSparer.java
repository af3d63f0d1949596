/*
 * Sets and clears the application's paused flag, which ScanCenter polls between photos to hold its
 * scan.
 */
package com.syvizo.clean.common;

import com.syvizo.clean.CleanApplication;

/**
 * 离开应用时暂停后台扫描, 回到应用时恢复
 */
public class PowerSparer {

	public static void checkSpareable() {
		CleanApplication.getInstance().setPaused(true);
	}

	public static void release() {
		CleanApplication.getInstance().setPaused(false);
	}
}
