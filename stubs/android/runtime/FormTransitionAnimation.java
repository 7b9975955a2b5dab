// Stand-in for the app runtime's type runtime.FormTransitionAnimation (not this project's code):
// the base of the host's form transitions, bound to the leaving and entering views.
package runtime;

import android.view.View;
import android.view.animation.Animation;

public abstract class FormTransitionAnimation extends Animation {
	public abstract void bindViews(View oldView, View newView, float offset);

	public abstract void finish();
}
