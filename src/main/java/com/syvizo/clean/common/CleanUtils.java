/*
 * Formats a byte count for display by delegating to Utils.bytes2kb.
 */
package com.syvizo.clean.common;

import com.syvizo.clean.common.utils.Utils;

public class CleanUtils {

	/** 字节数转为显示的大小 */
	public static String size(long bytes) {
		return Utils.bytes2kb(bytes);
	}
}
