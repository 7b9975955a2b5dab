// Stand-in for the app runtime's obfuscated widget type com.solvavo.api.ui.bs (not this project's
// code): a row's check indicator, showing the text c(String) gives it; its owner keeps the check
// state as a Boolean in its tag.
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.TextView;

public class bs extends TextView {
	public bs(Context context) {
		super(context);
	}

	public void c(String text) {
		setText(text);
	}
}
