package com.classic.game.engine;

/**
 * The engine's own queued touch input. x, y and action reach HandleMouse unchanged.
 */
public final class MouseEvent {
	int x;
	int y;
	int action;

	MouseEvent(int x, int y, int action)
	{this.x=x;this.y=y;this.action=action;}
}
