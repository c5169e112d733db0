/*
 * ViewPager that stops intercepting touches on the visible banner of the PhotoImageViewLayout
 * stored in its tag. Those touches go to the child, and every other touch is left to the normal
 * paging logic.
 */
package hk.fennolin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import nmg.util.NMGPublicData;

public class ReadViewPager extends ViewPager{
	public ReadViewPager(Context context) {
		super(context);
	}
	
	public ReadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		try{
			if (getTag() != null && getTag() instanceof PhotoImageViewLayout) {
				PhotoImageViewLayout layout = (PhotoImageViewLayout)getTag();
				int scrollY = layout.scrollview.getScrollY();
				final int bannerHeight = layout.bannerHeight;
				if(NMGPublicData.isVertical){
					int topMargin = layout.topMargin;
					// With topMargin 50, bannerHeight 300 and scrollY 100, the band runs from 50
					// to 250. A raw Y of 260 falls through to super, while 120 returns false.
					if(event.getRawY() < topMargin || event.getRawY() > (topMargin + bannerHeight - scrollY)){
					
					}else{
						return result;
					}
				}else{
					// The same test without a top offset: the band runs from 0 to bannerHeight -
					// scrollY.
					if (event.getRawY() < 0
							|| event.getRawY() > (bannerHeight - scrollY)) {
					} else {
						return result;
					}
				}
			}
			result = super.onInterceptTouchEvent(event);
		}catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
		return result;
	}
}
