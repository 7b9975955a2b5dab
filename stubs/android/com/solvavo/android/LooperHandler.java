// Stand-in for the app runtime's type com.solvavo.android.LooperHandler (not this project's code):
// the handler of the host's LooperThread.
package com.solvavo.android;

import android.os.Handler;

final class LooperHandler extends Handler {
	LooperHandler(LooperThread thread) {
	}
}
