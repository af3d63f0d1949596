/*
 * Returns the default SharedPreferences for the given context, so callers share one preference
 * file.
 */
package com.syvizo.clean.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Sharedp {

	public static SharedPreferences getDefault(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
