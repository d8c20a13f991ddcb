/*
 * Runs the engine's lifecycle on the engine thread, one message at a time. Message 0 creates and
 * opens the player and starts the loop. Message 1 runs one frame, throttles it to frameTime and
 * posts itself again. Messages 2 and 4 cancel pending frames before pausing or destroying, 3
 * resumes and posts 1 again, and 5 swaps the frame bitmap.
 */
package com.classic.game.engine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class EngineHandler extends Handler {

	public EngineHandler(CSGEngine engine, CSGEngine owner) {		
		// Binds to the looper prepared in EngineThread.run, so handleMessage runs on that thread.
		super(Looper.myLooper());
		this.engine = engine;
		this.owner = owner;
		// With a frame time of zero the throttle would never sleep, so 50 ms is used.
		if(engine.frameTime==0)
			engine.frameTime=50;
	}

	private CSGEngine engine;
	private CSGEngine owner;
	/**
	 * How long the previous frame's work took, in ms.
	 */
	private long lastFrameTime = 0;

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0: // create the native player and open the game
			engine.handle = CSGEngine.CreatePlayer(engine.frameWidth,
					engine.frameHeight, engine.frameBitmap, engine.bufferSize,
					engine.sdkVersion, engine.dataDir, owner.audio, owner);
			// On a zero handle nothing is opened and the frame loop never starts.
			if (engine.handle != 0) {
				boolean opened = false;
				if (engine.romData == null)
					opened = CSGEngine.OpenFile(engine.handle, engine.romPath,
							engine.romName, owner.audio, owner);
				else
					opened = CSGEngine.OpenFromBuffer(engine.handle, engine.romData,
							engine.romName, owner.audio, owner);
				if (opened) {
					if (engine.cookie != null)
						CSGEngine.SetCookie(engine.handle, engine.cookie);
					sendEmptyMessage(1);
				} else {
					engine.NotifyError(-1);
				}
			}
			break;
		case 1: // run one frame, then schedule the next one
			// Drops any other queued frame so that only one loop step is pending.
			removeMessages(1);

			long startTime = System.currentTimeMillis();
			engine.HandleEvents();
			int ret = CSGEngine.RunFrame(engine.handle,
					owner.audio,
					owner);
			long delta = System.currentTimeMillis() - startTime;
			// Sleeps out the frame only if this frame and the previous one were both fast.
			// Example: frameTime 30, delta 12, previous 20 sleeps 18 ms; if the previous took 35,
			// it does not sleep and a slow stretch catches up.
			if (delta < engine.frameTime && lastFrameTime < engine.frameTime) {
				try {
					Thread.sleep(engine.frameTime - delta);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
			lastFrameTime = delta;
			// After a failed frame, message 1 is not posted again until resume or StartPlayer
			// sends it.
			if (ret == 0) {
				engine.NotifyError(-2);
			} else {
				if (engine.needsRedraw) {
					engine.needsRedraw = false;
					engine.UpdateScreen(0, 0, engine.frameWidth - 1,
							engine.frameHeight - 1);
				}
				sendEmptyMessage(1);
			}
			break;
		case 2: // pause
			removeMessages(1);
			removeMessages(2);
			CSGEngine.Pause(engine.handle,
					owner.audio, owner);
			break;
		case 3: // resume and request a full redraw
			removeMessages(3);
			CSGEngine.Resume(engine.handle,
					owner.audio, owner);
			sendEmptyMessage(1);
			engine.needsRedraw = true;
			break;
		case 4: // destroy
			removeMessages(1);
			removeMessages(4);
			CSGEngine.Destroy(engine.handle,
					owner.audio, owner);
			// Zero marks the player as gone for any later message.
			engine.handle = 0;
			break;
		case 5: // switch to a new frame bitmap
			Bitmap bmp = (Bitmap) message.obj;
			int newWidth = bmp.getWidth();
			int newHeight = bmp.getHeight();
			// The fields change only on success, so a failed swap keeps the old bitmap and size.
			if (!CSGEngine.ChangeFramebuffer(engine.handle, newWidth, newHeight, bmp)) {
				engine.NotifyError(-3);
			} else {
				engine.frameWidth = newWidth;
				engine.frameHeight = newHeight;
				engine.frameBitmap = bmp;
			}
			break;
		default:
			break;
		}
	}
}
