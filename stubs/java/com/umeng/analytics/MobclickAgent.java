/*
 * Stand-in for the analytics SDK's session agent, written for this project; the analytics
 * service is not rebuilt, so these calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
