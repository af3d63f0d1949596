/*
 * Passes "Log_" to XLog's constructor; the private constructor blocks instances.
 */
package com.syvizo.clean.common.utils;

import com.syvizo.clean.common.XLog;

/**
 * 日志, 同 XLog
 */
public class Log_ extends XLog {

	private Log_() {
		super("Log_");
	}
}
