/*
 * Static list of open activities in the order they were pushed. pop removes the first equal entry,
 * and getActivityList returns the live list itself, not a copy.
 */
package com.syvizo.clean.common;

import com.syvizo.clean.activity.AbsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前打开的 Activity, 按打开顺序
 */
public class ActivityStack {
	private static final List<AbsActivity> activities = new ArrayList<AbsActivity>();

	public static void push(AbsActivity activity) {
		activities.add(activity);
	}

	public static void pop(AbsActivity activity) {
		activities.remove(activity);
	}

	public static List<AbsActivity> getActivityList() {
		return activities;
	}
}
