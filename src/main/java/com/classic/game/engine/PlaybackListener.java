/*
 * Passes AudioTrack position callbacks to native code: marker and periodic notifications both call
 * onComplete with the engine's current handle.
 */
package com.classic.game.engine;

import android.media.AudioTrack;

final class PlaybackListener implements
		android.media.AudioTrack.OnPlaybackPositionUpdateListener {
	private CSGEngine.AudioPlayBack audio;

	PlaybackListener(CSGEngine.AudioPlayBack audio) {
		this.audio = audio;
	}

	public final void onMarkerReached(AudioTrack track) {
		audio.onComplete(audio.engine.handle);
	}

	public final void onPeriodicNotification(AudioTrack track) {
		audio.onComplete(audio.engine.handle);
	}

}
