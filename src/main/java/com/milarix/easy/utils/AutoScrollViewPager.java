/*
 * Pages forward on a Handler loop: startAutoScroll queues one delayed message, and each message
 * advances one page and queues the next, so once started the loop keeps rescheduling itself.
 */
package com.milarix.easy.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/***************************************************************************************************
 ** 自动轮播的ViewPager：startAutoScroll 之后每隔 interval 毫秒翻到下一页，最后一页之后回到第一页
 *************************************************************************************************/
public class AutoScrollViewPager extends ViewPager {

	/** 默认轮播间隔 **/
	public static final int DEFAULT_INTERVAL = 1500;
	private static final int SCROLL_WHAT = 0;

	/** 轮播间隔（毫秒） **/
	private long interval = DEFAULT_INTERVAL;

	/**
	 * Created with the default constructor, so it runs on the looper of the thread that builds the
	 * view, normally the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCROLL_WHAT) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 开始自动轮播 **/
	public void startAutoScroll() {
		sendScrollMessage(interval);
	}

	/** 设置轮播间隔，下一次翻页起生效 **/
	public void setInterval(long interval) {
		this.interval = interval;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Removing the pending message first keeps a single loop, even if startAutoScroll is
		// called repeatedly.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/** 翻到下一页 **/
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or only one page nothing moves, but the loop still reschedules. With 3
		// pages, the page after 2 is 0.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			next = 0;
		}
		setCurrentItem(next, true);
	}
}
