/*
 * Thin wrappers over Glide that bind an image to an ImageView for a given context. One pair parses
 * a URI string; the other pair loads a File from a path, with an optional placeholder resource,
 * and returns Glide's target so the caller can manage the request.
 */
package com.syvizo.clean.common;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Glide 加载图片: loadImg 用 file:// 地址, loadImgForList 用文件路径
 */
public class ImageLoad {

	public static void loadImg(Context context, String uri, ImageView view) {
		Glide.with(context).load(Uri.parse(uri)).into(view);
	}

	/** Glide 按 ImageView 的 scaleType 选择 centerCrop / fitCenter */
	public static void loadImg(Context context, String uri, ImageView.ScaleType scaleType, ImageView view) {
		// The scale type is set before the load, so Glide sees the new value when it picks its
		// transformation.
		view.setScaleType(scaleType);
		loadImg(context, uri, view);
	}

	public static Target<GlideDrawable> loadImgForList(Context context, String path, ImageView view) {
		return Glide.with(context).load(new File(path)).into(view);
	}

	public static Target<GlideDrawable> loadImgForList(Context context, String path, ImageView view, int placeholder) {
		return Glide.with(context).load(new File(path)).placeholder(placeholder).into(view);
	}
}
