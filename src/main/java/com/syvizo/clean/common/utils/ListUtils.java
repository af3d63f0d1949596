/*
 * Joins a list with a newline separator and splits the text back apart.
 */
package com.syvizo.clean.common.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 路径列表与字符串互转, 每行一个路径
 */
public class ListUtils {
	private static final String SEPARATOR = "\n";

	public static String toString(List<String> list) {
		// A null list gives an empty string, which toList turns back into an empty list.
		return list == null ? "" : TextUtils.join(SEPARATOR, list);
	}

	/** 返回可修改的列表 */
	public static List<String> toList(String text) {
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(text)) {
			// split drops trailing empty strings but keeps inner ones, so "a\n\nb\n" gives [a, "",
			// b].
			list.addAll(Arrays.asList(text.split(SEPARATOR)));
		}
		return list;
	}
}
