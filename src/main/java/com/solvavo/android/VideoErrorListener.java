/*
 * Ends video playback on any MediaPlayer error, logging the error type when debug logging is on.
 */
package com.solvavo.android;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	private KonyMain activity;

	VideoErrorListener(KonyMain activity) {
		this.activity = activity;
	}

	public final boolean onError(MediaPlayer mp, int what, int extra) {
		if (KonyMain.debugLoggingEnabled) {
			Log.d(KonyMain.logTag, "VideoView OnError is called, error type = "
					+ what);
		}
		this.activity.onVideoPlaybackFinished();
		// Returning true marks the error handled, so MediaPlayer does not also call the completion
		// listener.
		return true;
	}
}
