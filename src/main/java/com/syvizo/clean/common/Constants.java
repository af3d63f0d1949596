/*
 * Holds a single process-wide volatile flag that screens and threads share.
 */
package com.syvizo.clean.common;

public class Constants {
	/** 照片数据在别的页面被改动过, 筛选页回来时需重新加载 */
	public static volatile boolean isChangeData = false;
}
