/*
 * ScrollView that scrolls in response to touches but never reports them as consumed or
 * intercepted, so its children and parents keep receiving events. It registers itself with an
 * XImageView as scale and fling listener. Zoom changes whose focus lies above its top scroll the
 * view upward, and flings are declined. Banner height and top margin come in through chained
 * setters and drive the same multi-touch banner test as MulTouchListener.
 */
package hk.fennolin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import x.imageview.XEnabledDistributedFlingListener;
import x.imageview.XEnabledDistributedScaleListener;
import x.imageview.XImageView;

public class SyncScrollView extends ScrollView implements XEnabledDistributedScaleListener, XEnabledDistributedFlingListener{
	private XImageView mXImageView;
	private int bannerHeight;
	
	private int topMargin;
	
	public SyncScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncScrollView(Context context) {
		super(context);
	}
	
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super still moves the scroll position, but false is returned so the event is not
		// claimed.
		super.onTouchEvent(ev);
		return false;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// On a multi-touch over the visible banner, super is skipped, so the ScrollView's own
		// intercept tracking does not see that event.
		if(ev.getPointerCount() >= 2 && bannerHeight > 0 && (((ev.getY() - topMargin) < (bannerHeight - getScrollY())) || ((ev.getY(1) - topMargin) < (bannerHeight - getScrollY())) ) ){
			
		}else{
			super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	@Override
	public void onXScale(float focusX, float focusY, boolean scaleChanged) {
		// A negative focus means the zoom focus is above the view's top. Scrolling up by its
		// magnitude follows it: focusY -40 gives scrollBy(0, -40).
		if(scaleChanged && focusY < 0){
			scrollBy(0, (int)focusY);
		}
	}

	@Override
	public boolean onXFling(View view, MotionEvent event, float velocityX,
			float velocityY) {
		// Always declines the fling by returning false.
		return false;
	}
	
	public SyncScrollView setXImageView(XImageView mXImageView){
		this.mXImageView = mXImageView;
		if (this.mXImageView != null) {
			// Passing null stores null but leaves any listeners registered on the previous image
			// view.
			this.mXImageView.setXEnabledDistributedScaleListener(SyncScrollView.this).setXEnabledDistributedFlingListener(SyncScrollView.this);
		}
		return this;
	}

	public SyncScrollView setBannerHeight(int bannerHeight) {
		this.bannerHeight = bannerHeight;
		return this;
	}
	
	public SyncScrollView setTopMargin(int topMargin){
		this.topMargin = topMargin;
		return this;
	}
}
