// Stand-in for the app runtime's obfuscated widget type com.solvavo.api.ui.cq (not this project's
// code): a context menu item: its id a(), title b() and icon d() (may be null).
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

public class cq {
	private final Object id;
	private final CharSequence title;
	private final Drawable icon;

	public cq(Object id, CharSequence title, Drawable icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	public Object a() {
		return id;
	}

	public CharSequence b() {
		return title;
	}

	public Drawable d() {
		return icon;
	}
}
