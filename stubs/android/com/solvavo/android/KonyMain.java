// Stand-in for the app runtime's type com.solvavo.android.KonyMain (not this project's code): the
// host activity. It shows forms in its flipper, hears connectivity broadcasts through
// NetworkChangeReceiver, runs BackPressRunnable on the back key, listens to form transitions and
// to its video player, and releases the active widget when a form is left. It starts its
// LooperThread and, when debugEnabled is set, shows the debugger-port dialog.
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.ReleasableWidget;
import com.solvavo.js.debug.DebuggerWaitControl;

import java.util.ArrayDeque;
import java.util.ArrayList;

import runtime.NetworkStateListener;

/**
 * Shares the activity through the static instance set in onCreate, which getActivityContext and
 * the transition listener read, so they need onCreate to have run first. showForm pushes the
 * leaving form's id on the history unless a back change is pending, and access$4600 pops it for
 * the back key, giving null when the history is empty. onCreate waits, yielding, until
 * looperThread.handler is non-null before building the content view, and onDestroy quits that
 * looper and releases the active widget.
 */
public class KonyMain extends Activity {
	public interface TransitionListener {
		void onTransitionComplete();
	}

	private static KonyMain instance;
	/** The device's SDK level. */
	public static int c = android.os.Build.VERSION.SDK_INT;
	public static boolean debugEnabled;
	public static boolean debugLoggingEnabled;
	public static String logTag = "KonyMain";
	public static int backKeyMode;
	public static boolean wifiConnected;
	public static String currentFormId;
	public static TransitionListener transitionListener = new TransitionListener() {
		public void onTransitionComplete() {
			instance.formChangePending = false;
		}
	};

	public final ArrayList<NetworkStateListener> networkListeners = new ArrayList<NetworkStateListener>();
	String previousFormId;
	ViewFlipper formFlipper;
	Animation pendingTransition;
	Animation pendingAnimation;
	VideoView videoPlayer;
	LuaForm.Screen currentScreen;
	LuaForm.Screen previousScreen;
	float previousFormOffset;
	boolean formChangePending;
	private final ArrayDeque<String> history = new ArrayDeque<String>();
	private final ActiveWidgetHolder activeWidget = new ActiveWidgetHolder(this);
	private final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver(this);
	private final LooperThread looperThread = new LooperThread();

	public static Activity getActivityContext() {
		return instance;
	}

	public static Context getActContext() {
		return instance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		formFlipper = new ViewFlipper(this);
		videoPlayer = new VideoView(this);
		videoPlayer.setOnCompletionListener(new VideoCompletionListener(this));
		videoPlayer.setOnErrorListener(new VideoErrorListener(this));
		looperThread.start();
		while (looperThread.handler == null) {
			Thread.yield();
		}
		new ContentViewRunnable((LooperHandler) looperThread.handler, this).run();
		if (debugEnabled) {
			DebuggerWaitControl.show(this, new DebuggerWaitControl.WaitListener() {
				public void onStart(int port) {
					Log.i(logTag, "debugger waits on port " + port);
				}

				public void onCancel() {
					Log.i(logTag, "debugger wait cancelled");
				}
			});
		}
		registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		looperThread.handler.getLooper().quit();
		activeWidget.release();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		formFlipper.post(new BackPressRunnable(new BackKeyHandler(this)));
		return true;
	}

	public void setActiveWidget(ReleasableWidget widget) {
		activeWidget.setWidget(widget);
	}

	/**
	 * Shows the form with the pending transition, if any. A back change (formChangePending) drops
	 * the form it leaves (phase 0); any other keeps it for the back key (phase 1).
	 */
	public void showForm(LuaForm form) {
		if (currentFormId != null && !formChangePending) {
			history.push(currentFormId);
		}
		previousFormId = currentFormId;
		previousScreen = currentScreen;
		previousFormOffset = previousFormId == null ? 0 : LuaForm.getForm(previousFormId).getOffset();
		currentFormId = form.id;
		currentScreen = form.getScreen();
		if (formFlipper.indexOfChild(currentScreen.getView()) < 0) {
			formFlipper.addView(currentScreen.getView());
		}
		KonyAnimationListener listener = new KonyAnimationListener(this);
		listener.setPhase(formChangePending ? 0 : 1);
		Animation transition = pendingTransition;
		pendingTransition = null;
		if (transition != null) {
			transition.setAnimationListener(listener);
			formFlipper.setInAnimation(transition);
		}
		formFlipper.setDisplayedChild(formFlipper.indexOfChild(currentScreen.getView()));
		if (transition == null) {
			listener.onAnimationEnd(null);
		}
	}

	void prepareFormChange() {
		activeWidget.release();
	}

	void onVideoPlaybackFinished() {
		videoPlayer.stopPlayback();
	}

	static void access$2400(KonyMain main, String formId) {
		main.previousFormId = formId;
	}

	static void access$3000(KonyMain main, LuaForm.Screen screen) {
		main.previousScreen = screen;
	}

	static boolean access$2700(KonyMain main, int keyCode, KeyEvent event) {
		return main.videoPlayer.dispatchKeyEvent(event);
	}

	static String access$4600(KonyMain main) {
		return main.history.isEmpty() ? null : main.history.pop();
	}

	static void access$4700(KonyMain main) {
		main.finish();
	}
}
