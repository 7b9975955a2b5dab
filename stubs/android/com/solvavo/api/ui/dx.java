// Stand-in for the app runtime's obfuscated skin type com.solvavo.api.ui.dx (not this project's
// code): a widget skin (background colour, border n() and corner radius d() in pixels, 0 for none)
// and the drawables it paints with. They are the table's app.table.RoundedDrawable, so that the
// table can round the corners of a skin without a radius of its own.
package com.solvavo.api.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.table.RoundedDrawable;

public class dx {
	private final int color;
	private final int border;
	private final int borderColor;
	private final int radius;

	public dx(int color, int border, int borderColor, int radius) {
		this.color = color;
		this.border = border;
		this.borderColor = borderColor;
		this.radius = radius;
	}

	/** Density-independent pixels to pixels. */
	public static int r(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public int n() {
		return border;
	}

	public int d() {
		return radius;
	}

	/** A new background of the skin, with its border if bordered. */
	public Drawable b(boolean bordered) {
		final RoundedDrawable drawable = new RoundedDrawable(color);
		if (bordered && border > 0) {
			drawable.applyBorder(border, borderColor);
		}
		if (radius != 0) {
			drawable.applyCornerRadius(radius);
		}
		return drawable;
	}

	public Drawable b() {
		return b(true);
	}

	/** The fill alone, for a row inside an outlined group. */
	public Drawable a() {
		return b(false);
	}

	/** The background of the widget the skin is set on. */
	public Drawable p() {
		return b(true);
	}
}
