/*
 * Defers building a fragment's content until it is visible. onCreateView returns an empty
 * FrameLayout and builds the content right away only if the fragment is already visible; otherwise
 * setUserVisibleHint builds it when a ViewPager shows the page. The isInit flag makes sure content
 * is built once per view lifetime, and onDestroyView resets it so the next onCreateView builds it
 * again. Subclasses put their content in through setContentView and find views inside it with
 * findViewById.
 */
package com.milarix.easy.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * 懒加载的 Fragment：页面可见时 (或不在 ViewPager 里直接创建时) 才调用 onCreateViewLazy 建立内容，
 * 视图销毁时调用 onDestroyViewLazy。
 */
public class BaseFragment extends Fragment {
	protected Intent intent = new Intent();
	/** 请求参数 */
	protected HashMap<String, String> map = new HashMap<String, String>();
	/** 登录过期时保存的任务 */
	protected AsyncTask<String, String, Boolean> asyncTask;
	/** 屏幕宽度 */
	protected int width;

	private LayoutInflater inflater;
	/** onCreateView 返回的外层，内容加在里面 */
	private FrameLayout layout;
	private View contentView;
	private Bundle savedInstanceState;
	/** 内容是否已建立 */
	private boolean isInit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.savedInstanceState = savedInstanceState;
		layout = new FrameLayout(inflater.getContext());
		// The visible hint defaults to true, so a fragment that is not inside a ViewPager builds
		// at once; a pager page that starts hidden waits for setUserVisibleHint.
		if (getUserVisibleHint()) {
			onCreateViewLazy(savedInstanceState);
		}
		return layout;
	}

	/** ViewPager 切到本页时建立内容 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This hint can arrive before onCreateView, while layout is still null; in that case the
		// build is left to onCreateView. The isInit check keeps repeated visible hints from
		// building twice.
		if (isVisibleToUser && !isInit && layout != null) {
			onCreateViewLazy(savedInstanceState);
		}
	}

	/**
	 * 建立内容 (子类先调 super，再 setContentView)
	 */
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		isInit = true;
		width = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 视图销毁 (子类调 super)：去掉内容
	 */
	protected void onDestroyViewLazy() {
		// Emptying the container drops the old content, so the next onCreateViewLazy starts from
		// an empty frame.
		layout.removeAllViews();
		contentView = null;
	}

	@Override
	public void onDestroyView() {
		if (isInit) {
			onDestroyViewLazy();
		}
		// Clearing these means a later hint with no view does nothing, and the next onCreateView
		// builds again.
		isInit = false;
		layout = null;
		super.onDestroyView();
	}

	/**
	 * Valid only between onCreateView and onDestroyView, while layout exists. Passing false to
	 * inflate uses the container only for layout params, and the view is then added by hand.
	 */
	public void setContentView(int layoutResID) {
		layout.removeAllViews();
		contentView = inflater.inflate(layoutResID, layout, false);
		layout.addView(contentView);
	}

	public View findViewById(int id) {
		// Looks only inside the content set by setContentView; contentView is null until then.
		return contentView.findViewById(id);
	}

	/**
	 * 登录过期：所在的 BaseActivity 重新登录，成功后再执行 asyncTask
	 */
	public void startLogin() {
		// The host activity must be a BaseActivity; the cast fails for any other activity.
		BaseActivity activity = (BaseActivity) getActivity();
		activity.asyncTask = asyncTask;
		activity.startLogin();
	}

	public Context getApplicationContext() {
		// Requires the fragment to be attached, because getActivity() is null otherwise.
		return getActivity().getApplicationContext();
	}

	/**
	 * 按给定大小裁剪加载，地址为空时显示 drawable
	 */
	public void setPicassoImg(String imgURL, ImageView img, int drawable, int w, int h) {
		if (imgURL == null || imgURL.equals("")) {
			// With no address, only the placeholder drawable is loaded, and no resize or crop is
			// applied.
			Picasso.with(getApplicationContext()).load(drawable).tag(getApplicationContext()).into(img);
		} else {
			// Every request is tagged with the application context so Picasso can pause or cancel
			// them as one group.
			Picasso.with(getApplicationContext()).load(imgURL).placeholder(drawable).error(drawable)
					.resize(w, h).centerCrop().tag(getApplicationContext()).into(img);
		}
	}
}
