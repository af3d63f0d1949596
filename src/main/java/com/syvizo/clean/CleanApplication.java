/*
 * Application subclass that publishes itself as a static singleton in onCreate and holds
 * process-wide volatile flags: whether external storage is mounted, whether USB storage mode is
 * on, and whether background scanning is paused. exitApp finishes every activity registered in
 * ActivityStack.
 */
package com.syvizo.clean;

import android.app.Application;
import android.os.Environment;

import com.syvizo.clean.activity.AbsActivity;
import com.syvizo.clean.common.ActivityStack;
import com.syvizo.clean.common.VLUmeng;
import com.syvizo.clean.db.TblImg;

import java.util.ArrayList;

public class CleanApplication extends Application {
	private static CleanApplication instance;
	/** sd卡是否挂载, USB存储模式, 后台扫描是否暂停 */
	private volatile boolean sdcardStatus;
	private volatile boolean usbModel;
	private volatile boolean paused;

	public static CleanApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this line runs, getInstance returns null.
		instance = this;
		sdcardStatus = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		VLUmeng.onApplicationCreate(this);
	}

	public void exitApp() {
		// Loops over a copy, so the loop is unaffected if finishing an activity removes entries
		// from the shared list.
		for (AbsActivity activity : new ArrayList<AbsActivity>(ActivityStack.getActivityList())) {
			activity.finish();
		}
	}

	/** 清理回收站中过期的备份 */
	public void cleanExpiredData() {
		TblImg.cleanExpired();
	}

	public void setSdcardStatus(boolean mounted) {
		sdcardStatus = mounted;
	}

	public void setUsbModel(boolean usbModel) {
		this.usbModel = usbModel;
	}

	public boolean isMount() {
		// Storage counts as usable only when it is mounted and USB mode is off.
		return sdcardStatus && !usbModel;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
