/*
 * Builds a vertical table made of section layouts. Each section holds an optional header, either a
 * label or a footer view, followed by row views, with a separator view between rows once separator
 * sizing is on. Each section also keeps a rows list of only its row views, and childIndex turns a
 * row index into a child position by counting the header and the separators. Selection lives in
 * selectedView plus either selectedCheck/selectedRadio (single mode) or selectedViews (multi
 * mode). Skins and radii set by the setters are only turned into row backgrounds when layoutTable
 * or restyleAll runs, and selectionMode should be set before rows are added, since configureView
 * reads it.
 */
package app.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.bJ;
import com.solvavo.api.ui.bp;
import com.solvavo.api.ui.bs;
import com.solvavo.api.ui.cq;
import com.solvavo.api.ui.dx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The table is its own context-menu creator and menu-item listener for every row, so all rows
 * share one menuItems list and one menuListener.
 */
public class SelectableTableView extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, Selectable, Refreshable, Styleable
{
	// Selection modes.
	private static final int SELECTION_NONE = 0;
	/**
	 * Single and multi mode are the only modes that make toggleSelection and the accessibility
	 * delegate take part.
	 */
	private static final int SELECTION_SINGLE = 1;
	private static final int SELECTION_MULTI = 2;

	// Which corners of a row background get rounded.
	private static final int NONE = 0;
	/**
	 * BOTH equals TOP | BOTTOM in value, but the corner values are only ever compared in switch
	 * statements, never combined as bits.
	 */
	private static final int TOP = 1;
	private static final int BOTTOM = 2;
	private static final int BOTH = 3;

	/**
	 * Accumulated by addPadding. Only entries 0 and 2 are read, as the left and right padding of
	 * header labels.
	 */
	private int[] padding = {0, 0, 0, 0};

	/**
	 * Turned on only by setSeparatorSize. While it is on, addRow puts a separator before every row
	 * but the first in a section, and childIndex counts two children per row.
	 */
	private boolean dualRow;
	private int separatorGap;
	private int separatorHeight;

	/**
	 * Holds margins and height for this table. These are applied only when layoutTable calls
	 * setLayoutParams, so setMargins and setTableHeight take effect at the next layout.
	 */
	private LayoutParams layoutParams;

	TableListener listener;
	private MenuListener menuListener = null;
	private Context context;

	/**
	 * Handed to the indicator's c(...) call when a row becomes checked or unchecked.
	 */
	private String selectedText, unselectedText;

	private dx defaultSkin;
	private dx activeSkin;
	dx separatorSkin;
	private dx pressedSkin;
	private dx hoverSkin;

	/**
	 * Rebuilt into the context menu each time any row opens one.
	 */
	private Vector menuItems = new Vector();
	/**
	 * Kept in the same order as this layout's children, so a section index is also its child index
	 * here. addSection and removeSection update both together.
	 */
	ArrayList sections;
	/**
	 * The row last clicked, focused, selected or long-pressed for a menu. removeRow and clearTable
	 * reset it to null.
	 */
	com.solvavo.api.ui.B selectedView;
	int selectionMode = SELECTION_NONE;
	/**
	 * Created only by setSelectionMode(SELECTION_MULTI), so it stays null in the other modes.
	 */
	private ArrayList selectedViews;
	private bs selectedCheck;
	private bp selectedRadio;

	/**
	 * Every radius starts at defaultRadius. The skin setters then subtract half of that skin's n()
	 * value, and setActiveSkin may overwrite the radii.
	 */
	private float activeRadius = defaultRadius;
	boolean selectable = false;
	private float normalRadius = defaultRadius;
	/**
	 * Makes layoutTable run once. relayout clears it to force another pass.
	 */
	private boolean laidOut = false;
	float separatorRadius = defaultRadius;
	private float hoverRadius = defaultRadius;
	private float pressedRadius = defaultRadius;

	private boolean styled;
	private boolean hasMargins;

	/**
	 * This static field is set up before any instance field, so the radius initializers above
	 * already see its value even though they appear earlier.
	 */
	private static final float defaultRadius = dx.r(10);
	private RowClickListener clickListener;
	/**
	 * One delegate instance is shared by all rows in single and multi mode.
	 */
	private AccessibilityDelegateCompat accessibilityDelegate =new RowAccessibilityDelegate(this);

	public SelectableTableView(Context context) {
		super(context);
		this.context = context;
		clickListener = new RowClickListener(this);
		// Each section is full width and only as tall as its content, until setMargins or
		// setTableHeight changes these params.
		layoutParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		super.setOrientation(LinearLayout.VERTICAL);
		sections = new ArrayList();
	}

	private void configureView(View view, CellTag info) {
		// Every row fills the section's width, whatever params it arrived with.
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		view.setFocusable(true);

		// A null info counts as clickable, so only a CellTag whose clickable flag is false
		// suppresses the click listener.
		if ((info == null) || info.clickable) {
			view.setOnClickListener(clickListener);
		}

		// The mode is read when the row is added, so rows added before setSelectionMode get no
		// accessibility delegate.
		if ((selectionMode == SELECTION_MULTI) || (selectionMode == SELECTION_SINGLE)) {
			ViewCompat.setAccessibilityDelegate(view, accessibilityDelegate);
		}

		view.setOnCreateContextMenuListener(this);

		// The tag is set only when info is present. toggleSelection, isCellChecked and
		// clearSelection cast the tag to CellTag, so selectable rows need it.
		if (info != null) {
			view.setTag(info);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is rebuilt from menuItems on every open, so items added or cleared since the
		// last open show up at once.
		menu.clear();

		if (!menuItems.isEmpty()) {
			Iterator it = menuItems.iterator();
			MenuItem menuItem;
			cq item;

			while (it.hasNext()) {
				item = (cq) it.next();
				// The item id is the hash of item.a(), which onMenuItemClick uses to find the same
				// item again.
				menuItem = menu.add(0, item.a().hashCode(), 0, item.b());

				final Drawable icon = item.d();

				if (icon != null) {
					menuItem.setIcon(icon);
				}

				menuItem.setOnMenuItemClickListener(this);
			}

			// The row is recorded only when the menu has items, so a later onMenuItemClick handler
			// can read which row was pressed.
			selectedView = (com.solvavo.api.ui.B) view;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Returns true only when a listener is set and an item's hash matches. Returning false
		// lets the menu system keep handling the click.
		if (menuListener != null) {
			Iterator it = menuItems.iterator();
			cq item;

			while (it.hasNext()) {
				item = (cq) it.next();

				if (menuItem.getItemId() == item.a().hashCode()) {
					menuListener.onSelect(item);
					return true;
				}
			}
		}

		return false;
	}

	// Handles a click on a row; returns the result of toggling its selection.
	static boolean handleRowClick(SelectableTableView table, View view) {
		// Stays true in none mode. Otherwise it takes toggleSelection's result, which is false
		// only when a multi-mode row was unchecked.
		boolean selected = true;

		// When highlighting is on, the previous row loses its selected state before the new one is
		// stored. The two calls on the row happen in this order so only one row appears selected.
		if (table.selectable && (table.selectedView != null)) {
			table.selectedView.setSelected(false);
		}

		table.selectedView = (com.solvavo.api.ui.B) view;

		// toggleSelection reads the row's CellTag indicator, so clicked rows in these modes must
		// have been added with info.
		if ((table.selectionMode == SELECTION_MULTI) || (table.selectionMode == SELECTION_SINGLE)) {
			selected = table.toggleSelection(table.selectedView);
		}

		if (table.selectable) {
			table.selectedView.setSelected(table.selectable);
		}

		return selected;
	}

	// Returns {row, section} of the given row view, or null if it is not in the table.
	static int[] findCell(SelectableTableView table, View view) {
		// Sections are searched in order. The result uses positions in the rows lists, not child
		// positions, so the second row of the third section gives {1, 2}.
		final int size = table.sections.size();

		for (int i = 0; i < size; i++) {
			final int row = ((SectionView) table.sections.get(i)).rows.indexOf(view);

			if (row != -1) {
				return new int[] {row, i};
			}
		}

		return null;
	}

	static boolean isCellChecked(SelectableTableView table, View view) {
		// Both branches read the same Boolean tag. The cast only picks the indicator's type, so a
		// tag that is not a Boolean fails the cast.
		final View indicator = ((CellTag) ((com.solvavo.api.ui.B) view).getTag()).indicator;
		return (indicator instanceof bs) ? ((Boolean) ((bs) indicator).getTag()).booleanValue()
				: ((Boolean) ((bp) indicator).getTag()).booleanValue();
	}

	// Flips the check state of the row; returns false only when a row was unchecked in multi-select mode.
	private boolean toggleSelection(View view) {
		// Stays true for every path except unchecking in multi mode. In single mode, clicking the
		// already-checked indicator leaves it checked and still returns true.
		boolean added = true;
		selectedView = (com.solvavo.api.ui.B) view;
		final CellTag info = (CellTag) ((com.solvavo.api.ui.B) view).getTag();
		final View indicator = info.indicator;

		if (indicator instanceof bs) {
			final bs check = (bs) indicator;

			// The indicator's own Boolean tag is the checked state. CHECKED and UNCHECKED are
			// written into it and later read by isCellChecked.
			if ((Boolean) (check.getTag())) {
				if (selectionMode == SELECTION_MULTI) {
					selectedCheck = null;
					check.c(unselectedText);
					check.setTag(UNCHECKED);
					selectedViews.remove(selectedView);
					added = false;
				}
			}
			else {
				check.c(selectedText);
				check.setTag(CHECKED);

				// In single mode, the previously stored indicator is unchecked before the new one
				// is stored, so at most one stays checked. In multi mode the row joins
				// selectedViews instead.
				if (selectionMode == SELECTION_SINGLE) {
					if (selectedCheck != null) {
						selectedCheck.c(unselectedText);
						selectedCheck.setTag(UNCHECKED);
					}

					selectedCheck = check;
				}
				else {
					selectedViews.add(selectedView);
				}
			}
		}
		else {
			final bp radio = (bp) indicator;

			// Same rules as the branch above, applied to the other indicator type, which has its
			// own stored field selectedRadio.
			if ((Boolean) (radio.getTag())) {
				if (selectionMode == SELECTION_MULTI) {
					selectedRadio = null;
					radio.c(unselectedText);
					radio.setTag(UNCHECKED);
					selectedViews.remove(selectedView);
					added = false;
				}
			}
			else {
				radio.c(selectedText);
				radio.setTag(CHECKED);

				if (selectionMode == SELECTION_SINGLE) {
					if (selectedRadio != null) {
						selectedRadio.c(unselectedText);
						selectedRadio.setTag(UNCHECKED);
					}

					selectedRadio = radio;
				}
				else {
					selectedViews.add(selectedView);
				}
			}
		}
		return added;
	}

	@Override
	public void setBackgroundSkin(final dx skin) {
		// A null skin removes the background instead of leaving the old one.
		if (skin != null) {
			this.setBackgroundDrawable(skin.p());
		}
		else {
			this.setBackgroundDrawable(null);
		}
	}

	@Override
	public void addRow(final View view, final int sectionIndex, final CellTag info) {
		// An index equal to sections.size() makes a new section at the end. addSection inserts
		// through ArrayList.add, which accepts indexes only up to the current size.
		SectionView section = (sectionIndex < sections.size()) ? (SectionView) sections.get(sectionIndex) : null;

		//No section found.
		if (section == null) {
			section = addSection(sectionIndex);
		}

		// A row with no visible descendant is dropped without any effect, so later row indexes in
		// that section do not count it.
		boolean visible = hasVisibleChild((com.solvavo.api.ui.B) view);

		if (visible) {
			// The separator goes in before the new row, so it sits between the previous row and
			// this one. The first row in a section gets none.
			if (dualRow && section.rows.size() > 0) {
				final bJ sep = new bJ(context);
				sep.b(1);
				sep.a(separatorGap);
				sep.d(separatorHeight);
				sep.a(true);
				sep.b();
				final View v = sep.c();
				// The bJ is stored as the tag of its view, so setSeparatorSize can reach it later
				// to resize the separator.
				v.setTag(sep);
				section.addView(v);

				if (section.separators == null) {
					section.separators = new ArrayList();
				}

				section.separators.add(v);
			}

			// The row is configured before it is attached, and it is recorded in rows in the same
			// order as it appears among the children.
			configureView(view, info);
			section.rows.add((com.solvavo.api.ui.B) view);
			section.addView(view);
		}
	}

	public void addFooter(final com.solvavo.api.ui.B view, final int sectionIndex, final dx style) {
		// A new section is inserted every time, shifting later sections up. The footer view goes
		// into the header slot, so childIndex counts it as the first child.
		final SectionView section = addSection(sectionIndex);
		final SectionState state = new SectionState(this);
		state.skin = style;
		state.view = view;
		section.header = state;
		section.addView(view);
	}

	public void addHeaderLabel(String text, final int sectionIndex, String accessibilityData) {

		HeaderLabel hl = new HeaderLabel(this, context);
		hl.textView.setText(text);
		// When accessibility data is given, it becomes the content description. Without it,
		// setImportantForAccessibility marks the text as not important when the value is 16 or
		// more, and below that an empty description on the label is used instead.
		if(KonyMain.c > 3) {
			if (accessibilityData != null) {

		 		hl.textView.setContentDescription(accessibilityData);
		 		if (KonyMain.c >= 16)
		 			hl.textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
	 		} 
	 		else 
	 		{
		 		if (KonyMain.c >= 16) 
		 		{
	 				hl.textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		 		} else {
		 			hl.setContentDescription("");
		 		}
	     	}
	 	}
		// The label is added as the first child of a newly inserted section, which is why
		// childIndex starts at 1 when a header exists.
		SectionView section = addSection(sectionIndex);
		SectionState state = new SectionState(this);
		state.label = hl;
		section.header = state;
		section.addView(hl);
		// The padding uses what addPadding has accumulated so far, so padding added after this
		// call does not reach this label.
		hl.setPadding(padding[0] + dx.r(2), dx.r(3), padding[2] + dx.r(2), dx.r(3));
	}

	@Override
	public void removeRow(final int rowIndex, final int sectionIndex) {
		SectionView section = (SectionView) sections.get(sectionIndex);
		// Converts the row index to its child position, counting the header and any separators.
		final int index = childIndex(rowIndex, section);

		if (selectedViews != null) {
			// The child at that position is the row view itself, so it leaves the multi-selection
			// list even if it was checked.
			selectedViews.remove(section.getChildAt(index));
		}

		// The last row's separator sits before it, at index - 1. Any other row's separator sits
		// after it. After the first removeViewAt, that separator has shifted down into the index
		// `index`, which is why the same index is removed twice below.
		if (index == (section.getChildCount() - 1)) {
			section.removeViewAt(index);

			if (dualRow) {
				if (section.rows.size() > 1) {
					final int n = index - 1;
					final View v = section.getChildAt(n);
					section.removeViewAt(n);
					section.separators.remove(v);
				}
			}
		}
		else {
			section.removeViewAt(index);

			if (dualRow) {
				final View v = section.getChildAt(index);
				section.removeViewAt(index);
				section.separators.remove(v);
			}
		}

		// This removes by position. The view was already taken out of the layout above.
		section.rows.remove(rowIndex);

		// A section left with no header and no rows is dropped from both the list and this layout.
		// Both use the same index because addSection keeps them aligned.
		if ((section.header == null) && (section.rows.size() == 0)) {
			sections.remove(sectionIndex);
			super.removeViewAt(sectionIndex);
		}

		// Any stored row may have been the removed one, so the selection is always reset.
		selectedView = null;
	}

	@Override
	public void selectRows(LinkedHashMap indices) {
		// The current selection is replaced, not merged. Keys are section indexes. In multi mode
		// each value is a list of row indexes, and in single mode it is a single row index.
		if (selectionMode != SELECTION_NONE) {
			if (sections.size() > 0) {
				clearSelection();

				int section;
				int row;
				Iterator it = indices.keySet().iterator();

				while (it.hasNext()) {
					section = (Integer) it.next();

					SectionView sectionView = (SectionView) sections.get(section);
					ArrayList sectionRows = sectionView.rows;

					// A row listed twice is toggled twice and ends unchecked, since
					// toggleSelection flips a checked multi-mode row back.
					if (selectionMode == SELECTION_MULTI) {
						final ArrayList rows = (ArrayList) indices.get(section);
						final int len = rows.size();

						for (int i = 0; i < len; ++i) {
							row = (Integer) rows.get(i);
							View v = (View) sectionRows.get(row);
							toggleSelection(v);
						}
					}
					else if (selectionMode == SELECTION_SINGLE) {
						// With several keys in single mode, each toggle unchecks the previous one,
						// so the last key's row ends as the checked and highlighted one.
						row = (Integer) indices.get(section);
						selectedView = (com.solvavo.api.ui.B) sectionRows.get(row);
						toggleSelection(selectedView);
						selectCell(section, row);
					}
				}
			}
		}
	}

	@Override
	public void onRowFocused(View view) {
		if (selectable && (selectedView != null)) {
			selectedView.setSelected(false);
		}

		// Only tracks the row. It does not set the new row's selected state.
		selectedView = (com.solvavo.api.ui.B) view;
	}

	@Override
	public void insertRow(final View view, final int rowIndex, final int sectionIndex, final CellTag info) {
		// The section must already exist, since sections.get is called before any check.
		if (rowIndex >= ((SectionView) sections.get(sectionIndex)).rows.size()) {
			// At the end, the row is appended as addRow does, its separator before it.
			addRow(view, sectionIndex, info);
		}
		else if (hasVisibleChild((com.solvavo.api.ui.B) view)) {
			configureView(view, info);

			SectionView section = (SectionView) sections.get(sectionIndex);
			final int index = childIndex(rowIndex, section);
			// Placed at the child position of the row now at rowIndex, so the new row goes in
			// front of it.
			section.addView(view, index);
			// The separator goes right after the new row, between it and the row that was pushed
			// down.
			int separatorIndex = index + 1;

			if (dualRow) {
				if (section.rows.size() > 0) {
					final bJ sep = new bJ(context);
					sep.b(1);
					sep.a(separatorGap);
					sep.d(separatorHeight);
					sep.a(true);
					sep.b();
					final View separator = sep.c();
					separator.setTag(sep);
					section.addView(separator, separatorIndex);

					if (section.separators == null) {
						section.separators = new ArrayList();
					}

					// The order of this list does not follow child order. The shown code iterates
					// all of it or removes by identity.
					section.separators.add(separator);
				}
			}

			section.rows.add(rowIndex, (com.solvavo.api.ui.B) view);
		}
	}

	@Override
	public void setListener(final TableListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setMargins(final int[] margins) {
		// Stops layoutTable from putting in its own left and right margins when styled. The array
		// is read as left, top, right, bottom.
		hasMargins = true;
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	@Override
	public void clearTable() {
		// Menu items, skins, radii and selection mode survive a clear.
		super.removeAllViews();
		sections.clear();

		if (selectedViews != null) {
			selectedViews.clear();
		}

		selectedRadio = null;
		selectedCheck = null;
		selectedView = null;
	}

	public void relayout() {
		// Without clearing the flag, layoutTable would return at once after its first run.
		laidOut = false;
		layoutTable();
	}

	public void removeSection(int sectionIndex) {
		// A null list or an index out of range is ignored.
		if ((sections != null) && (sectionIndex >= 0) && (sectionIndex < sections.size())) {
			final SectionView section = (SectionView) sections.get(sectionIndex);

			if (section != null) {
				final SectionState state = section.header;

				if (state != null) {
					final HeaderLabel label = state.label;

					if (label != null) {
						label.setBackgroundDrawable(null);
						state.label = null;
					}

					final com.solvavo.api.ui.B view = state.view;

					if (view != null) {
						// The header's footer view and each row get their f() call before the
						// section is detached.
						view.f();
						state.view = null;
					}
				}

				final ArrayList rows = section.rows;

				if (rows != null) {
					final int len = rows.size();

					for (int i = 0; i < len; ++i) {
						((com.solvavo.api.ui.B) rows.get(i)).f();
					}

					section.rows = null;
				}

				section.setBackgroundDrawable(null);
				section.removeAllViews();
				// Removed from both this layout and the list at the same index, keeping them
				// aligned.
				removeViewAt(sectionIndex);
				sections.remove(sectionIndex);
			}
		}
	}

	@Override
	public void selectCell(final int sectionIndex, final int rowIndex) {
		if (selectable) {
			// An index of -1 in either position clears the highlight and focus of the current row
			// instead of moving it.
			if ((sectionIndex != -1) && (rowIndex != -1)) {
				if (selectedView != null) {
					selectedView.setSelected(false);
				}

				selectedView = getChildView(sectionIndex, rowIndex);

				if (selectedView != null) {
					selectedView.setSelected(true);
				}
			}
			else if (selectedView != null) {
				selectedView.setSelected(false);
				selectedView.clearFocus();
				selectedView = null;
			}
		}
		else {
			// Without highlighting, only the stored row changes. An index out of range stores
			// null.
			selectedView = getChildView(sectionIndex, rowIndex);
		}

		if (selectedView != null) {
			// ViewGroup.requestChildFocus passes the request up to the parent, so an enclosing
			// scroll view can bring the row into view.
			requestChildFocus(selectedView, selectedView);
		}
	}

	@Override
	public void addPadding(int[] extra) {
		// Padding adds up across calls, and extra must hold at least four values.
		for (int i = 0; i < 4; ++i) {
			padding[i] += extra[i];
		}
	}

	@Override
	public void setActiveSkin(final dx skin)
	{
		activeSkin = skin;
		int border = 0;

		if (activeSkin != null) {
			border = activeSkin.n();
			final int radius = activeSkin.d();

			if (radius != 0) {
				// A skin with a nonzero radius overwrites all four other radii with that value,
				// which also discards any border reductions already made by the other skin
				// setters.
				normalRadius = separatorRadius = hoverRadius = pressedRadius = radius;
			}
		}

		// This is always recomputed from defaultRadius. A border of 4 gives defaultRadius - 2, and a
		// null skin gives defaultRadius.
		activeRadius = defaultRadius - (border / 2.0f);
	}

	@Override
	public void setSelectedText(String text) {
		selectedText = text;
	}

	@Override
	public void setUnselectedText(String text) {
		unselectedText = text;
	}

	@Override
	public void onRowClicked(final View view) {
		// Intentionally empty.
	}

	@Override
	public void setSelectionHighlight(boolean enable) {
		// Applies at once to the stored row, not only to later clicks.
		selectable = enable;

		if (selectedView != null) {
			if (selectable) {
				selectedView.setSelected(true);
			}
			else {
				selectedView.setSelected(false);
			}
		}
	}

	@Override
	public void setDefaultSkin(dx style)
	{
		defaultSkin = style;
		// A null skin leaves the radius unchanged. If the radius is R and n() is 4, one call gives
		// R - 2 and a second gives R - 4.
		final int n = (defaultSkin != null) ? defaultSkin.n() : 0;
		// The radius is reduced from its current value, not from defaultRadius, so repeated calls
		// keep shrinking it. A later setActiveSkin with a nonzero d() overwrites it, so call order
		// matters.
		normalRadius -= (n / 2.0f);
	}

	@Override
	public void setSeparatorSize(final int separatorHeight, final int separatorGap) {
		// This also resizes the separators that already exist. Rows added later pick up the sizes
		// from separatorGap and separatorHeight.
		dualRow = true;
		// Only separators created later use these fields. Existing ones are updated through the bJ
		// kept in each separator view's tag.
		this.separatorHeight = separatorHeight;
		this.separatorGap = separatorGap;
		final Iterator it = sections.iterator();
		int len;

		while (it.hasNext()) {
			SectionView section = (SectionView) it.next();
			final ArrayList separators = section.separators;
			len = separators.size();

			for (int i = 0; i < len; ++i) {
				final bJ sep = (bJ) ((View) separators.get(i)).getTag();
				sep.a(separatorGap);
				sep.d(separatorHeight);
				sep.requestLayout();
			}
		}
	}

	@Override
	public void setHoverSkin(dx style) {
		hoverSkin = style;
		// Also decides the look of odd rows. When hoverSkin is set, buildSelectedDrawable uses the
		// hover drawable for their plain enabled state.
		final int n = (hoverSkin != null) ? hoverSkin.n() : 0;
		hoverRadius -= (n / 2.0f);
	}

	@Override
	public void checkCell(int sectionIndex, int rowIndex) {
		// The highlight always moves to the row. Only single mode also checks it, through
		// toggleSelection. In multi mode the check states stay as they are.
		selectCell(sectionIndex, rowIndex);

		if (selectionMode == SELECTION_SINGLE) {
			toggleSelection(selectedView);
		}
	}

	@Override
	public void setSeparatorSkin(dx separatorStyle) {
		// Apart from its radius, this skin is passed to every section header by styleSection.
		separatorSkin = separatorStyle;
		final int n = (separatorSkin != null) ? separatorSkin.n() : 0;
		separatorRadius -= (n / 2.0f);
	}

	@Override
	public void setTableVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void setTableHeight(final int pixels) {
		// Stored for the next layoutTable, like the margins.
		layoutParams.height = pixels;
	}

	@Override
	public void setPressedSkin(dx selectionStyle) {
		// A null skin makes the pressed state fall back to the default drawable.
		pressedSkin = selectionStyle;
		final int n = (pressedSkin != null) ? pressedSkin.n() : 0;
		pressedRadius -= (n / 2.0f);
	}

	@Override
	public void setSelectionMode(final int mode) {
		// Setting multi mode again replaces the list with an empty one. Switching to another mode
		// keeps the old list but no longer uses it for toggling.
		selectionMode = mode;

		if (selectionMode == SELECTION_MULTI) {
			selectedViews = new ArrayList(1);
		}
	}

	/**
	 * Do not refresh the entire table, only the section specified.
	 */
	public void refreshSection(int sectionIndex) {
		// Only row backgrounds are rebuilt. Section margins, the section background and the header
		// skin are left as they are, unlike refreshRange.
		if (sections != null) {
			if (sectionIndex < sections.size()) {
				styleRows((SectionView) sections.get(sectionIndex));
			}
		}
	}

	/**
	 * Restyles count sections starting at startSection.
	 * 
	 * @param startSection
	 * @param count
	 */
	public void refreshRange(int startSection, int count) {
		if (sections != null) {
			if (startSection >= 0) {
				final int numSections = sections.size();

				// A start past the end is moved back so the last count sections are styled. With 5
				// sections, start 7 and count 2 give start 3, so sections 3 and 4 are styled. A count
				// past the number of sections styles them all.
				if (startSection >= numSections) {
					startSection = Math.max(0, numSections - count);
				}

				// With 5 sections, start 1 and count 3 style sections 1 to 3. The loop bound trims
				// any range that runs past the end, and a count of 0 or less styles nothing.
				final int endSection = startSection + count - 1;

				for (int i = startSection; i <= endSection && i < numSections; i++) {
					styleSection((SectionView) sections.get(i));
				}
			}
		}
	}

	public void clearMenu() {
		menuItems.clear();
	}

	/**
	 * Adds a context menu item.
	 * 
	 * @param item
	 */
	public void addMenuItem(cq item)
	{
		menuItems.add(item);
	}

	/**
	 * Sets the {@link MenuListener} that is called through
	 * {@link MenuListener#onSelect(cq)} when a menu item is pressed.
	 * 
	 * @param listener
	 */
	public void setMenuListener(MenuListener listener)
	{
		this.menuListener = listener;
	}

	@Override
	public int selectionMode() {
		return selectionMode;
	}

	@Override
	public int selectedIndex() {
		// Returns a flat index across all sections. With sections of 3 and 4 rows and the second
		// row of the second section stored, the result is 3 + 1 = 4. It is -1 when nothing is
		// stored or the row is in no section.
		if (selectedView != null) {
			int rows = 0;
			int index;
			Iterator it = sections.iterator();

			while (it.hasNext()) {
				SectionView section = (SectionView) it.next();
				index = section.rows.indexOf(selectedView);

				if (index != -1) {
					rows += index;
					return rows;
				}

				rows += section.rows.size();
			}
		}

		return -1;
	}

	@Override
	public void clearSelection()
	{
		// Multi mode resets every listed indicator but keeps selectedView. Single mode resets
		// whichever indicator is stored, checking radio before check, and clears selectedView only
		// then. None mode changes nothing.
		if (selectionMode == SELECTION_MULTI) {
			View view;
			CellTag info;
			final Iterator it = selectedViews.iterator();

			while (it.hasNext()) {
				view = (View) it.next();
				info = (CellTag) view.getTag();
				view = info.indicator;
				view.setTag(UNCHECKED);

				if (view instanceof bs) {
					((bs) view).c(unselectedText);
				}
				else {
					((bp) view).c(unselectedText);
				}
			}

			selectedRadio = null;
			selectedCheck = null;
			selectedViews.clear();
		}
		else if (selectionMode == SELECTION_SINGLE) {
			if (selectedRadio != null) {
				selectedRadio.c(unselectedText);
				selectedRadio.setTag(UNCHECKED);
				selectedRadio = null;
				selectedView = null;
			}
			else if (selectedCheck != null) {
				selectedCheck.c(unselectedText);
				selectedCheck.setTag(UNCHECKED);
				selectedCheck = null;
				selectedView = null;
			}
		}
	}

	@Override
	public View asView() {
		return this;
	}

	@Override
	public void layoutTable() {
		// Runs once until relayout. Default side margins are added only when the table is styled
		// and setMargins was never called.
		if (!laidOut)
		{
			if (!hasMargins && styled) {
				layoutParams.leftMargin = dx.r(10);
				layoutParams.rightMargin = dx.r(10);
			}

			setLayoutParams(layoutParams);
			restyleAll();
			laidOut = true;
		}
	}

	@Override
	public void resetTable()
	{
		final int childCount = getChildCount();
		Object tag;
		LinearLayout layout;

		for (int i = 0; i < childCount; ++i) {
			// Each child here is a section layout. For one that carries a tag, the CellTag on its
			// first child gets release().
			layout = (LinearLayout) this.getChildAt(i);
			tag = layout.getTag();

			if (tag != null) {
				tag = layout.getChildAt(0).getTag();

				if (tag instanceof CellTag) {
					((CellTag) tag).release();
				}
			}
		}

		SectionView section;
		Iterator it = sections.iterator();

		while (it.hasNext()) {
			section = (SectionView) it.next();
			section.setBackgroundDrawable(null);

			if (section.header != null) {
				section.header.release();
			}
		}

		if (selectedViews != null) {
			selectedViews.clear();
		}

		selectedRadio = null;
		selectedCheck = null;
		selectedView = null;
		// clearTable then removes all views and sections, so the table must be filled again after
		// a reset.
		clearTable();
	}

	@Override
	public void restyle() {
		// Restyles at once, whatever the laidOut flag says.
		restyleAll();
	}

	@Override
	public void refreshStyles() {
		restyleAll();
	}

	@Override
	public void focusTable() {
		// Touch focus is allowed only around requestFocus, because in touch mode a view that
		// cannot take focus in that mode refuses the request.
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	public void setStyled(final boolean style) {
		// Read at styling time, so it only changes the look at the next layoutTable or restyle.
		styled = style;
	}

	//Helper methods -

	private int childIndex(int rowIndex, SectionView section) {
		final Iterator it = section.rows.iterator();
		// With a header and separators on, rowIndex 2 gives 1 + 2 + 2 = 5: header at 0, row 0 at
		// 1, a separator at 2, row 1 at 3, a separator at 4, row 2 at 5. Without separators it
		// gives 3. An index at or past the end gives the position after the last row.
		int index = (section.header != null) ? 1 : 0;
		int n = 0;

		while (it.hasNext()) {
			it.next();

			if (n == rowIndex) {
				break;
			}

			++n;
			index += (dualRow) ? 2 : 1;
		}

		return index;
	}

	private SectionView addSection(int sectionIndex) {
		final SectionView section = new SectionView(this, context);
		section.setOrientation(LinearLayout.VERTICAL);
		// Inserted at the same index in the list and in this layout, so later sections shift up in
		// both.
		sections.add(sectionIndex, section);
		super.addView(section, sectionIndex);
		return section;
	}

	public void restyleAll() {
		final Iterator it = sections.iterator();

		while (it.hasNext()) {
			final SectionView section = (SectionView) it.next();
			styleSection(section);
		}
	}

	/**
	 * Returns true at the first visible child. A visible nested B counts only if it has a visible
	 * descendant of its own. A layout with no children, or whose only child is GONE, counts as not
	 * visible.
	 */
	private boolean hasVisibleChild(com.solvavo.api.ui.B layout) {
		final int len = layout.getChildCount();
		boolean isVisible = false;

		for (int n = 0; n < len; ++n) {
			final View child = layout.getChildAt(n);
			isVisible = child.getVisibility() == VISIBLE;

			if ((child instanceof com.solvavo.api.ui.B) && isVisible) {
				isVisible = hasVisibleChild((com.solvavo.api.ui.B) child);
			}

			if (isVisible) {
				break;
			}
		}

		return isVisible;
	}

	private void styleSection(SectionView section) {
		if (styled) {
			// Styled sections get fixed top and bottom margins. Here LayoutParams is
			// LinearLayout's nested type, matching what addView gave each section.
			final int[] margins = {0, dx.r(10), 0, dx.r(10)};
			final LayoutParams layout = (LayoutParams) section.getLayoutParams();
			layout.leftMargin = margins[0];
			layout.topMargin = margins[1];
			layout.rightMargin = margins[2];
			layout.bottomMargin = margins[3];

			if (section.header != null) {
				final SectionState state = section.header;
				state.rounded = true;
				state.applyRounding();
			}

			Drawable background = null;

			// An active skin's drawable is used as the section background, outlined and given the
			// default corner radius unless the skin has its own radius. Without an active skin, a
			// styled table gets a black border with default corners.
			if (activeSkin != null) {
				background = activeSkin.b();

				if (background instanceof RoundedDrawable) {
					final int radius = activeSkin.d();

					if (section.table.styled && (radius == 0)) {
						((RoundedDrawable) background).applyCornerRadius(defaultRadius);
					}

					((RoundedDrawable) background).setOutlined(true);
				}
			}
			else if (section.table.styled) {
				final RoundedDrawable rd = new RoundedDrawable(0);
				background = rd;
				rd.applyBorder(dx.r(1), Color.BLACK);
				rd.applyCornerRadius(defaultRadius);
				rd.setOutlined(true);
			}

			section.setBackgroundDrawable(background);
		}

		// The header receives separatorSkin even when the table is not styled.
		if (section.header != null) {
			section.header.setSkin(separatorSkin);
		}

		styleRows(section);
	}

	private void styleRows(SectionView section) {
		com.solvavo.api.ui.B row;
		int n = section.rows.size();
		Drawable cellBackground;

		// A section with only a header gets rounding on the header background alone, using
		// separatorRadius.
		if (n == 0) {
			if (section.header != null) {
				cellBackground = section.header.headerBackground();

				if ((cellBackground instanceof RoundedDrawable) && styled) {
					((RoundedDrawable) cellBackground).applyCornerRadius(separatorRadius);
				}
			}
		}
		else {
			for (int i = 0; i < n; ++i) {
				row = (com.solvavo.api.ui.B) section.rows.get(i);
				Object tag = row.getTag();
				dx skin = null;

				if (tag instanceof CellTag) {
					skin = ((CellTag) tag).skin;
				}

				// Styled example with a header and 3 rows: row 0 uses normal NONE, row 1 uses
				// selected NONE, and row 2, the last, uses normal BOTTOM. With no header and a
				// single row, it uses normal BOTH. Even indexes use the normal builder and odd
				// indexes the selected one.
				if (styled) {
					if (i == 0) {
						if (section.header != null) {
							section.header.refreshHeader();
							cellBackground = (n > 1) ? buildNormalDrawable(NONE, skin) : buildNormalDrawable(BOTTOM, skin);
						}
						else {
							cellBackground = (n > 1) ? buildNormalDrawable(TOP, skin) : buildNormalDrawable(BOTH, skin);
						}
					}
					else if (i == (n - 1)) {
						cellBackground = (i % 2 == 0) ? buildNormalDrawable(BOTTOM, skin) : buildSelectedDrawable(BOTTOM, skin);
					}
					else {
						cellBackground = (i % 2 == 0) ? buildNormalDrawable(NONE, skin) : buildSelectedDrawable(NONE, skin);
					}
				}
				else {
					// Unstyled rows alternate the two builders the same way but are never rounded.
					cellBackground = (i % 2 == 0) ? buildNormalDrawable(NONE, skin) : buildSelectedDrawable(NONE, skin);
				}

				row.setBackgroundDrawable(cellBackground);
			}
		}
	}

	private com.solvavo.api.ui.B getChildView(int sectionIndex, int rowIndex) {
		com.solvavo.api.ui.B child = null;

		// Any negative or too-large index yields null instead of an exception.
		if ((sectionIndex >= 0) && (rowIndex >= 0)) {
			if (sectionIndex < sections.size()) {
				SectionView section = (SectionView) sections.get(sectionIndex);

				if (rowIndex < section.rows.size()) {
					child = (com.solvavo.api.ui.B) section.rows.get(rowIndex);
				}
			}
		}

		return child;
	}

	private Drawable buildActiveDrawable(final int cellOrientation, final dx rowSkin) {
		Drawable activeDrawable = null;

		// Returns null when neither skin exists. The row's own skin wins over activeSkin, and
		// corners are rounded only when the chosen skin's d() is 0 and the drawable is a
		// RoundedDrawable. TOP fills the first four radius values and BOTTOM the last four.
		if ((activeSkin != null) || (rowSkin != null)) {
			switch (cellOrientation) {
			case TOP:
				activeDrawable = activeDrawable(rowSkin);
				final dx topSkin = (rowSkin != null) ? rowSkin : activeSkin;
				final int topSkinRadius = (topSkin != null) ? topSkin.d() : 0;

				if ((topSkinRadius == 0) && (activeDrawable instanceof RoundedDrawable)) {
					((RoundedDrawable) activeDrawable).applyCornerRadii(new float[] {activeRadius, activeRadius, activeRadius, activeRadius, 0, 0, 0, 0});
				}

				break;
			case BOTTOM:
				activeDrawable = activeDrawable(rowSkin);
				final dx bottomSkin = (rowSkin != null) ? rowSkin : activeSkin;
				final int bottomSkinRadius = (bottomSkin != null) ? bottomSkin.d() : 0;

				if ((bottomSkinRadius == 0) && (activeDrawable instanceof RoundedDrawable)) {
					((RoundedDrawable) activeDrawable).applyCornerRadii(new float[] {0.0f, 0, 0, 0, activeRadius, activeRadius, activeRadius, activeRadius});
				}

				break;
			case NONE://All the rows that are in middle of section.
				activeDrawable = activeDrawable(rowSkin);
				break;
			case BOTH:
				activeDrawable = activeDrawable(rowSkin);//Single row in section.
				final dx singleSkin = (rowSkin != null) ? rowSkin : activeSkin;
				final int singleSkinRadius = (singleSkin != null) ? singleSkin.d() : 0;

				if ((singleSkinRadius == 0) && (activeDrawable instanceof RoundedDrawable)) {
					((RoundedDrawable) activeDrawable).applyCornerRadius(activeRadius);
				}

				break;
			}
		}

		return activeDrawable;
	}

	private Drawable buildNormalDrawable(final int cellOrientation, dx skin) {
		// StateListDrawable uses the first matching state in the order added, so focused wins over
		// selected, selected over pressed, and pressed over plain enabled. Focused and selected
		// rows therefore show the default skin.
		final StateListDrawable normalDrawable = new StateListDrawable();
		normalDrawable.addState(FOCUSED_STATE_SET, normalDrawable(cellOrientation));
		normalDrawable.addState(SELECTED_STATE_SET, normalDrawable(cellOrientation));
		normalDrawable.addState(PRESSED_ENABLED_STATE_SET, (pressedSkin != null) ? pressedDrawable(cellOrientation) : normalDrawable(cellOrientation));
		normalDrawable.addState(ENABLED_STATE_SET, buildActiveDrawable(cellOrientation, skin));
		return normalDrawable;
	}

	private Drawable buildSelectedDrawable(final int cellOrientation, dx rowSkin) {
		// Used for odd rows. It differs from buildNormalDrawable only in the enabled state, where
		// a hover drawable replaces the active one when hoverSkin is set.
		final StateListDrawable selectedDrawable = new StateListDrawable();
		selectedDrawable.addState(FOCUSED_STATE_SET, normalDrawable(cellOrientation));
		selectedDrawable.addState(SELECTED_STATE_SET, normalDrawable(cellOrientation));
		selectedDrawable.addState(PRESSED_ENABLED_STATE_SET, (pressedSkin != null) ? pressedDrawable(cellOrientation) : normalDrawable(cellOrientation));

		if (hoverSkin != null) {
			Drawable hoverDrawable = null;

			if ((hoverSkin != null) || (rowSkin != null)) {
				switch (cellOrientation) {
				case NONE:
					hoverDrawable = hoverDrawable(rowSkin);
					break;
				case TOP:
					hoverDrawable = hoverDrawable(rowSkin);
					final dx topSkin = (rowSkin != null) ? rowSkin : hoverSkin;
					final int topSkinRadius = (topSkin != null) ? topSkin.d() : 0;

					if ((topSkinRadius == 0) && (hoverDrawable instanceof RoundedDrawable)) {
						((RoundedDrawable) hoverDrawable).applyCornerRadii(new float[] {hoverRadius, hoverRadius, hoverRadius, hoverRadius, 0, 0, 0, 0});
					}

					break;
				case BOTTOM:
					hoverDrawable = hoverDrawable(rowSkin);
					final dx bottomSkin = (rowSkin != null) ? rowSkin : hoverSkin;
					final int bottomSkinRadius = (bottomSkin != null) ? bottomSkin.d() : 0;

					if ((bottomSkinRadius == 0) && (hoverDrawable instanceof RoundedDrawable)) {
						((RoundedDrawable) hoverDrawable).applyCornerRadii(new float[] {0.0f, 0, 0, 0, hoverRadius, hoverRadius, hoverRadius, hoverRadius});
					}

					break;
				case BOTH:
					hoverDrawable = hoverDrawable(rowSkin);
					final dx singleSkin = (rowSkin != null) ? rowSkin : hoverSkin;
					final int singleSkinRadius = (singleSkin != null) ? singleSkin.d() : 0;

					if ((singleSkinRadius == 0) && (hoverDrawable instanceof RoundedDrawable)) {
						((RoundedDrawable)  hoverDrawable).applyCornerRadius(hoverRadius);
					}

					break;
				}
			}

			selectedDrawable.addState(ENABLED_STATE_SET, hoverDrawable);
		}
		else {
			selectedDrawable.addState(ENABLED_STATE_SET, buildActiveDrawable(cellOrientation, rowSkin));
		}

		return selectedDrawable;
	}

	private Drawable activeDrawable(dx skin) {
		Drawable activeDrawable = null;

		if (skin != null) {
			// The row's own skin wins. Otherwise activeSkin gives a() when styled and b(true) when
			// not, and the result is null when neither skin exists.
			activeDrawable = skin.b(true);
		}
		else if (activeSkin != null) {
			activeDrawable = (styled) ? activeSkin.a() : activeSkin.b(true);
		}

		return activeDrawable;
	}

	private Drawable defaultDrawable() {
		// Without a default skin, each call returns a new gray RoundedDrawable, so corner changes
		// on one state's drawable never touch another's.
		return (defaultSkin != null) ? defaultSkin.b(true) : new RoundedDrawable(Color.GRAY);
	}

	private Drawable hoverDrawable(dx skin) {
		Drawable hoverDrawable = null;

		if (skin != null) {
			hoverDrawable = skin.b(true);
		}
		else if (hoverSkin != null) {
			hoverDrawable = hoverSkin.b(true);
		}

		return hoverDrawable;
	}

	private Drawable normalDrawable(final int cellOrientation) {
		Drawable normalDrawable = null;

		// Rounding applies only when the default skin reports d() of 0 or is missing. NONE, used
		// for middle rows, is never rounded.
		switch (cellOrientation) {
		case TOP:
			normalDrawable = defaultDrawable();
			final int topSkinRadius = (defaultSkin != null) ? defaultSkin.d() : 0;

			if ((topSkinRadius == 0) && (normalDrawable instanceof RoundedDrawable)) {
				((RoundedDrawable) normalDrawable).applyCornerRadii(new float[] {normalRadius, normalRadius, normalRadius, normalRadius, 0, 0, 0, 0});
			}

			break;
		case BOTTOM:
			normalDrawable = defaultDrawable();
			final int bottomSkinRadius = (defaultSkin != null) ? defaultSkin.d() : 0;

			if ((bottomSkinRadius == 0) && (normalDrawable instanceof RoundedDrawable)) {
				((RoundedDrawable) normalDrawable).applyCornerRadii(new float[] {0.0f, 0, 0, 0, normalRadius, normalRadius, normalRadius, normalRadius});
			}

			break;
		case NONE:
			normalDrawable = defaultDrawable();
			break;
		case BOTH:
			normalDrawable = defaultDrawable();
			final int singleSkinRadius = (defaultSkin != null) ? defaultSkin.d() : 0;

			if ((singleSkinRadius == 0) && (normalDrawable instanceof RoundedDrawable)) {
				((RoundedDrawable) normalDrawable).applyCornerRadius(normalRadius);
			}

			break;
		}

		return normalDrawable;
	}

	private Drawable pressedDrawable(final int cellOrientation) {
		Drawable pressedDrawable = null;

		// Returns null without a pressed skin. Both builders check pressedSkin before calling, and
		// use the default drawable instead.
		if (pressedSkin != null) {
			switch (cellOrientation) {
			case NONE:
				pressedDrawable = pressedSkin.b(true);
				break;
			case TOP:
				if (pressedSkin != null) {
					pressedDrawable = pressedSkin.b(true);

					if ((pressedSkin.d() == 0) && (pressedDrawable instanceof RoundedDrawable)) {
						((RoundedDrawable) pressedDrawable).applyCornerRadii(new float[] {pressedRadius, pressedRadius, pressedRadius, pressedRadius, 0, 0, 0, 0});
					}
				}

				break;
			case BOTTOM:
				if (pressedSkin != null) {
					pressedDrawable = pressedSkin.b(true);

					if ((pressedSkin.d() == 0) && (pressedDrawable instanceof RoundedDrawable)) {
						((RoundedDrawable) pressedDrawable).applyCornerRadii(new float[] {0.0f, 0, 0, 0, pressedRadius, pressedRadius, pressedRadius, pressedRadius});
					}
				}

				break;
			case BOTH:
				if (pressedSkin != null) {
					pressedDrawable = pressedSkin.b(true);

					if ((pressedSkin.d() == 0) && (pressedDrawable instanceof RoundedDrawable)) {
						((RoundedDrawable) pressedDrawable).applyCornerRadius(pressedRadius);
					}
				}
				break;
			default:
				break;
			}
		}

		return pressedDrawable;
	}
}
