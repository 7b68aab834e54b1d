/*
 * Requests pages through a single scroll listener. When paging is enabled and no request is open,
 * reaching the end of the rows, or having no rows at all, opens a request and calls
 * onLoadMoreItems. The caller answers with onFinishLoading, which closes the request, shows or
 * removes the loading footer and replaces the adapter's rows with the full list it is given.
 */
package com.milarix.easy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

/***************************************************************************************************
 ** 分页列表：最后一行露出来（或列表为空、还没有适配器）时通过 Pagingable 要下一页，
 ** onFinishLoading 收到到目前为止加载的全部数据
 *************************************************************************************************/
public class PagingListView extends ListView {

	/** 加载更多的回调 **/
	public interface Pagingable {
		void onLoadMoreItems();
	}

	/** 正在加载 **/
	private boolean isLoading;
	/** 还有更多 **/
	private boolean hasMoreItems;
	private Pagingable pagingableListener;
	/** 底部的加载中 **/
	private View loadingView;
	private boolean loadingViewAdded;

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		isLoading = false;
		hasMoreItems = false;
		loadingView = createLoadingView();
		// Installed through super; a later setOnScrollListener call replaces it, and paging then
		// stops triggering.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isLoading || !hasMoreItems || pagingableListener == null) {
					return;
				}
				ListAdapter adapter = getPagingAdapter();
				// 没有适配器、没有数据，或者最后一行已经露出来
				if (adapter == null || adapter.getCount() == 0
						|| firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Stays true until onFinishLoading, so the listener must call it even when a
					// load fails, or no further page is ever requested.
					isLoading = true;
					pagingableListener.onLoadMoreItems();
				}
			}
		});
	}

	/** 底部加载中：居中的小进度条 **/
	private View createLoadingView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		layout.setPadding(0, padding, 0, padding);
		ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);
		return layout;
	}

	/** 去掉底部包装后的适配器 **/
	private ListAdapter getPagingAdapter() {
		ListAdapter adapter = getAdapter();
		// Adding a footer makes ListView wrap the adapter in a HeaderViewListAdapter, and
		// unwrapping gives the PagingBaseAdapter and a count without the footer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
		if (hasMoreItems) {
			if (!loadingViewAdded) {
				// Added as not selectable, and loadingViewAdded keeps it from being added twice.
				addFooterView(loadingView, null, false);
				loadingViewAdded = true;
			}
		} else if (loadingViewAdded) {
			removeFooterView(loadingView);
			loadingViewAdded = false;
		}
	}

	/**
	 * 一页加载完
	 * @param hasMoreItems 还有没有下一页
	 * @param items 到目前为止加载的全部数据（不是只有这一页），为null时不改列表
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onFinishLoading(boolean hasMoreItems, List<? extends Object> items) {
		setHasMoreItems(hasMoreItems);
		isLoading = false;
		// A null or empty list leaves the rows as they are, so an empty result never clears the
		// list.
		if (items != null && items.size() > 0) {
			ListAdapter adapter = getPagingAdapter();
			if (adapter instanceof PagingBaseAdapter) {
				// 收到的是全部数据：先清空再放入，不会重复
				PagingBaseAdapter pagingAdapter = (PagingBaseAdapter) adapter;
				pagingAdapter.removeAllItems();
				pagingAdapter.addMoreItems(items);
			}
		}
	}
}
