/*
 * Copies its horizontal offset onto another view and leaves all touch handling to its parent.
 */
package hk.fennolin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that moves the banner view with it and, like SyncScrollView, never claims
 * touch events itself.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View mScrollView;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * Returns this so setup calls can be chained; passing null turns the copying off.
	 */
	public SyncHorizontalScrollView setScrollView(View view) {
		this.mScrollView = view;
		return this;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollView != null) {
			// Only x is copied; the other view keeps its own vertical offset.
			mScrollView.scrollTo(l, mScrollView.getScrollY());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super still updates the scroll state, but returning false reports the event as
		// unhandled.
		super.onTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
