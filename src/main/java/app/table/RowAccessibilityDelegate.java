/*
 * Reports to accessibility services that each row of a SelectableTableView is checkable, along
 * with its current check state. Both callbacks first let the base class fill in defaults and then
 * set the checked flag from SelectableTableView.isCellChecked for the host row. The state is
 * therefore read afresh on every event and node query rather than cached.
 */
package app.table;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Tells accessibility services that a row of a selecting table is checkable, and whether its
 * indicator is checked.
 */
class RowAccessibilityDelegate extends AccessibilityDelegateCompat
{
	private final SelectableTableView table;

	RowAccessibilityDelegate(SelectableTableView table) {
		this.table = table;
	}

	@Override
	public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		event.setChecked(SelectableTableView.isCellChecked(table, host));
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setCheckable(true);
		info.setChecked(SelectableTableView.isCellChecked(table, host));
	}
}
