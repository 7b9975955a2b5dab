// Stand-in for the app runtime's type com.solvavo.api.ui.LuaWidget (not this project's code): a
// script widget and its Android view.
package com.solvavo.api.ui;

import android.view.View;

public abstract class LuaWidget {
	public abstract View getWidget();
}
