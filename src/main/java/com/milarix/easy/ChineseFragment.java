/*
 * Builds a listening page in two network stages: it first fetches banner tags and shows up to five
 * as an auto-scrolling pager with indicator dots, then fetches up to nine audio items of the
 * category named by nameKey and lays them out as a titled grid of three per row. Each AsyncTask
 * reports back only by sending a message code to handler, and the handler chains the next step, so
 * the audio request starts only after the banner stage has finished, whether it succeeded or not.
 * A session result from either request leads to startLogin. Taps on the header, a grid cell or a
 * banner launch other activities through the inherited intent field.
 */
package com.milarix.easy;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.milarix.easy.adapter.ImageSwitherAdapter;
import com.milarix.easy.base.BaseFragment;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.domain.TipPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.MusicJson;
import com.milarix.easy.utils.AutoScrollViewPager;
import com.milarix.easy.utils.MyImageView;
import com.milarix.easy.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChineseFragment extends BaseFragment {

	/**
	 * Key under which newInstance stores its int argument in the fragment's arguments bundle.
	 */
	public static final String KEY = "ChineseFragment";

	private int section = 1;
	private int index = 0;
	/**
	 * Category name sent as categoryName in the audio request, also shown as the grid header and
	 * passed as the title extra to the detail screen.
	 */
	private String nameKey = "国学启蒙苗苗班";

	private SimpleDraweeView search;
	private AutoScrollViewPager viewPager;
	private LinearLayout guideDots, layout;
	private RelativeLayout viewPagerLayout;

	/**
	 * Audio items parsed by CategoryAudiosTask; replaced on each successful response and read by
	 * setItemView.
	 */
	private ArrayList<MusicPojo> list;
	/**
	 * Banner entries parsed by TagListTask; initViewPager shows at most the first five.
	 */
	private ArrayList<TipPojo> bannerList;

	static ChineseFragment newInstance(int value) {
		ChineseFragment newFragment = new ChineseFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY, value);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	/**
	 * Lays out the view and binds the widgets before starting the banner request, because the
	 * handler callbacks it triggers write into those widgets.
	 */
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_story);

		initView();
		new TagListTask().execute();
	}

	private void initView() {
		list = new ArrayList<MusicPojo>();
		bannerList = new ArrayList<TipPojo>();

		intent = new Intent();

		search = (SimpleDraweeView) findViewById(R.id.search);
		viewPager = (AutoScrollViewPager) findViewById(R.id.viewPager);
		viewPagerLayout = (RelativeLayout) findViewById(R.id.viewPagerLayout);
		guideDots = (LinearLayout) findViewById(R.id.guideDots);
		layout = (LinearLayout) findViewById(R.id.layout);

		search.setImageURI(Uri.parse("res://"
				+ getApplicationContext().getPackageName() + "/" + R.drawable.search));
	}

	/**
	 * Appends a header row and then the audio grid to layout; it adds views without removing
	 * earlier ones, so each call adds another block.
	 */
	private void setItemView() {
		// Snapshot of list handed to MusicActivity as the list extra, so each cell passes the
		// whole list plus its own index.
		final ArrayList<MusicPojo> musicList = new ArrayList<MusicPojo>();
		musicList.addAll(list);

		View titleView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.listen_header, null, false);
		LinearLayout headerLayout = (LinearLayout) titleView
				.findViewById(R.id.layout);
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.putExtra("title", nameKey);
				intent.setClass(getActivity(), ListenDetailActivity.class);
				getActivity().startActivity(intent);
			}
		});
		TextView titleName = (TextView) titleView.findViewById(R.id.header);
		titleName.setText(nameKey);
		layout.addView(titleView);

		// Cell width is the screen width less 20 px for the row's 10 px side margins, split in
		// three with integer division; e.g. width 1080 gives (1080-20)/3 = 353, so the image box
		// is 353x343 and the image itself 351x341.
		int lpWidth = (width - 20) / 3;
		LinearLayout linearLayout = null;
		for (int i = 0; i < list.size(); i++) {
			// At most nine cells, matching the max of 9 sent by CategoryAudiosTask.
			if (i >= 9) {
				break;
			}

			// A new horizontal row starts at items 0, 3 and 6.
			if (i == 0 || i % 3 == 0) {
				linearLayout = new LinearLayout(getApplicationContext());
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 5, 10, 0);
				linearLayout.setLayoutParams(params);
			}

			View ListenView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.listen_grid_item, null, false);
			RelativeLayout relativeLayout = (RelativeLayout) ListenView
					.findViewById(R.id.layout);
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					lpWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayout.setLayoutParams(relativeParams);

			RelativeLayout imgLayout = (RelativeLayout) ListenView
					.findViewById(R.id.imgLayout);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					lpWidth, lpWidth - 10);
			imgLayout.setLayoutParams(imgParams);

			MyImageView myImageView = (MyImageView) ListenView
					.findViewById(R.id.grid_item);
			RelativeLayout.LayoutParams myImageParams = new RelativeLayout.LayoutParams(
					lpWidth - 2, lpWidth - 12);
			myImageView.setLayoutParams(myImageParams);

			// Copied to a final local so the click listener opens MusicActivity at this cell's
			// position.
			final int index = i;
			final TextView name = (TextView) ListenView.findViewById(R.id.name);
			final MusicPojo pojo = list.get(i);

			Transformation transformation = new RoundedTransformationBuilder()
					.cornerRadiusDp(3).oval(false).build();
			String url = pojo.getCover();

			// Missing covers, whether null, the text null or empty, load the local default
			// drawable directly instead of a URL.
			if (url == null || url == JSONObject.NULL
					|| url.equals("null") || url.equals("")) {
				Picasso.with(getApplicationContext())
						.load(R.drawable.imgmr)
						.tag(getApplicationContext())
						.transform(transformation).into(myImageView);
			} else {
				Picasso.with(getApplicationContext())
						.load(url)
						.placeholder(R.drawable.imgmr)
						.error(R.drawable.imgmr)
						.tag(getApplicationContext())
						.resizeDimen(R.dimen.list_detail_image_size,
								R.dimen.list_detail_image_size)
						.transform(transformation).into(myImageView);
			}

			name.setText(pojo.getTitle());
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.putExtra("index", index);
					intent.putExtra("list", musicList);
					intent.setClass(getActivity(), MusicActivity.class);
					getActivity().startActivity(intent);
				}
			});

			linearLayout.addView(ListenView);

			// 行满或最后一项时添加该行
			if (i == musicList.size() - 1 || (i + 1) % 3 == 0) {
				// Example with seven items: rows are added after i = 2, 5 and 6; with more than
				// nine, the loop stops after i = 8, which closes the third row.
				layout.addView(linearLayout);
			}
		}
	}

	/** 初始化ViewPager **/
	private void initViewPager() {
		List<View> mImageViews = new ArrayList<View>();

		// Listener, adapter and auto-scroll are set up only when there is at least one banner;
		// otherwise the whole pager area is hidden below.
		if (bannerList.size() > 0) {
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int arg0) {
							// Marks only the dot of the selected page; when a single banner
							// produced no dots, the loop does nothing.
							for (int i = 0; i < guideDots.getChildCount(); i++) {
								if (i == arg0) {
									guideDots.getChildAt(i).setSelected(true);
								} else {
									guideDots.getChildAt(i).setSelected(false);
								}
							}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
												   int arg2) {

						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});

			for (int i = 0; i < bannerList.size(); i++) {
				// At most five banners are shown.
				if (i >= 5) {
					break;
				}

				ImageView imageView = new ImageView(getApplicationContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				try {
					setPicassoImg(bannerList.get(i).getCover(),
							imageView, R.drawable.imgmr, 1080, 510);
				} catch (java.lang.OutOfMemoryError e) {
					// An OutOfMemoryError while loading is caught and a garbage collection
					// requested; the banner view is still added to the pager.
					System.gc();
				}

				final TipPojo pojo = bannerList.get(i);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent.putExtra("cover", pojo.getCover());
						intent.setClass(getActivity(), ProficientActivity.class);
						getActivity().startActivity(intent);
					}
				});

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(lp);
				mImageViews.add(imageView);
			}

			ImageSwitherAdapter imgadapter = new ImageSwitherAdapter();
			imgadapter.setListAdapter(mImageViews);
			viewPager.setAdapter(imgadapter);

			// Dots are cleared before being rebuilt and are created only for two or more pages,
			// since a single page needs no indicator.
			guideDots.removeAllViews();
			if (mImageViews.size() > 1) {
				initDots(mImageViews.size(), guideDots);
			}

			// 开始轮播
			viewPager.startAutoScroll();
			// 设置滚动时间间隔3000
			viewPager.setInterval(3000L);
		}

		if (bannerList.size() > 0) {
			viewPagerLayout.setVisibility(View.VISIBLE);
		} else {
			viewPagerLayout.setVisibility(View.GONE);
		}
	}

	/** 初始化小圆点 **/
	private void initDots(int count, LinearLayout mDotsLayout) {
		// Adds count dots and preselects the first to match page 0; count must be at least one, or
		// getChildAt(0) returns null.
		for (int j = 0; j < count; j++) {
			mDotsLayout.addView(initDot());
		}
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	private View initDot() {
		return LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_dot, null);
	}

	@Override
	public void onDestroyViewLazy() {
		super.onDestroyViewLazy();
	}

	/**
	 * Fetches the banner tag group on a worker thread and, back on the main thread, turns the
	 * outcome into handler message 2 (show banners and continue) or 3 (login).
	 */
	private class TagListTask extends AsyncTask<String, String, Boolean> {

		String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = true;

			try {
				// map is the shared request map from the base class; clearing it removes the
				// previous request's parameters. CategoryAudiosTask reuses it only after this task
				// has posted its result, so the two never fill it at once.
				map.clear();
				map.put("tagGroupName", "首页banner");
				json = OkHttpClientFactory.getDefault(getApplicationContext())
						.get("http://203.0.113.10/client/tagList", map);
			} catch (Exception e) {
				// Any request failure is reported as false, leaving json empty.
				b = false;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					String jsonResult = Tools.JsonResult(json);

					if (jsonResult.equals("success")) {
						MusicJson musicJson = new MusicJson();
						bannerList = musicJson.setBannerJson(json, bannerList);
						handler.sendEmptyMessage(2);

					} else if (jsonResult.equals("session")) {
						// Stores a fresh task in the inherited asyncTask field before message 3
						// starts the login flow.
						asyncTask = new TagListTask();
						handler.sendEmptyMessage(3);
					} else {
						// Any other status still sends 2, so the audio grid loads even when
						// banners fail; bannerList then stays as it was and the pager is hidden if
						// it is empty.
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}

			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Fetches up to nine audios of the nameKey category sorted by weight, descending; success
	 * sends 1 to build the grid, session sends 3, and every other outcome sends 0, for which
	 * handler has no case, so no grid is built.
	 */
	private class CategoryAudiosTask extends AsyncTask<String, String, Boolean> {

		String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = true;

			try {
				map.clear();
				map.put("categoryName", nameKey);
				map.put("sort", "weight");
				map.put("max", "9");
				map.put("order", "desc");
				json = OkHttpClientFactory.getDefault(getApplicationContext())
						.get("http://203.0.113.10/client/categoryAudios", map);
			} catch (Exception e) {
				b = false;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					String jsonResult = Tools.JsonResult(json);

					if (jsonResult.equals("success")) {
						MusicJson musicJson = new MusicJson();
						// list is cleared and then replaced by whatever setListenJson returns.
						list.clear();
						list = musicJson.setListenJson(json, list);
						handler.sendEmptyMessage(1);

					} else if (jsonResult.equals("session")) {
						asyncTask = new CategoryAudiosTask();
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}

			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Dispatches task results on the thread that created the fragment: 1 builds the grid, 2 shows
	 * banners and then starts the audio request, 3 starts login.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					setItemView();
					break;
				case 2:
					initViewPager();
					new CategoryAudiosTask().execute();
					break;
				case 3:
					startLogin();
					break;
			}
		}
	};
}
