package app.table;

import android.view.View;

import com.solvavo.api.ui.dx;

/**
 * A row's tag: whether a click on it is heard, its check indicator (a bs or a bp whose tag holds the
 * Boolean check state) and its own skin (null for the table's).
 */
public class CellTag
{
	public boolean clickable = true;
	public View indicator;
	public dx skin;

	public void release() {
		indicator = null;
		skin = null;
	}
}
