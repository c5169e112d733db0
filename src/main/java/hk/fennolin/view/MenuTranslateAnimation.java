/*
 * A TranslateAnimation set up in one constructor call: the four deltas go to the superclass, then
 * fill-after, listener and duration are applied.
 */
package hk.fennolin.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MenuTranslateAnimation extends TranslateAnimation{

	public MenuTranslateAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta,long duration,boolean fillAfter,Animation.AnimationListener anim) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		setFillAfter(fillAfter);
		setAnimationListener(anim);
		setDuration(duration);
	}

}
