/*
 * A four-tab bottom bar. It inflates nmg_toolbar, collects the four nav layouts in order, marks
 * only the chosen one as selected and reports its index to an optional listener. Clicks that come
 * within 1000 ms of the last accepted click, or of construction, are ignored.
 */
package com.quatavia.customer.bottom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import hk.fennolin.R;

import java.util.ArrayList;
import java.util.List;

public class NMGToolBar extends LinearLayout implements View.OnClickListener {

	public static final int CHANGE_TAB = 10001;
	
	/**
	 * -1 means no tab has been selected yet, so the first changeToolBarIndex call with 0 to 3
	 * always takes effect.
	 */
	private int currentIndex = -1;
	/**
	 * The list order is the index order 0 to 3 used by onClick and changeToolBarIndex.
	 */
	private List<LinearLayout> layouts;
	
	private OnNMGToolBarListener mListener;
	public void setOnNMGToolBarListener(OnNMGToolBarListener listener) {
		mListener = listener;
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param attrs
	 */
	public NMGToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NMGToolBar(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化操作
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// Starting the timer here means clicks in the first second after construction are ignored.
		time = System.currentTimeMillis();
		LayoutInflater.from(context).inflate(R.layout.nmg_toolbar, this);
		layouts = new ArrayList<LinearLayout>();
		
		LinearLayout layout_toolbar_nav_1 = (LinearLayout) findViewById(R.id.layout_toolbar_nav_1);
		LinearLayout layout_toolbar_nav_2 = (LinearLayout) findViewById(R.id.layout_toolbar_nav_2);
		LinearLayout layout_toolbar_nav_3 = (LinearLayout) findViewById(R.id.layout_toolbar_nav_3);
		LinearLayout layout_toolbar_nav_4 = (LinearLayout) findViewById(R.id.layout_toolbar_nav_4);
		
		layouts.add(layout_toolbar_nav_1);
		layouts.add(layout_toolbar_nav_2);
		layouts.add(layout_toolbar_nav_3);
		layouts.add(layout_toolbar_nav_4);
		
		layout_toolbar_nav_1.setOnClickListener(this);
		layout_toolbar_nav_2.setOnClickListener(this);
		layout_toolbar_nav_3.setOnClickListener(this);
		layout_toolbar_nav_4.setOnClickListener(this);
	}
	/**
	 * Time of the last accepted click. This initializer runs before the constructor body, and init
	 * then sets it again.
	 */
	public long time = System.currentTimeMillis();
	
	@Override
	public void onClick(View v) {
		// With time 5000, a click at 5600 is ignored and leaves time unchanged; a click at 6200 is
		// handled and sets time to 6200.
		if(System.currentTimeMillis()-time<1000)
			return;
		switch (v.getId()) {
		case R.id.layout_toolbar_nav_1:
			changeToolBarIndex(0);
			break;

		case R.id.layout_toolbar_nav_2:
			changeToolBarIndex(1);
			break;

		case R.id.layout_toolbar_nav_3:
			changeToolBarIndex(2);
			break;

		case R.id.layout_toolbar_nav_4:
			changeToolBarIndex(3);
			break;

		default:
			break;
		}
		// Reached for every accepted click, including an id matching no tab.
		time=System.currentTimeMillis();
	}

	/**
	 * 改变选中的状态
	 * 
	 * @param index
	 */
	public void changeToolBarIndex(int index) {
		// Repeating the current index does nothing and does not notify again. An index outside 0
		// to 3 clears every selection but is still stored and reported.
		if(currentIndex == index) return;
		currentIndex = index;
		for(int i = 0; i < layouts.size(); i++) {
			LinearLayout layout = layouts.get(i);
			if(index == i) {
				layout.setSelected(true);
			}else {
				layout.setSelected(false);
			}
		}
		// The listener is optional and is called only after the selection states are updated.
		if(mListener != null) {
			mListener.onItemTouched(index);
		}
		
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	public interface OnNMGToolBarListener {
		
		public void onItemTouched(int index);
		
	}

}
