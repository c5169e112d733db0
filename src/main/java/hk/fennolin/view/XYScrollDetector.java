/*
 * Gesture callbacks that read and drive one PhotoImageViewLayout's fields: its animation flag, its
 * tap listener and its two scroll views.
 */
package hk.fennolin.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on a reader page: a tap goes to the page's OnActionUpListen (not while the banner
 * animation runs), a drag scrolls the page vertically or horizontally, whichever is larger.
 */
public class XYScrollDetector extends GestureDetector.SimpleOnGestureListener {
	private PhotoImageViewLayout layout;

	public XYScrollDetector(PhotoImageViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (layout.isScrollAnimiationFinish && layout.onActionUpListen != null) {
			layout.onActionUpListen.onActionUp();
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Only one axis moves per event. A step of 3 across and 10 down scrolls only the vertical
		// view, by 10, and a tie goes to horizontal.
		if (Math.abs(distanceY) > Math.abs(distanceX)) {
			layout.scrollview.scrollBy(0, (int) distanceY);
		} else {
			layout.hscrollview.scrollBy((int) distanceX, 0);
		}
		return false;
	}
}
