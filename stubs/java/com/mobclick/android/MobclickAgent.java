package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics service: not the real analytics library. It sends nothing.
 * c is called from onCreate.
 */
public class MobclickAgent {
	public static void c(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
