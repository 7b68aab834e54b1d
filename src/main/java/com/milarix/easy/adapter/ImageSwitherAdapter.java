/*
 * Pages through a list of prebuilt views. Each view is added to the pager container when its page
 * is instantiated, removed when destroyed, and serves itself as the page key.
 */
package com.milarix.easy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************************************
 ** 轮播图：每页一个已经建好的View
 *************************************************************************************************/
public class ImageSwitherAdapter extends PagerAdapter {

	private List<View> list = new ArrayList<View>();

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// addView requires the view to have no parent; destroyItem removes it before the page can
		// be instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Replaces the pages with a copy of the given views and refreshes the count.
	 */
	public void setListAdapter(List<View> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
