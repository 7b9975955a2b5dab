package app.table;

import com.solvavo.api.ui.cq;

/**
 * Told which item of a row's context menu was pressed.
 */
public interface MenuListener
{
	void onSelect(cq item);
}
