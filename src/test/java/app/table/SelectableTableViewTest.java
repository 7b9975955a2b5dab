/*
 * Robolectric tests of SelectableTableView. Each test starts from a fresh table built in
 * makeTable, adds rows through the helpers, then drives it by clicks, context menus or the table's
 * own selection calls. It then checks the child views, indicator states, selectedIndex and the
 * events recorded in heard. Sections are the table's direct children, each a ViewGroup holding
 * header, rows and separators, which is what children(section) reads. Calls taking both indexes
 * differ in order: insertRow and removeRow take the row first, checkCell the section first.
 */
package app.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.solvavo.api.ui.B;
import com.solvavo.api.ui.bJ;
import com.solvavo.api.ui.bp;
import com.solvavo.api.ui.bs;
import com.solvavo.api.ui.cq;
import com.solvavo.api.ui.dx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** Drives SelectableTableView through its own calls, as the runtime's segment widget does. */
@RunWith(RobolectricTestRunner.class)
public class SelectableTableViewTest {
	private Context context;
	private SelectableTableView table;
	/**
	 * Each listener call as "section:row selected", in call order; tests compare the whole list,
	 * so any extra event fails them.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void makeTable() {
		context = RuntimeEnvironment.getApplication();
		table = new SelectableTableView(context);
		table.setSelectedText("[x]");
		// These texts are what check() reads back as "[x]" and "[ ]"; in selection mode none the
		// indicator gets no text.
		table.setUnselectedText("[ ]");
		table.setListener((section, row, selected) -> heard.add(section + ":" + row + " " + selected));
	}

	/** A row showing text with a check indicator (a bs, or a bp when accessory) and its tag. */
	private B row(String text, boolean accessory) {
		B row = new B(context);
		TextView label = new TextView(context);
		label.setText(text);
		row.addView(label);
		TextView indicator = accessory ? new bp(context) : new bs(context);
		// A row the table never checked is expected to show "false" as this tag in check().
		indicator.setTag(Styleable.UNCHECKED);
		row.addView(indicator);
		// The table reaches the indicator through this CellTag, which add() passes to addRow and
		// check() reads back.
		CellTag tag = new CellTag();
		tag.indicator = indicator;
		row.setTag(tag);
		return row;
	}

	private B add(int section, String text) {
		B row = row(text, false);
		// Adding to the next section index creates that section, as add(1, ...) after section 0
		// does in the tests.
		table.addRow(row, section, (CellTag) row.getTag());
		return row;
	}

	private static String check(B row) {
		TextView indicator = (TextView) ((CellTag) row.getTag()).indicator;
		// Tag and text joined by a space, e.g. "true [x]" for a checked row or "false " when the
		// table sets no text.
		return indicator.getTag() + " " + indicator.getText();
	}

	private List<View> children(int section) {
		// Assumes section groups are the table's direct children in section order, a footer's
		// group included.
		ViewGroup group = (ViewGroup) table.getChildAt(section);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < group.getChildCount(); i++) {
			views.add(group.getChildAt(i));
		}
		return views;
	}

	/**
	 * LinkedHashMap keeps section order; rows is an Integer for one row or an ArrayList<Integer>
	 * for several.
	 */
	private static LinkedHashMap<Integer, Object> pick(int section, Object rows) {
		LinkedHashMap<Integer, Object> map = new LinkedHashMap<Integer, Object>();
		map.put(section, rows);
		return map;
	}

	@Test
	public void addsInsertsAndRemovesRowsAndSections() {
		B a = add(0, "a"), c = add(0, "c"), x = add(1, "x");
		B b = row("b", false);
		// Row index before section: row 1 of section 0 puts b between a and c.
		table.insertRow(b, 1, 0, (CellTag) b.getTag());
		// With no separator size set a section holds only its rows, so these three are its whole
		// child list.
		assertEquals(Arrays.asList(a, b, c), children(0));
		table.removeRow(0, 0);
		assertEquals(Arrays.asList(b, c), children(0));
		// Removing section 0 moves section 1 down to index 0, so x is now in children(0).
		table.removeSection(0);
		assertEquals(1, table.getChildCount());
		assertEquals(Arrays.asList(x), children(0));
	}

	@Test
	public void headerAndFooterLabels() {
		// A header given a content description is expected to be important for accessibility; the
		// Vegetables header, given null, is not.
		table.addHeaderLabel("Fruit", 0, "Fruit section");
		B apple = add(0, "apple");
		B footer = new B(context);
		table.addFooter(footer, 1, null);
		table.addHeaderLabel("Vegetables", 1, null);
		HeaderLabel fruit = (HeaderLabel) children(0).get(0);
		assertEquals("Fruit", fruit.textView.getText().toString());
		assertEquals("Fruit section", fruit.textView.getContentDescription());
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, fruit.textView.getImportantForAccessibility());
		// The header is child 0 of its section and rows follow it.
		assertSame(apple, children(0).get(1));
		HeaderLabel vegetables = (HeaderLabel) children(1).get(0);
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, vegetables.textView.getImportantForAccessibility());
		// The footer added at index 1 is expected in children(2) once the Vegetables header has
		// made section 1.
		assertEquals(Arrays.asList(footer), children(2));
	}

	@Test
	public void singleSelectionChecksOneRow() {
		table.setSelectionMode(1);
		B a = add(0, "a"), b = add(0, "b"), c = add(1, "c");
		a.performClick();
		c.performClick();
		assertEquals("false [ ]", check(a));
		assertEquals("true [x]", check(c));
		// selectedIndex counts rows across sections: a=0, b=1, c=2, so c in section 1 gives 2.
		assertEquals(2, table.selectedIndex());
		// Clicking the checked row again in single mode keeps it checked instead of toggling it
		// off.
		c.performClick();
		assertEquals("true [x]", check(c));
		// Section first: (0, 1) is b, which takes the check from c.
		table.checkCell(0, 1);
		assertEquals("true [x]", check(b));
		assertEquals("false [ ]", check(c));
		assertEquals(1, table.selectedIndex());
		table.selectRows(pick(0, 0));
		assertEquals("true [x]", check(a));
		assertEquals("false [ ]", check(b));
		assertEquals(0, table.selectedIndex());
	}

	@Test
	public void multiSelectionChecksAndUnchecks() {
		table.setSelectionMode(2);
		B a = add(0, "a"), b = add(0, "b"), c = add(1, "c");
		a.performClick();
		c.performClick();
		assertEquals("true [x]", check(a));
		assertEquals("true [x]", check(c));
		a.performClick();
		assertEquals("false [ ]", check(a));
		// The listener gets the row index within its section, so c is 1:0; the third click
		// unchecks a and reports false.
		assertEquals(Arrays.asList("0:0 true", "1:0 true", "0:0 false"), heard);
		// selectRows replaces the selection: a and b, listed for section 0, are checked, and c in
		// section 1 is unchecked though not named.
		table.selectRows(pick(0, new ArrayList<Integer>(Arrays.asList(0, 1))));
		assertEquals("true [x]", check(a));
		assertEquals("true [x]", check(b));
		assertEquals("false [ ]", check(c));
	}

	@Test
	public void clearSelectionUnchecksRows() {
		table.setSelectionMode(2);
		B a = add(0, "a"), b = add(0, "b");
		a.performClick();
		b.performClick();
		table.clearSelection();
		assertEquals("false [ ]", check(a));
		assertEquals("false [ ]", check(b));
		table.setSelectionMode(1);
		// An accessory-indicator row in single mode is unchecked by clearSelection too, and
		// selectedIndex falls to -1.
		B c = row("c", true);
		table.addRow(c, 0, (CellTag) c.getTag());
		c.performClick();
		table.clearSelection();
		assertEquals("false [ ]", check(c));
		assertEquals(-1, table.selectedIndex());
	}

	@Test
	public void contextMenuItemReachesMenuListener() {
		List<Object> picked = new ArrayList<Object>();
		table.addMenuItem(new cq("edit", "Edit", null));
		table.addMenuItem(new cq("delete", "Delete", null));
		table.setMenuListener(item -> picked.add(item.a()));
		add(0, "a");
		B b = add(0, "b");
		ContextMenuBuilder menu = new ContextMenuBuilder(context);
		b.createContextMenu(menu);
		// Building the context menu twice on the same builder is still expected to leave two
		// items.
		b.createContextMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("Delete", menu.getItem(1).getTitle().toString());
		// Choosing the second item hands it to the menu listener, expected to record "delete".
		assertTrue(menu.performIdentifierAction(menu.getItem(1).getItemId(), 0));
		assertEquals(Arrays.asList("delete"), picked);
		// Opening the menu on b, row 1 of section 0, is expected to make it the selected index,
		// with no selection mode set.
		assertEquals(1, table.selectedIndex());
	}

	@Test
	public void rowClickReachesTableListener() {
		table.addHeaderLabel("H", 0, null);
		add(0, "a");
		add(1, "b");
		// A header in section 0 neither adds a section nor shifts section 1's rows: c is reported
		// as 1:1, and with no selection mode the click still reports true.
		add(1, "c").performClick();
		assertEquals(Arrays.asList("1:1 true"), heard);
	}

	@Test
	public void skinsRoundRowsAndHeaders() {
		table.setStyled(true);
		table.setActiveSkin(new dx(Color.WHITE, 4, Color.BLACK, 0));
		table.setSeparatorSkin(new dx(Color.LTGRAY, 2, Color.BLACK, 0));
		table.addHeaderLabel("H", 0, null);
		B first = add(0, "a"), last = add(0, "b");
		B own = row("own", false);
		((CellTag) own.getTag()).skin = new dx(Color.YELLOW, 0, 0, 6);
		// own carries its own skin in its CellTag and is the only row of section 1.
		table.addRow(own, 1, (CellTag) own.getTag());
		// Corners are checked only after layoutTable has run over all sections.
		table.layoutTable();
		// header: top corners at the separator radius 10 - 2/2; last row: bottom corners at 10 - 4/2
		assertArrayEquals(new float[] {9, 9, 9, 9, 0, 0, 0, 0}, ((GradientDrawable) children(0).get(0).getBackground()).getCornerRadii(), 0);
		// first, between the header and the last row, is expected to have no corner radii.
		assertEquals(null, ((GradientDrawable) first.getBackground().getCurrent()).getCornerRadii());
		// GradientDrawable radii come as four x,y pairs from top-left clockwise, so this rounds
		// the bottom corners only.
		assertArrayEquals(new float[] {0, 0, 0, 0, 8, 8, 8, 8}, ((GradientDrawable) last.getBackground().getCurrent()).getCornerRadii(), 0);
		// Row backgrounds are read through getCurrent(), the drawable for the row's present state;
		// own keeps its skin's radius 6 and yellow fill.
		GradientDrawable ownSkin = (GradientDrawable) own.getBackground().getCurrent();
		assertEquals(6, ownSkin.getCornerRadius(), 0);
		assertEquals(Color.YELLOW, ownSkin.getColor().getDefaultColor());
		// Section 1's group background is expected as a frame of radius 10 with a transparent
		// fill.
		GradientDrawable frame = (GradientDrawable) table.getChildAt(1).getBackground();
		assertEquals(10, frame.getCornerRadius(), 0);
		assertEquals(Color.TRANSPARENT, frame.getColor().getDefaultColor());
	}

	@Test
	public void accessibilityTellsCheckedState() {
		table.setSelectionMode(1);
		B a = add(0, "a");
		// In single mode a row reports itself checkable before any click and checked after one.
		assertTrue(a.createAccessibilityNodeInfo().isCheckable());
		assertFalse(a.createAccessibilityNodeInfo().isChecked());
		a.performClick();
		assertTrue(a.createAccessibilityNodeInfo().isChecked());
	}

	@Test
	public void selectionModeNoneOnlyHighlights() {
		B a = add(0, "a");
		a.performClick();
		table.selectRows(pick(0, 0));
		// With no setSelectionMode call, clicks and selectRows are reported and set selectedIndex,
		// yet the indicator gets no text and the row is not checkable.
		assertEquals("false ", check(a));
		assertEquals(Arrays.asList("0:0 true"), heard);
		assertEquals(0, table.selectedIndex());
		assertFalse(a.createAccessibilityNodeInfo().isCheckable());
	}

	@Test
	public void removingLastRowOfSection() {
		table.addHeaderLabel("H", 0, null);
		add(0, "h");
		add(1, "gone");
		B b = add(2, "b");
		// Removing the only row of section 1 drops the section, so b's section 2 becomes index 1.
		table.removeRow(0, 1);
		assertEquals(2, table.getChildCount());
		assertSame(b, children(1).get(0));
		// Row 0 of section 0 is h, not the header; the header stays as the only child.
		table.removeRow(0, 0);
		assertEquals(1, children(0).size());
		// From here separators are made, so c comes in after one; removing c takes its separator
		// too, leaving only b.
		table.setSeparatorSize(1, 0);
		add(1, "c");
		table.removeRow(1, 1);
		assertEquals(Arrays.asList(b), children(1));
	}

	@Test
	public void separatorsSetBeforeRows() {
		table.addHeaderLabel("H", 0, null);
		// Set before any row; the layout params below show the arguments as height, then left
		// margin.
		table.setSeparatorSize(3, 4);
		B a = add(0, "a"), b = add(0, "b");
		B c = row("c", false);
		table.insertRow(c, 1, 0, (CellTag) c.getTag());
		List<View> views = children(0);
		// Separators sit between rows: header 0, a 1, separator 2, c 3, separator 4, b 5.
		assertEquals(Arrays.asList(a, c, b), Arrays.asList(views.get(1), views.get(3), views.get(5)));
		LinearLayout.LayoutParams size = (LinearLayout.LayoutParams) views.get(2).getLayoutParams();
		assertEquals(3, size.height);
		assertEquals(4, size.leftMargin);
		// A new size reaches separators already in place, here the one at 4 in the list read
		// before.
		table.setSeparatorSize(5, 6);
		assertEquals(5, views.get(4).getLayoutParams().height);
		// Removing c removes one separator too, so a and b are back at 1 and 3 with a bJ between
		// them.
		table.removeRow(1, 0);
		assertEquals(Arrays.asList(a, b), Arrays.asList(children(0).get(1), children(0).get(3)));
		assertTrue(children(0).get(2) instanceof bJ);
		B d = row("d", false);
		// Inserting at row 2, the end of the section, puts a new separator at 4 before d at 5.
		table.insertRow(d, 2, 0, (CellTag) d.getTag());
		assertTrue(children(0).get(4) instanceof bJ);
		assertSame(d, children(0).get(5));
	}
}
