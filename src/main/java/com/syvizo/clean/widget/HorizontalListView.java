package com.syvizo.clean.widget;

/**
 * 横向照片列表; HLWH 为其缩略图的宽高(px), 也是其缓存 key 的尺寸后缀
 */
public class HorizontalListView {
	public static final int HLWH = 100;
}
