// Stand-in for the app runtime's type com.solvavo.api.ui.AnimatedContainerWidget (not this
// project's code): a container widget that animates its own view in form transitions.
package com.solvavo.api.ui;

import android.view.View;

public abstract class AnimatedContainerWidget extends LuaWidget {
	public abstract View getAnimatedView();

	public abstract void prepareEnterAnimation();

	public abstract void prepareExitAnimation();
}
