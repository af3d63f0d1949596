/*
 * Forwards analytics events to VLUmeng; the labelled form wraps the label in a one-entry map keyed
 * by the event name.
 */
package com.syvizo.clean.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件, 交给 VLUmeng
 */
public class TD {

	public static void onEvent(Context context, String event) {
		VLUmeng.onActionEvent(context, event);
	}

	public static void onEvent(Context context, String event, String label) {
		Map<String, String> disp = new HashMap<String, String>();
		disp.put(event, label);
		VLUmeng.onActionEvent(context, event, disp);
	}
}
