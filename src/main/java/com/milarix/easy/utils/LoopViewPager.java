/*
 * Wraps every requested page index into the adapter's range before passing it to ViewPager, so
 * callers can step past either end.
 */
package com.milarix.easy.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/***************************************************************************************************
 ** 循环的ViewPager：翻过最后一页回到第一页，第一页之前是最后一页
 *************************************************************************************************/
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(loop(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(loop(item), smoothScroll);
	}

	/** 超出两端的位置换到另一端 **/
	private int loop(int item) {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return item;
		}
		int count = adapter.getCount();
		// Java's % keeps the sign of the dividend, hence the second add-and-mod: with 5 pages, -1
		// becomes 4, 5 becomes 0 and 12 becomes 2.
		return (item % count + count) % count;
	}
}
