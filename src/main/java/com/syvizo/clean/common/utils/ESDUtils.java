/*
 * Wraps Android storage lookups: external storage only while mounted, the app cache and files
 * directories, and a named private directory created on demand. Most lookups return null rather
 * than throwing. The space checks measure free bytes with StatFs on the data or external
 * directory. They require 10 MB of headroom beyond the requested size.
 */
package com.syvizo.clean.common.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * 存储帮助类
 */

public final class ESDUtils {

	private ESDUtils() {
	}

	public static File getExternalStorageDirectory() {
		try {
			// Any state other than mounted, such as removed or read-only, yields null.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return Environment.getExternalStorageDirectory();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public static File getCacheDir(Context ctx) {
		File file = null;
		try {
			file = ctx.getCacheDir();
		} catch (Exception e) {
			file = null;
		}

		return file;
	}

	public static File getFilesDir(Context ctx) {
		File file = null;
		try {
			file = ctx.getFilesDir();
		} catch (Exception e) {
			file = null;
		}

		return file;
	}

	/**
	 * 获取sd卡目录
	 */
	public static File getSdcardDir() {

		return getExternalStorageDirectory();

	}

	/**
	 * 获取手机存储目录
	 */
	public static File getPhoneDir(Context context, String name) {

		File file = context.getFileStreamPath(name);

		// Creates the directory if it is absent, so callers can write into it at once.
		if (null != file && !file.exists())
			file.mkdirs();
		Log.d("ESDUtils", "phone目录:" + file.getAbsolutePath());
		return file;
	}

	public static File getExtSDcardDirectory() {
		try {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED))
				return Environment.getExternalStorageDirectory();
		} catch (Exception e) {
			return null;
		}
		return null;

	}

	public static boolean checkPhoneHavEnghStorage(long fileSize) {

		File directory = Environment.getDataDirectory();

		return checkStorageRom(directory, fileSize);
	}

	/**
	 * When external storage is not mounted the directory is null, so this reports false.
	 */
	public static boolean checkSdcardHavEnghStorage(long fileSize) {
		File directory = getExternalStorageDirectory();
		return checkStorageRom(directory, fileSize);
	}

	public static synchronized boolean checkStorageRom(File directory,
			long fileSize) {
		// A null directory, as from unmounted external storage, counts as no space.
		if (directory == null) {
			return false;
		}

		StatFs sf = new StatFs(directory.getAbsolutePath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// Multiplying in long avoids overflow on large volumes.
		long availSize = availCount * blockSize;
		// Asking for 5 MB needs at least 15 MB (15728640 bytes) free.
		return availSize >= fileSize + 10 * 1024 * 1024 ? true : false;
	}

}
