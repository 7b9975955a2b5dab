// Stand-in for the app runtime's type com.solvavo.js.debug.DebuggerWaitControl (not this project's
// code): the host's dialog asking for the port a script debugger waits on.
package com.solvavo.js.debug;

import android.app.Dialog;

public class DebuggerWaitControl {
	public interface WaitListener {
		void onStart(int port);

		void onCancel();
	}

	static Dialog waitDialog;
	static int portInputId;
	static int debugPort;
	static WaitListener waitListener;

	static void access$1700() {
		waitDialog = null;
	}
}
