package com.classic.game.engine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Passed as the audioBackend argument of every native call.
 */
public class CSGEngine$AudioPlayBack {
	private AudioTrack	track;
	CSGEngine	engine;
	private PlaybackListener positionListener;

	 CSGEngine$AudioPlayBack(CSGEngine engine) {
		this.engine = engine;
		positionListener = new PlaybackListener(this);
	}

	private native int DestroyPlayer(int i);

	final native void onComplete(int i);

	/**
	 * Returns 1 on success. Returns 0 when bits is not 8 or 16, or channels is not 1 or 2. Any
	 * previous track is stopped and released first.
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

		int Channleconfig;
		if (channels == 2)
			Channleconfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		else if (channels == 1)
			Channleconfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else
			return 0;
		track = new AudioTrack(AudioManager.STREAM_MUSIC, audioRate,
				Channleconfig, encoding, audioBufSize, AudioTrack.MODE_STREAM);
		track.setPlaybackPositionUpdateListener(positionListener);
		// The listener calls onComplete every 4096 frames played.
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
	 * OpenAudio must have succeeded, because track is null otherwise.
	 */
	public int PlayPCM(short[] buf, int size) {
		return track.write(buf, 0, size);
	}

}
