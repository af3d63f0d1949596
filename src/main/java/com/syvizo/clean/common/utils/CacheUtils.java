/*
 * Returns early when the bean, its bitmap, or a recycled bitmap is given.
 */
package com.syvizo.clean.common.utils;

import com.syvizo.clean.db.ImgBean;

public class CacheUtils {
	
	public static void remove(ImgBean bean) {
		if(bean == null || bean.bitmap == null || bean.bitmap.isRecycled()) {
			return;
		}
	}

}
