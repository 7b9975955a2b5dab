// Stand-in for the app runtime's type com.solvavo.api.ui.ReleasableWidget (not this project's
// code): a widget holding something to give back when its form is left.
package com.solvavo.api.ui;

public interface ReleasableWidget {
	void release();
}
