/*
 * Builds a SelectableTableView from system properties, replays clicks on it in each requested
 * selection mode and prints what the table reports. run() reads the properties. build() adds one
 * header per section, one row per entry and a footer, and records the row views in rows. report()
 * walks the laid-out sections afterwards. Each build clears rows first, so click coordinates
 * always refer to the table of the current mode.
 */
package com.solvavo.example;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.table.CellTag;
import app.table.SelectableTableView;
import app.table.Styleable;

import com.solvavo.api.ui.B;
import com.solvavo.api.ui.bJ;
import com.solvavo.api.ui.bs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the segment widget's part under Robolectric: builds a SelectableTableView with a header and
 * rows per section of -Dtable.sections (Header=row,row;Header=row,...) and a footer
 * (-Dtable.footer), then, in each mode of -Dtable.modes (single, multi, none), clicks the rows of
 * -Dtable.clicks (section:row,...) and prints what the table reports. Surefire runs it only when
 * named: mvn -q test -Dtest=TableExample [-Dtable.sections=...] [-Dtable.clicks=...]
 */
@RunWith(RobolectricTestRunner.class)
public class TableExample {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<List<B>> rows = new ArrayList<List<B>>();

	@Test
	public void run() {
		// With the defaults there are two sections, Fruit with three rows and Vegetables with two;
		// each clicks entry is section:row, so 0:1 is pear, 1:0 is kale and 0:2 is plum.
		String sections = System.getProperty("table.sections", "Fruit=apple,pear,plum;Vegetables=kale,leek");
		String footer = System.getProperty("table.footer", "end of list");
		String clicks = System.getProperty("table.clicks", "0:1,1:0,0:2");
		for (String mode : System.getProperty("table.modes", "single,multi").split(",")) {
			// multi maps to 2, single to 1, and any other name, none included, to 0.
			SelectableTableView table = build(sections, footer, mode.equals("multi") ? 2 : mode.equals("single") ? 1 : 0);
			table.setListener((section, row, selected) ->
					System.out.println("  listener: section " + section + ", row " + row + ", selected " + selected));
			System.out.println(mode + " selection (mode " + table.selectionMode() + ")");
			for (String click : clicks.split(",")) {
				String[] at = click.trim().split(":");
				// Both indexes are zero-based into rows, so a click outside the built sections
				// throws IndexOutOfBoundsException.
				B row = rows.get(Integer.parseInt(at[0])).get(Integer.parseInt(at[1]));
				// Prints the row's shown text (the label and the check text joined by a space)
				// before clicking.
				System.out.println("  click " + click.trim() + " (" + shown(row.getChildAt(0)) + ")");
				row.performClick();
			}
			report(table);
		}
	}

	private SelectableTableView build(String sections, String footer, int mode) {
		SelectableTableView table = new SelectableTableView(context);
		table.setSelectionMode(mode);
		// These texts are set on the table, and each row's own check view starts with the same
		// unselected text and the UNCHECKED tag.
		table.setSelectedText("(x)");
		table.setUnselectedText("( )");
		rows.clear();
		String[] given = sections.split(";");
		for (int s = 0; s < given.length; s++) {
			// Splits only at the first =, so a header cannot contain = but row texts can; a
			// section without = has no section[1] and throws.
			String[] section = given[s].split("=", 2);
			table.addHeaderLabel(section[0], s, section[0] + " section");
			List<B> views = new ArrayList<B>();
			for (String text : section[1].split(",")) {
				B row = new B(context);
				row.addView(text(text.trim()));
				bs check = new bs(context);
				check.c("( )");
				check.setTag(Styleable.UNCHECKED);
				row.addView(check);
				CellTag tag = new CellTag();
				tag.indicator = check;
				// The CellTag links the row to its check view, and s places the row under header
				// s.
				table.addRow(row, s, tag);
				views.add(row);
			}
			rows.add(views);
		}
		B end = new B(context);
		end.addView(text(footer));
		// The footer goes in as section given.length, one past the last row section, and has no
		// tag.
		table.addFooter(end, given.length, null);
		table.setStyled(true);
		// Layout runs last, once every header, row and footer has been added and styling is
		// switched on.
		table.layoutTable();
		return table;
	}

	private TextView text(String text) {
		TextView view = new TextView(context);
		view.setText(text);
		return view;
	}

	/** Prints each section as it shows (header, rows with their check text, footer). */
	private void report(SelectableTableView table) {
		// Collects the first-child text of each child whose accessibility node reports checked.
		List<String> checked = new ArrayList<String>();
		for (int s = 0; s < table.getChildCount(); s++) {
			ViewGroup section = (ViewGroup) table.getChildAt(s);
			StringBuilder line = new StringBuilder("  section " + s + ":");
			for (int i = 0; i < section.getChildCount(); i++) {
				View child = section.getChildAt(i);
				// Children of type bJ are left out of the printed line but still have their
				// accessibility state checked below.
				if (!(child instanceof bJ)) {
					line.append(i == 0 ? " " : " | ").append(shown(child));
				}
				if (child.createAccessibilityNodeInfo().isChecked()) {
					checked.add(shown(((ViewGroup) child).getChildAt(0)));
				}
			}
			System.out.println(line);
		}
		System.out.println("  selectedIndex " + table.selectedIndex() + ", checked for accessibility " + checked);
	}

	/**
	 * Returns a TextView's text; for anything else it returns the shown text of each child, joined
	 * by single spaces, recursing through nested groups. Any other view type is cast to ViewGroup.
	 */
	private static String shown(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(i == 0 ? "" : " ").append(shown(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
