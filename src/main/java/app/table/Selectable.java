package app.table;

import android.view.View;

import java.util.LinkedHashMap;

/**
 * Selection in a table: none (0), single (1) or multi (2) mode, the checked rows and the highlighted
 * row.
 */
public interface Selectable
{
	void setSelectionMode(int mode);

	int selectionMode();

	// The flat index of the highlighted row over all sections, or -1.
	int selectedIndex();

	void selectRows(LinkedHashMap indices);

	void selectCell(int sectionIndex, int rowIndex);

	void checkCell(int sectionIndex, int rowIndex);

	void clearSelection();

	void setSelectionHighlight(boolean enable);

	void onRowFocused(View view);

	void onRowClicked(View view);

	void setListener(TableListener listener);
}
