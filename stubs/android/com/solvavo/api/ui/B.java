// Stand-in for the app runtime's obfuscated widget type com.solvavo.api.ui.B (not this project's
// code): the runtime's box layout, which holds the widgets of one segment row or of a footer.
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

public class B extends LinearLayout {
	public B(Context context) {
		super(context);
	}

	/** Releases the box: its widgets are taken out of it. */
	public void f() {
		removeAllViews();
	}
}
