// Stand-in for the app runtime's obfuscated widget type com.solvavo.api.ui.bJ (not this project's
// code): a separator line, as thick as d(int), kept a(int) pixels from each side, across the
// layout whose orientation b(int) names (LinearLayout.VERTICAL gives a horizontal line).
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class bJ extends View {
	private int orientation;
	private int gap;
	private int thickness;

	public bJ(Context context) {
		super(context);
	}

	public void b(int orientation) {
		this.orientation = orientation;
	}

	public void a(int gap) {
		this.gap = gap;
		b();
	}

	public void d(int thickness) {
		this.thickness = thickness;
		b();
	}

	/** Whether the line is drawn (gray) or only takes its room. */
	public void a(boolean drawn) {
		setBackgroundColor(drawn ? Color.GRAY : Color.TRANSPARENT);
	}

	/** Lays the line out with its current thickness and gap. */
	public void b() {
		final boolean across = orientation == LinearLayout.VERTICAL;
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(across ? LinearLayout.LayoutParams.MATCH_PARENT : thickness,
				across ? thickness : LinearLayout.LayoutParams.MATCH_PARENT);
		if (across) {
			params.setMargins(gap, 0, gap, 0);
		}
		else {
			params.setMargins(0, gap, 0, gap);
		}
		setLayoutParams(params);
	}

	/** The view to add to the layout. */
	public View c() {
		return this;
	}
}
