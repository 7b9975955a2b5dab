package app.table;

import android.view.View;

/**
 * The contents and layout of a table: its sections and rows, margins, padding and size.
 */
public interface Refreshable
{
	void addRow(View view, int sectionIndex, CellTag info);

	void insertRow(View view, int rowIndex, int sectionIndex, CellTag info);

	void removeRow(int rowIndex, int sectionIndex);

	void clearTable();

	void resetTable();

	void layoutTable();

	void restyle();

	void refreshStyles();

	void setMargins(int[] margins);

	void addPadding(int[] extra);

	void setTableHeight(int pixels);

	void setTableVisibility(int visibility);

	void focusTable();

	View asView();
}
