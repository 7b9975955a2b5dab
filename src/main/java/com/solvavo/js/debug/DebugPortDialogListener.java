package com.solvavo.js.debug;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvavo.android.KonyMain;

/**
 * Click listener for the debugger wait dialog: starts waiting on the entered port,
 * or cancels when the entry is not a number.
 */
final class DebugPortDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		EditText et = (EditText) DebuggerWaitControl.waitDialog.findViewById(DebuggerWaitControl.portInputId);
		// Any entry Integer.parseInt rejects, such as blank text or a number outside int range,
		// cancels the wait instead of starting it.
		try {
			DebuggerWaitControl.debugPort = Integer.parseInt(et.getText().toString());
			DebuggerWaitControl.waitListener.onStart(DebuggerWaitControl.debugPort);
		}
		catch (NumberFormatException nfe) {
			DebuggerWaitControl.waitListener.onCancel();
		}

		// The keyboard is hidden on both the start and cancel paths, before the dialog is
		// dismissed.
		InputMethodManager imm = (InputMethodManager) KonyMain.getActContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		dialog.dismiss();
		DebuggerWaitControl.access$1700();
	}

}
