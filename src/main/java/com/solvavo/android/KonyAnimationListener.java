/*
 * Drives form-change animations on KonyMain's form flipper. When a FormTransitionAnimation starts,
 * the current form's screen view, animated view and offset are bound to it. applyAnimation binds
 * the previous form's views for the exit animation. The end callback posts AnimationEndRunnable,
 * which reads phase.
 */
package com.solvavo.android;

import android.view.View;
import android.view.animation.Animation;

import com.solvavo.api.ui.AnimatedContainerWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;

import runtime.FormTransitionAnimation;

final class KonyAnimationListener implements Animation.AnimationListener {
	final KonyMain main;
	public boolean pending;
	public int kind;
	public int type;
	/**
	 * Chooses AnimationEndRunnable's end path, where 1 and 0 each take one. It is set through
	 * setPhase.
	 */
	int phase;

	KonyAnimationListener(KonyMain main) {
		this.main = main;
	}

	public final void setPhase(int phase) {
		this.phase = phase;
	}

	public final void onAnimationStart(Animation animation) {
		if (animation instanceof FormTransitionAnimation) {
			LuaForm form = LuaForm.getForm(KonyMain.currentFormId);
			if (form != null) {
				View oldView = this.main.currentScreen.getView();
				LuaWidget lw = LuaForm.getForm(KonyMain.currentFormId).getAnimatedWidget();
				View newView = null;
				// An AnimatedContainerWidget supplies its animated view and any other widget
				// supplies its own view. With no animated widget the new view stays null.
				if (lw != null) {
					newView = lw instanceof AnimatedContainerWidget
							? ((AnimatedContainerWidget) lw).getAnimatedView()
							: lw.getWidget();
				}
				float offset = form.getOffset();
				if (lw instanceof AnimatedContainerWidget) {
					((AnimatedContainerWidget) lw).prepareEnterAnimation();
				}
				((FormTransitionAnimation) animation).bindViews(oldView, newView, offset);
			}
		}
	}

	public final void onAnimationEnd(Animation animation) {
		// Posted rather than run here, so the flipper changes happen after this callback returns.
		this.main.formFlipper
				.post(new AnimationEndRunnable(this, animation));
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void applyAnimation(Animation animation) {
		if (animation instanceof FormTransitionAnimation) {
			LuaForm form = LuaForm
					.getForm(this.main.previousFormId);
			// Binds only when nothing is pending and kind is 14; otherwise no views are bound
			// here.
			if (!this.pending && this.kind == 14) {
				View oldView = this.main.previousScreen.getView();
				float offset = this.main.previousFormOffset;
				LuaWidget lw = form.getAnimatedWidget();
				View newView = null;
				if (lw != null) {
					newView = lw instanceof AnimatedContainerWidget
							? ((AnimatedContainerWidget) lw).getAnimatedView()
							: lw.getWidget();
				}
				if (lw instanceof AnimatedContainerWidget) {
					((AnimatedContainerWidget) lw).prepareExitAnimation();
				}
				((FormTransitionAnimation) animation).bindViews(oldView, newView, offset);
			}
		}
	}
}
