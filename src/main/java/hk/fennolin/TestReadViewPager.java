/*
 * ViewPager that only forwards both standard constructors, so it can be built from code or from
 * layout XML.
 */
package hk.fennolin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TestReadViewPager extends ViewPager {
	
	public TestReadViewPager(Context context) {
		super(context);
	}

	public TestReadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
