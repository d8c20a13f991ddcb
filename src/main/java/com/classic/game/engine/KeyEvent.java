/*
 * Holds one queued key code and action until HandleEvents passes them to the native player.
 */
package com.classic.game.engine;

public final class KeyEvent {
	int code;
	int action;

	KeyEvent(int code, int action)
	{this.code=code;this.action=action;}
}
