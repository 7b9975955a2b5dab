package app.table;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.api.ui.dx;

/**
 * The header of a section: a label (addHeaderLabel) or a footer view with its own skin
 * (addFooter), and whether a styled table rounds its corners.
 */
class SectionState
{
	private final SelectableTableView table;
	dx skin;
	com.solvavo.api.ui.B view;
	HeaderLabel label;
	boolean rounded;

	SectionState(SelectableTableView table) {
		this.table = table;
	}

	private View headerView() {
		return (label != null) ? label : view;
	}

	// A label takes the table's separator skin; a footer keeps the skin it was added with.
	void setSkin(dx separatorSkin) {
		if (label != null) {
			skin = separatorSkin;
		}

		final View v = headerView();

		if (v != null) {
			v.setBackgroundDrawable((skin != null) ? skin.b(true) : null);
			applyRounding();
		}
	}

	Drawable headerBackground() {
		final View v = headerView();
		return (v != null) ? v.getBackground() : null;
	}

	// A header alone rounds all its corners.
	void applyRounding() {
		final Drawable background = headerBackground();

		if (rounded && (background instanceof RoundedDrawable)) {
			((RoundedDrawable) background).applyCornerRadius(table.separatorRadius);
		}
	}

	// A header above rows rounds only its top corners.
	void refreshHeader() {
		final Drawable background = headerBackground();
		final float r = table.separatorRadius;

		if (rounded && (background instanceof RoundedDrawable)) {
			((RoundedDrawable) background).applyCornerRadii(new float[] {r, r, r, r, 0, 0, 0, 0});
		}
	}

	void release() {
		final View v = headerView();

		if (v != null) {
			v.setBackgroundDrawable(null);
		}

		label = null;
		view = null;
		skin = null;
	}
}
