// Stand-in for the app runtime's type com.solvavo.api.ui.LuaForm (not this project's code): a
// script form, its screen, and the forms the host knows by id.
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

import java.util.HashMap;

public class LuaForm {
	public static class Screen {
		public int screenType;
		public Runnable backHandler;
		private final View view;

		Screen(View view) {
			this.view = view;
		}

		/** The screen's own back handler, if it has one, consumes the key. */
		public boolean handleBackKey(boolean fromForm) {
			if (backHandler == null) {
				return false;
			}
			backHandler.run();
			return true;
		}

		public View getView() {
			return view;
		}
	}

	private static final HashMap<String, LuaForm> forms = new HashMap<String, LuaForm>();
	public final String id;
	public LuaWidget animatedWidget;
	public float offset;
	private final Screen screen;

	public LuaForm(String id, View view) {
		this.id = id;
		this.screen = new Screen(view);
		forms.put(id, this);
	}

	public static LuaForm getForm(String id) {
		return forms.get(id);
	}

	public static void removeForm(String id) {
		forms.remove(id);
	}

	public static void showForm(String id) {
		((KonyMain) KonyMain.getActivityContext()).showForm(forms.get(id));
	}

	public Screen getScreen() {
		return screen;
	}

	public LuaWidget getAnimatedWidget() {
		return animatedWidget;
	}

	public float getOffset() {
		return offset;
	}
}
