/*
 * Deletes files by path and reports each outcome, in list order, to an optional listener.
 */
package com.syvizo.clean.common.utils;

import com.syvizo.clean.common.IFileDeleteListener;

import java.io.File;
import java.util.List;

public class FileUtils {

	/** 文件不存在或删除失败返回 false */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// exists is checked first, so a missing file reports false without any call to delete.
		return file.exists() && file.delete();
	}

	/** 逐个删除, listener 可为 null */
	public static void delete(List<String> paths, IFileDeleteListener listener) {
		for (String path : paths) {
			boolean deleted = deleteFile(path);
			if (listener != null) {
				listener.onFileDelete(path, deleted);
			}
		}
	}
}
