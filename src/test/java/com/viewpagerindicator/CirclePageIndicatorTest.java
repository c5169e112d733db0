package com.viewpagerindicator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.view.ViewPager;

@RunWith(RobolectricTestRunner.class)
public class CirclePageIndicatorTest {

	@Test
	public void highlightsPositionModuloCountOfTheEndlessPager() {
		CirclePageIndicator indicator = new CirclePageIndicator(RuntimeEnvironment.getApplication(), null);
		ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
		indicator.setViewPager(pager, 0, 3);
		indicator.onPageSelected(3 * 10000 + 2);
		assertEquals(2, indicator.getCurrentDot());
		assertEquals(0, pager.getCurrentItem());
	}
}
