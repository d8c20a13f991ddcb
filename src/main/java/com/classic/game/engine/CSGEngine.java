/*
 * Wraps a native game player: the Java side queues input, holds the frame bitmap and audio track,
 * and offers callbacks to native code. StartPlayer launches an EngineThread whose looper hosts an
 * EngineHandler, and the player's lifecycle then runs on that thread as numbered messages: 0
 * create and open, 1 frame, 2 pause, 3 resume, 4 destroy, 5 change bitmap. Input pushed from any
 * thread goes into two locked lists, which HandleEvents drains before each frame. The handle field
 * carries the native player id from CreatePlayer into later native calls.
 */
package com.classic.game.engine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class CSGEngine {
	/**
	 * Loads the native library CSG, which must happen before any native method here is called;
	 * GameActivity does this in onCreate.
	 */
	public static synchronized void Init(Context env, Bitmap.Config config) {
		System.loadLibrary("CSG");
	}

	private Context context;
	EngineListener listener;
	String romPath;
	String romName;
	byte[] romData = null;
	int frameWidth;
	int frameHeight;
	Bitmap frameBitmap;
	int bufferSize;
	int sdkVersion;
	String dataDir;
	/**
	 * Target milliseconds per frame. Zero is replaced by 50 when the EngineHandler is built, so a
	 * value set before StartPlayer is kept.
	 */
	int frameTime = 0;
	String cookie;

	/**
	 * Plays a game file by path. romData stays null, so message 0 uses OpenFile. The thread is
	 * created here but not started.
	 */
	public CSGEngine(Context context, String romPath, Bitmap frameBitmap,
			int bufferSize, EngineListener listener) {
		this.context = context;
		this.romPath = romPath;
		this.dataDir = context.getDir("SystemDataBase", Context.MODE_PRIVATE)
				.getAbsolutePath();
		this.sdkVersion = Build.VERSION.SDK_INT;
		this.frameWidth = frameBitmap.getWidth();
		this.frameHeight = frameBitmap.getHeight();
		this.frameBitmap = frameBitmap;
		this.bufferSize = bufferSize;
		this.listener = listener;
		engineThread = new EngineThread(this, this);
	}

	/**
	 * Plays a game held in memory; a non-null romData makes message 0 use OpenFromBuffer.
	 */
	public CSGEngine(Context context, byte[] romData, Bitmap frameBitmap,
			int bufferSize, EngineListener listener) {
		this.context = context;
		this.romData = romData;
		this.dataDir = context.getDir("SystemDataBase", Context.MODE_PRIVATE)
				.getAbsolutePath();
		this.sdkVersion = Build.VERSION.SDK_INT;
		this.frameWidth = frameBitmap.getWidth();
		this.frameHeight = frameBitmap.getHeight();
		this.frameBitmap = frameBitmap;
		this.bufferSize = bufferSize;
		this.listener = listener;
		engineThread = new EngineThread(this, this);
	}

	private ArrayList<MouseEvent> mouseEvents = new ArrayList<MouseEvent>();
	private ArrayList<KeyEvent> keyEvents = new ArrayList<KeyEvent>();

	/**
	 * Called from the UI thread; the lock pairs with HandleEvents on the engine thread.
	 */
	public void PushMouseEvent(int x, int y, int action) {
		synchronized (mouseEvents) {
			mouseEvents.add(new MouseEvent(x, y, action));
		}
	}

	public void PushKeyEvent(int code, int action) {
		synchronized (keyEvents) {
			keyEvents.add(new KeyEvent(code, action));
		}
	}

	/**
	 * Sent as message 5 so the swap happens between frames on the engine thread. StartPlayer must
	 * have run first so that handler exists.
	 */
	public void ChangeFrameBmp(Bitmap bitmap) {
		handler.sendMessage(handler.obtainMessage(5, bitmap));
	}

	public void SetFrameTime(int frameTime) {
		this.frameTime = frameTime;
	}

	/**
	 * Applied only once, right after the game opens in message 0, so it must be set before
	 * StartPlayer.
	 */
	public void SetCookie(String cookie) {

		this.cookie = cookie;
	}

	void LOGI(String msg) {
		Log.i("CSEngine", msg);
	}

	void NotifyError(int errorid) {
		if (listener != null)
			listener.onError(errorid);
	}

	/**
	 * Drains both queues in arrival order while holding each lock, handing each event to the
	 * native player. Events pushed meanwhile wait for the lock and go to the next frame.
	 */
	void HandleEvents() {
		synchronized (mouseEvents) {
			int count = mouseEvents.size();
			for (int i = 0; i < count; ++i) {
				MouseEvent me = mouseEvents.get(i);
				HandleMouse(handle, me.x, me.y, me.action);
			}
			mouseEvents.clear();
		}
		synchronized (keyEvents) {
			int count = keyEvents.size();
			while (count > 0) {
				KeyEvent ke = keyEvents.remove(0);
				HandleKey(handle, ke.code, ke.action);
				--count;
			}
			keyEvents.clear();
		}
	}

	/**
	 * Returns whether a listener received the rectangle; without a listener nothing is shown.
	 */
	protected boolean UpdateScreen(int x1, int y1, int x2, int y2) {
		boolean shown = false;
		if (listener != null) {
			listener.onUpdateScreen(x1, y1, x2, y2);
			shown = true;
		}
		return shown;
	}

	/**
	 * Returns 1 when an activity for ACTION_VIEW starts. Returns 0 for null or empty text, e.g.
	 * "", before parsing, or when no activity handles the URI.
	 */
	protected int GetURL(String url) {
		Log.i("GETURL", "url = " + url);
		if (TextUtils.isEmpty(url))
			return 0;
		else {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			try {
				context.startActivity(it);
				return 1;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				return 0;
			}

		}
	}

	/**
	 * The first call starts the thread, sleeps in 1 ms steps until run() has assigned handler,
	 * then sends message 0. Once the thread is alive, later calls only restart the frame loop with
	 * message 1.
	 */
	public void StartPlayer() {
		if (!engineThread.isAlive()) {
			engineThread.start();
			while(handler==null)
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			handler.sendEmptyMessage(0);
		}
		else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Pause, resume and destroy only queue messages; the engine thread carries them out in queue
	 * order.
	 */
	public void PausePlayer() {
		handler.sendEmptyMessage(2);
	}

	public void ResumePlayer() {
		handler.sendEmptyMessage(3);
	}

	public void DestroyPlayer() {
		handler.sendEmptyMessage(4);
	}

	private EngineThread engineThread;

	EngineHandler handler;

	/**
	 * Native player id; 0 before creation, after failed creation and after destroy.
	 */
	int handle;

	/**
	 * Calls that take audioBackend and extractorContext receive the AudioPlayBack and this engine
	 * from the handler.
	 */
	static native int CreatePlayer(int bufWidth, int bufHeight,
			Bitmap surface, int bufferSize, int sdkVersion, String rootPath,
			Object audioBackend, Object extractorContext);

	static native boolean OpenFile(int handle, String path,
			String extrName, Object audioBackend, Object extractorContext);

	static native boolean OpenFromBuffer(int handle, byte[] buf,
			String extrName, Object audioBackend, Object extractorContext);

	static native boolean ChangeFramebuffer(int handle, int width,
			int height, Bitmap surface);

	static native void SetCookie(int handle, String cookie);

	/**
	 * A return of 0 is reported as error -2 and stops the frame loop.
	 */
	static native int RunFrame(int handle, Object audioBackend,
			Object extractorContext);

	static native void HandleMouse(int handle, int x, int y, int action);

	static native void HandleKey(int handle, int key, int action);

	static native void Pause(int handle, Object audioBackend,
			Object extractorContext);

	static native void Resume(int handle, Object audioBackend,
			Object extractorContext);

	static native void Destroy(int handle, Object audioBackend,
			Object extractorContext);

	/**
	 * needsRedraw is set on resume and cleared after the next successful frame, which repaints the
	 * full bitmap.
	 */
	AudioPlayBack audio = new AudioPlayBack(this);
	boolean needsRedraw = false;

	/**
	 * Audio sink for the native player: OpenAudio builds a streaming AudioTrack and PlayPCM writes
	 * samples. Every 4096 frames of playback, PlaybackListener calls onComplete back into native
	 * code.
	 */
	public static class AudioPlayBack {
		private AudioTrack	track;
		CSGEngine	engine;
		private PlaybackListener positionListener;

		AudioPlayBack(CSGEngine engine) {
			this.engine = engine;
			positionListener = new PlaybackListener(this);
		}

		private native int DestroyPlayer(int handle);

		final native void onComplete(int handle);

		/**
		 * Accepts only 8 or 16 bits and 1 or 2 channels, returning 1 when playback starts and 0
		 * otherwise. Any earlier track is stopped and released first. Example: 44100, 2, 16 opens
		 * a stereo 16-bit stream.
		 */
		public int OpenAudio(int audioRate, int channels, int bits, int audioBufSize) {
			if (track != null) {
				track.stop();
				track.release();
			}
			int encoding;
			if (bits == 16)
				encoding = AudioFormat.ENCODING_PCM_16BIT;
			else if (bits == 8)
				encoding = AudioFormat.ENCODING_PCM_8BIT;
			else
				return 0;

			int channelConfig;
			if (channels == 2)
				channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			else if (channels == 1)
				channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			else
				return 0;
			track = new AudioTrack(AudioManager.STREAM_MUSIC, audioRate,
					channelConfig, encoding, audioBufSize, AudioTrack.MODE_STREAM);
			track.setPlaybackPositionUpdateListener(positionListener);
			track.setPositionNotificationPeriod(4096);
			track.play();
			return 1;
		}

		public void DestroyAudio(int dummy) {
			if (track != null) {
				track.stop();
				track.release();
			}
			track = null;
			DestroyPlayer(engine.handle);
		}

		/**
		 * Requires an open track. size counts shorts, not bytes, and the result is the count
		 * written or a negative AudioTrack error.
		 */
		public int PlayPCM(short[] buf, int size) {
			return track.write(buf, 0, size);
		}

	}
}
