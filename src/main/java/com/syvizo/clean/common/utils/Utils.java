package com.syvizo.clean.common.utils;

import java.util.Locale;

public class Utils {

	/** 字节数转为 KB 或 MB, 如 "512.00KB", "1.50MB" */
	public static String bytes2kb(long bytes) {
		float kb = bytes / 1024f;
		if (kb < 1024) {
			return String.format(Locale.US, "%.2fKB", kb);
		}
		return String.format(Locale.US, "%.2fMB", kb / 1024f);
	}
}
