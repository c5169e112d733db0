/*
 * Touch listener that first feeds every event to an optional GestureDetector, then either ignores
 * a multi-touch gesture over the visible banner or hands the event to the image view's distributed
 * touch listener. The image view's answer also decides whether the optional ReadViewPager may
 * intercept later events.
 */
package hk.fennolin.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import x.imageview.XImageView;

public class MulTouchListener implements View.OnTouchListener {
	public double lastFingerDis;
	private GestureDetector mGestureDetector;
	private XImageView imageView;
	private SyncScrollView scrollview;
	private int bannerHeight;
	private int topMargin;
	private ReadViewPager mViewPager;
	
	public MulTouchListener(GestureDetector mGestureDetector,
			XImageView imageView,SyncScrollView scrollview,int bannerHeight,int topMargin) {
		this.mGestureDetector = mGestureDetector;
		this.imageView = imageView;
		this.scrollview = scrollview;
		this.bannerHeight = bannerHeight;
		this.topMargin = topMargin;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consume = false;
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}
		// Banner test: bannerHeight - scrollY is the banner's visible bottom. With topMargin 50,
		// bannerHeight 300 and scrollY 100, a pointer at y 220 gives 170 < 200, so it is on the
		// banner and false is returned.
		if(event.getPointerCount() >= 2 && bannerHeight > 0 && (((event.getY() - topMargin) < (bannerHeight - scrollview.getScrollY())) || ((event.getY(1) - topMargin) < (bannerHeight - scrollview.getScrollY())) ) ){
			
		}else if (imageView.getXEnabledDistributedTouchListener() != null) {
			// If no distributed listener is set, neither branch runs and false is returned.
			consume = imageView.getXEnabledDistributedTouchListener()
					.onXTouch(imageView, event);
			// A consumed event lets the pager intercept, and an unconsumed one blocks it. The
			// value returned is the inverse of what the image view reported.
			if(mViewPager!=null)
				mViewPager.requestDisallowInterceptTouchEvent(!consume);
			consume =!consume;
		}
		return consume;
	}

	public MulTouchListener setViewPager(ReadViewPager mViewPager) {
		this.mViewPager = mViewPager;
		return this;
	}
}
