package app.table;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A section's header label: one line of text across the table.
 */
class HeaderLabel extends LinearLayout
{
	final TextView textView;

	HeaderLabel(SelectableTableView table, Context context) {
		super(context);
		textView = new TextView(context);
		addView(textView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
