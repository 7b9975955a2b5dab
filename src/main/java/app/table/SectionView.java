package app.table;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * One section of the table: its header or footer as child 0, then its rows, with a separator
 * between two rows in dual-row mode.
 */
class SectionView extends LinearLayout
{
	final SelectableTableView table;
	ArrayList rows = new ArrayList();
	ArrayList separators = new ArrayList();
	SectionState header;

	SectionView(SelectableTableView table, Context context) {
		super(context);
		this.table = table;
	}
}
