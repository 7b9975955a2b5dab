/*
 * Makes KonyMain's form flipper its content view when run, so the call can be queued.
 */
package com.solvavo.android;

final class ContentViewRunnable implements Runnable {
	private KonyMain main;

	ContentViewRunnable(LooperHandler handler, KonyMain main) {
		this.main = main;
	}

	public final void run() {
		this.main.setContentView(this.main.formFlipper);
	}
}
