/*
 * Holds the loaded rows of a paging list. Subclasses render from items, and every change is
 * followed by notifyDataSetChanged.
 */
package com.milarix.easy.utils;

import com.milarix.easy.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************************************
 ** 分页列表的适配器：数据放在 items 里，由 PagingListView 填充
 *************************************************************************************************/
public abstract class PagingBaseAdapter<T> extends BaseAdapter {

	/** 已加载的数据 **/
	protected List<T> items = new ArrayList<T>();

	/** 追加数据 **/
	public void addMoreItems(List<T> newItems) {
		// Appends at the end without filtering duplicates, and a null list throws from addAll.
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	/** 清空数据 **/
	public void removeAllItems() {
		items.clear();
		notifyDataSetChanged();
	}
}
