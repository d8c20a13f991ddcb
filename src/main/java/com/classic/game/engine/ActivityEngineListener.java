/*
 * Passes engine callbacks to a GameActivity: error codes are only logged, and screen updates
 * repaint the activity's frame view.
 */
package com.classic.game.engine;

import android.util.Log;

final class ActivityEngineListener implements EngineListener {
	private GameActivity activity;

	ActivityEngineListener(GameActivity activity) {
		this.activity = activity;
	}

	public final void onError(int errorid) {
		Log.e("CSG GamePlayer", "onError : " + errorid);
	}

	/**
	 * FrameView.Update ignores the rectangle and redraws the whole bitmap.
	 */
	public final void onUpdateScreen(int x1, int y1, int x2, int y2) {
		activity.frameView.Update(x1, y1, x2, y2);
	}
}
