/*
 * Robolectric test that a toolbar tap reports its index to the listener and selects its tab, while
 * a second tap right after it is ignored and changes nothing.
 */
package com.quatavia.customer.bottom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.fennolin.R;

@RunWith(RobolectricTestRunner.class)
public class NMGToolBarTest {

	@Test
	public void reportsTappedTabAndDropsASecondTapWithinASecond() {
		NMGToolBar bar = new NMGToolBar(RuntimeEnvironment.getApplication());
		final List<Integer> touched = new ArrayList<Integer>();
		bar.setOnNMGToolBarListener(new NMGToolBar.OnNMGToolBarListener() {
			@Override
			public void onItemTouched(int index) {
				touched.add(index);
			}
		});
		// Clears the last-tap time so the first click falls outside the one-second window the test
		// name describes.
		bar.time = 0;
		bar.findViewById(R.id.layout_toolbar_nav_3).performClick();
		// This click comes inside the window, so it is neither reported nor allowed to move the
		// current index.
		bar.findViewById(R.id.layout_toolbar_nav_2).performClick();
		assertEquals(1, touched.size());
		assertEquals(2, (int) touched.get(0));
		assertEquals(2, bar.getCurrentIndex());
		assertTrue(bar.findViewById(R.id.layout_toolbar_nav_3).isSelected());
	}
}
