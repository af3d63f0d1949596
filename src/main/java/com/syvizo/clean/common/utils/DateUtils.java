/*
 * Formats and parses dates; each call builds its own SimpleDateFormat, so no formatter instance is
 * shared between threads.
 */
package com.syvizo.clean.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/** 前 10 位为日期 yyyy-MM-dd, ImgBean 依此截取 */
	public static final String LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

	/** 无法解析时返回时间为 0 的日期 */
	public static Date convertString2Date(String text, String format) {
		try {
			return new SimpleDateFormat(format).parse(text);
		} catch (Exception e) {
			// Any parse failure, including null text, gives the epoch instead of throwing.
			return new Date(0);
		}
	}

	public static String convertDate2String(Date date) {
		return convertDate2String(date, DEFAULT_DATE_FORMAT);
	}

	public static String convertDate2String(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}
}
