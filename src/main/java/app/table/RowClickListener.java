package app.table;

import android.view.View;

/**
 * Hears clicks on the rows: the clicked row is highlighted and checked or unchecked, and the
 * table's listener is told its section, row and whether it is selected.
 */
class RowClickListener implements View.OnClickListener
{
	private final SelectableTableView table;

	RowClickListener(SelectableTableView table) {
		this.table = table;
	}

	@Override
	public void onClick(View view) {
		final boolean selected = SelectableTableView.handleRowClick(table, view);
		final int[] cell = SelectableTableView.findCell(table, view);

		if ((table.listener != null) && (cell != null)) {
			table.listener.onRowClick(cell[1], cell[0], selected);
		}
	}
}
