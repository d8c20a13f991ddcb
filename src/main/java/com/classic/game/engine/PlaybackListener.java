package com.classic.game.engine;

import android.media.AudioTrack;

final class PlaybackListener implements
		android.media.AudioTrack.OnPlaybackPositionUpdateListener {
	private CSGEngine.AudioPlayBack back;

	PlaybackListener(CSGEngine.AudioPlayBack back) {
		this.back = back;
	}

	/**
	 * Both the marker and the periodic notification forward to onComplete with the current handle.
	 */
	public final void onMarkerReached(AudioTrack track) {
		back.onComplete(back.engine.handle);
	}

	public final void onPeriodicNotification(AudioTrack track) {
		back.onComplete(back.engine.handle);
	}

}
