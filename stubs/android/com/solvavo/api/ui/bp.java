// Stand-in for the app runtime's obfuscated widget type com.solvavo.api.ui.bp (not this project's
// code): a row's accessory indicator, showing the text c(String) gives it; its owner keeps the
// check state as a Boolean in its tag.
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.TextView;

public class bp extends TextView {
	public bp(Context context) {
		super(context);
	}

	public void c(String text) {
		setText(text);
	}
}
