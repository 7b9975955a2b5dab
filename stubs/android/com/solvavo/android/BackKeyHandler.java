// Stand-in for the app runtime's type com.solvavo.android.BackKeyHandler (not this project's code):
// the back key's handler, owner of BackPressRunnable.
package com.solvavo.android;

final class BackKeyHandler {
	final KonyMain main;

	BackKeyHandler(KonyMain main) {
		this.main = main;
	}
}
