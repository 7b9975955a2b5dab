/*
 * Handles a back key press. A playing video player gets the key first, then the current screen may
 * consume it. Only if the key is not consumed does it show the form named by access$4600's result,
 * or call access$4700 when that result is null.
 */
package com.solvavo.android;

import android.view.KeyEvent;

import com.solvavo.api.ui.LuaForm;

final class BackPressRunnable implements Runnable {
	private BackKeyHandler owner;

	BackPressRunnable(BackKeyHandler owner) {
		this.owner = owner;
	}

	public final void run() {
		String exitState;
		if (this.owner.main.videoPlayer != null
				&& this.owner.main.videoPlayer.isPlaying()) {
			KonyMain.access$2700(this.owner.main,
					KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		// Because || binds tighter than ?:, handleBackKey gets true only when backKeyMode is not 1
		// and the screen type is 9. A missing screen counts as not consumed.
		if (KonyMain.backKeyMode == 1
				|| (this.owner.main.currentScreen == null || this.owner.main.currentScreen.screenType != 9)
				? (this.owner.main.currentScreen == null || !this.owner.main.currentScreen.handleBackKey(false))
				: (this.owner.main.currentScreen == null || !this.owner.main.currentScreen.handleBackKey(true))) {
			exitState = KonyMain.access$4600(this.owner.main);
			if (exitState == null) {
				KonyMain.access$4700(this.owner.main);
			} else {
				this.owner.main.prepareFormChange();
				this.owner.main.formChangePending = true;
				LuaForm.showForm(exitState);
			}
		}
	}
}
