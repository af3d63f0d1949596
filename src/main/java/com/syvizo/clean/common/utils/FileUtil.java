/*
 * Moves a file by renaming it after creating any missing parent folders, either inline with a
 * result or queued on SingleExecutor with the result dropped.
 */
package com.syvizo.clean.common.utils;

import com.syvizo.clean.common.SingleExecutor;

import java.io.File;

/**
 * 移动文件, 目标目录不存在时先创建
 */
public class FileUtil {

	public static boolean moveToSync(String to, String from) {
		File target = new File(to);
		File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// renameTo returns false when the move fails, for example across file systems.
		return new File(from).renameTo(target);
	}

	/** 在 SingleExecutor 上移动 */
	public static void moveTo(final String to, final String from) {
		SingleExecutor.submit(new Runnable() {
			@Override
			public void run() {
				moveToSync(to, from);
			}
		});
	}
}
