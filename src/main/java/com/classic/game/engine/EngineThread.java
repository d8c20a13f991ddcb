/*
 * Engine worker thread: it prepares a looper, publishes its EngineHandler through engine.handler,
 * which StartPlayer waits for, then processes messages in a loop.
 */
package com.classic.game.engine;

import android.os.Looper;

final class EngineThread extends Thread {
	EngineThread(CSGEngine engine, CSGEngine owner) {
		this.engine = engine;
		this.owner = owner;
	}

	private CSGEngine engine;
	private CSGEngine owner;

	public final void run() {
		Looper.prepare();
		engine.handler = new EngineHandler(engine, owner);		
		Looper.loop();
	}

}
