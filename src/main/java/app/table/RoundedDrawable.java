package app.table;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * A rectangle in one colour whose corners can be rounded and that can carry a border. Outlined, only
 * its border is drawn.
 */
public class RoundedDrawable extends GradientDrawable
{
	private final int color;

	public RoundedDrawable(int color) {
		this.color = color;
		setShape(RECTANGLE);
		setColor(color);
	}

	public void applyCornerRadius(float radius) {
		setCornerRadius(radius);
	}

	// Pairs of x and y radii: top left, top right, bottom right, bottom left.
	public void applyCornerRadii(float[] radii) {
		setCornerRadii(radii);
	}

	public void applyBorder(int px, int borderColor) {
		setStroke(px, borderColor);
	}

	public void setOutlined(boolean outlined) {
		setColor(outlined ? Color.TRANSPARENT : color);
	}
}
