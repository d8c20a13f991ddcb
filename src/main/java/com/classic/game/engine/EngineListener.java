/*
 * Callbacks the engine uses to report error codes and repaint rectangles to its host.
 */
package com.classic.game.engine;

public interface EngineListener {
	public void onError(int errorid);

	public void onUpdateScreen(int x1, int y1, int x2, int y2);
}
