/*
 * Completes a form animation after it ends: it finishes a FormTransitionAnimation, handles the
 * previous form according to the listener's phase (phase 0 acts only if that form still has a
 * screen), and reports completion when nothing else is queued.
 */
package com.solvavo.android;

import android.view.animation.Animation;

import com.solvavo.api.ui.LuaForm;

import runtime.FormTransitionAnimation;

final class AnimationEndRunnable implements Runnable {
	private KonyAnimationListener owner;
	private Animation animation;

	AnimationEndRunnable(KonyAnimationListener owner, Animation animation) {
		this.owner = owner;
		this.animation = animation;
	}

	public final void run() {
		if (this.animation instanceof FormTransitionAnimation) {
			((FormTransitionAnimation) this.animation).finish();
		}
		if (this.owner.main.previousFormId != null) {
			LuaForm endform = LuaForm
					.getForm(this.owner.main.previousFormId);
			if (this.owner.phase == 1) {
				KonyMain.access$2400(this.owner.main, null);
			} else if (this.owner.phase == 0 && endform.getScreen() != null) {
				// The animations are cleared first so the view removal that follows runs without
				// them.
				this.owner.main.formFlipper.setOutAnimation(null);
				this.owner.main.formFlipper.setInAnimation(null);
				KonyMain.access$3000(this.owner.main, null);
				this.owner.main.formFlipper.removeView(endform.getScreen()
						.getView());
				LuaForm.removeForm(this.owner.main.previousFormId);
			}
		}
		// Completion is reported only when KonyMain has neither a pending transition nor a pending
		// animation.
		if (this.owner.main.pendingTransition == null && this.owner.main.pendingAnimation == null) {
			KonyMain.transitionListener.onTransitionComplete();
		}
	}
}
