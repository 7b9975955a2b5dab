/*
 * Keeps one ReleasableWidget; release() releases and clears it under the lock, so repeated calls
 * do nothing until setWidget is called again.
 */
package com.solvavo.android;

import com.solvavo.api.ui.ReleasableWidget;

final class ActiveWidgetHolder {
	private ReleasableWidget widget;

	ActiveWidgetHolder(KonyMain owner) {
	}

	final synchronized void setWidget(ReleasableWidget widget) {
		this.widget = widget;
	}

	final synchronized void release() {
		if (this.widget != null) {
			this.widget.release();
			this.widget = null;
		}
	}
}
