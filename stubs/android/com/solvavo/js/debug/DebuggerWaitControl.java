// Stand-in for the app runtime's type com.solvavo.js.debug.DebuggerWaitControl (not this project's
// code): the host's dialog asking for the port a script debugger waits on, shown by show().
package com.solvavo.js.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public class DebuggerWaitControl {
	public interface WaitListener {
		void onStart(int port);

		void onCancel();
	}

	static Dialog waitDialog;
	static int portInputId;
	static int debugPort;
	static WaitListener waitListener;

	/** Shows the dialog: a text field for the port, and a button that runs DebugPortDialogListener. */
	public static void show(Context context, WaitListener listener) {
		waitListener = listener;
		EditText port = new EditText(context);
		portInputId = View.generateViewId();
		port.setId(portInputId);
		port.setInputType(InputType.TYPE_CLASS_NUMBER);
		waitDialog = new AlertDialog.Builder(context).setTitle("Debugger port").setView(port)
				.setPositiveButton("Wait", new DebugPortDialogListener()).show();
	}

	static void access$1700() {
		waitDialog = null;
	}
}
