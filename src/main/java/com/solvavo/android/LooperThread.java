/*
 * Runs a message loop on its own thread; handler stays null until run has prepared the Looper.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;

final class LooperThread extends Thread {
	public volatile Handler handler = null;
	LooperCallback helper = null;

	LooperThread() {
	}

	public final void run() {
		Looper.prepare();
		this.handler = new LooperHandler(this);
		Looper.loop();
	}
}
