/*
 * Stand-in for the analytics SDK's MobclickAgent, which can't be had here.
 * Compiled with the app as the SDK jar would be; it has only the calls the app makes, and they do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
