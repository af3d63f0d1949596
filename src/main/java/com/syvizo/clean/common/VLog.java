/*
 * Adds a printf-style debug call that formats the message only when the inherited isProduct flag
 * is false.
 */
package com.syvizo.clean.common;

/**
 * 同 XLog, 另有格式化输出
 */
public class VLog extends XLog {

	private VLog() {
		super("VLog");
	}

	public static void d(String tag, String format, Object... args) {
		if (!isProduct) {
			d(tag, (Object) String.format(format, args));
		}
	}
}
