package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics service: not the real analytics library. It sends nothing.
 * c is called from onCreate, a from onPause and b from onResume.
 */
public class MobclickAgent {
	public static void c(Context context) {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
