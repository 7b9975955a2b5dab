package app.table;

/**
 * Told when a row of the table is clicked.
 */
public interface TableListener
{
	// selected is false only when the click unchecked the row in multi-select mode.
	void onRowClick(int sectionIndex, int rowIndex, boolean selected);
}
