/*
 * Forwards playback completion to KonyMain.onVideoPlaybackFinished, the same method
 * VideoErrorListener calls on an error.
 */
package com.solvavo.android;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	private KonyMain activity;

	VideoCompletionListener(KonyMain activity) {
		this.activity = activity;
	}

	public final void onCompletion(MediaPlayer mp) {
		this.activity.onVideoPlaybackFinished();
	}
}
