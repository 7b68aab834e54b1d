/*
 * Builds a story screen with a banner carousel on top and a grid of up to nine picture-book items
 * below, both filled from two server requests that run one after the other. Loading starts with
 * TagListTask for the banners; its result posts message 2 to the handler, which builds the
 * carousel and only then starts CategoryAudiosTask for the items, whose success posts message 1 to
 * lay out the grid. Both tasks share the inherited request map and write into the list fields that
 * the view builders read, so the requests are chained rather than run together. A "session" status
 * from either task stores a fresh copy of that task in asyncTask and posts message 3 to log in
 * again.
 */
package com.milarix.easy;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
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

public class StoryFragment extends BaseFragment {
	public final static String KEY = "StoryFragment";
	private LinearLayout layout;
	private LinearLayout guideDots;
	/**
	 * Items parsed from the category request; each success replaces its contents before the grid
	 * is built.
	 */
	private ArrayList<MusicPojo> list;
	/**
	 * Banner entries parsed from the tag request; only the first five become pages.
	 */
	private ArrayList<TipPojo> bannerList;
	private SimpleDraweeView search;
	private AutoScrollViewPager viewPager;
	private RelativeLayout viewPagerLayout;
	private int section = 1;
	private int index = 0;
	/**
	 * Category name sent as categoryName in the item request and shown as the grid header text.
	 */
	private String nameKey = "中英绘本视听集";

	/**
	 * Stores num under KEY in the arguments bundle so the value survives fragment recreation.
	 */
	static StoryFragment newInstance(int num) {
		StoryFragment newFragment = new StoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY, num);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_story);
		initView();
		// Starts the banner request first; the item request is started from the handler once
		// banners are handled.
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
		Uri uri = Uri.parse("res://" + getApplicationContext().getPackageName()
				+ "/" + R.drawable.search);
		search.setImageURI(uri);

	}

	private void setItemView() {
		// Snapshot of the current items, handed to PictureBooksActivity on click, so later changes
		// to list do not alter what a tapped tile sends.
		final ArrayList<MusicPojo> musicList=new ArrayList<MusicPojo>();
		musicList.addAll(list);
		View titleView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.listen_header, null, false);
		LinearLayout headerLayout=(LinearLayout) titleView.findViewById(R.id.layout);
		headerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent.putExtra("title",nameKey);
				intent.setClass(getActivity(), ListenDetailActivity.class);
				getActivity().startActivity(intent);
			}
		});
		TextView titleName=(TextView) titleView.findViewById(R.id.header);
		titleName.setText(nameKey);
		layout.addView(titleView);
		LinearLayout linearLayout=null;
		// Splits the width, less 20 px of margin, into three columns; with width 1080 each tile is
		// 353 px wide, its image area 353x343 and the inner image 351x341.
		int lpWidth=(width-20)/3;
		// at most nine items, laid out in rows of three
		for (int i = 0; i < list.size()&&i<9; i++) {
			// Starts a new row at items 0, 3 and 6.
			if(i==0||i%3==0){
				linearLayout=new LinearLayout(getApplicationContext());
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 5, 10, 0);
				linearLayout.setLayoutParams(params);
			}
			View ListenView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.listen_grid_item, null, false);
			RelativeLayout relativeLayout = (RelativeLayout) ListenView
					.findViewById(R.id.layout);
			RelativeLayout.LayoutParams relativeParams=new RelativeLayout.LayoutParams(lpWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayout.setLayoutParams(relativeParams);
			RelativeLayout imgLayout=(RelativeLayout) ListenView.findViewById(R.id.imgLayout);
			RelativeLayout.LayoutParams imgParams=new RelativeLayout.LayoutParams(lpWidth, lpWidth-10);
			imgLayout.setLayoutParams(imgParams);
			MyImageView myImageView = (MyImageView) ListenView
					.findViewById(R.id.grid_item);
			
			RelativeLayout.LayoutParams myImageParams=new RelativeLayout.LayoutParams(lpWidth-2, lpWidth-12);
			myImageView.setLayoutParams(myImageParams);
			TextView name = (TextView) ListenView.findViewById(R.id.name);
			MusicPojo pojo = list.get(i);
			// Copied to a final local so each click listener keeps the position of its own tile.
			final int index=i;
			Transformation transformation = new RoundedTransformationBuilder()
			.cornerRadiusDp(3).oval(false).build();
			String url = pojo.getCover();
			// Covers that are null, the literal text "null" or empty fall back to the placeholder
			// drawable.
			if (url != null && url != JSONObject.NULL && !url.equals("null")
					&& !url.equals("")) {
				Picasso.with(getApplicationContext()).load(url)
						.placeholder(R.drawable.imgmr).error(R.drawable.imgmr)
						.tag(getApplicationContext())
						.resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size)
						.transform(transformation)
						.into(myImageView);
			} else {
				Picasso.with(getApplicationContext()).load(R.drawable.imgmr)
						.tag(getApplicationContext()).transform(transformation).into(myImageView);
			}
			name.setText(pojo.getTitle());
			relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					intent.putExtra("index",index);
					intent.putExtra("list",musicList);
					intent.setClass(getActivity(), PictureBooksActivity.class);
					getActivity().startActivity(intent);
				}
			});
			linearLayout.addView(ListenView);
			// A row is attached when it holds three tiles or the last item is reached; with seven
			// items this gives rows of 3, 3 and 1.
			if(i==list.size()-1||(i+1)%3==0){
				layout.addView(linearLayout);
			}
		}
	

	}

	/**
	 * Code 0 from the tasks is ignored; code 3 logs in again.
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

				// Banner handling always comes before the item request, so the grid is requested
				// only after the carousel is set up.
				initViewPager();
				new CategoryAudiosTask().execute();
				break;
			case 3:
				startLogin();
				break;
			}
		}
	};

	private void initViewPager() {
		List<View> mImageViews = new ArrayList<View>();
		// With no banners the pager gets no adapter and its container is hidden below.
		if (bannerList.size() > 0) {
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Marks only the dot whose index equals the selected page.
					for (int i = 0; i < guideDots.getChildCount(); i++) {
						if (i == position) {
							guideDots.getChildAt(i).setSelected(true);
						} else {
							guideDots.getChildAt(i).setSelected(false);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			for (int i = 0; i < bannerList.size() && i < 5; i++) {
				ImageView imageView = new ImageView(getApplicationContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// If decoding the banner runs out of memory, a collection is requested and the
				// image view is still added, left empty.
				try {
					setPicassoImg(bannerList.get(i).getCover(),
							imageView, R.drawable.imgmr, 1080, 510);
				} catch (OutOfMemoryError e) {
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
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(lp);
				mImageViews.add(imageView);

			}
			ImageSwitherAdapter imgadapter = new ImageSwitherAdapter();
			imgadapter.setListAdapter(mImageViews);
			viewPager.setAdapter(imgadapter);
			
			guideDots.removeAllViews();
			// A single banner gets no dots.
			if (mImageViews.size() > 1) {
				initDots(mImageViews.size(), guideDots);
			}
			viewPager.startAutoScroll();
			// Pages advance every 3000 ms.
			viewPager.setInterval(3000);
		}
		if (bannerList.size() > 0) {
			viewPagerLayout.setVisibility(View.VISIBLE);
		} else {
			viewPagerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Selects the first dot, so pointsNum must be at least 1; it is only called with two or more.
	 */
	private void initDots(int pointsNum, LinearLayout mDotsLayout) {
		for (int j = 0; j < pointsNum; j++) {
			mDotsLayout.addView(initDot());
		}
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	/**
	 * Inflated with no parent, so the dot's own layout parameters from XML are not applied.
	 */
	private View initDot() {
		return LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_dot, null);
	}

	@Override
	public void onDestroyViewLazy() {
		super.onDestroyViewLazy();

	}

	private class CategoryAudiosTask extends AsyncTask<String, String, Boolean> {
		String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				map.clear();
				map.put("categoryName", nameKey);
				map.put("sort", "weight");
				// Asks the server for at most nine items, matching the nine tiles the grid can
				// show.
				map.put("max", "9");
				map.put("order", "desc");
				json = OkHttpClientFactory.getDefault(getApplicationContext())
						.get("http://203.0.113.10/client/categoryAudios", map);
				Log.e("test", json);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean suc) {
			if (suc) {
				try {
					// Reads the status from the reply; only "success" leads to parsing and
					// building the grid.
					String statu = Tools.JsonResult(json);
					if (statu.equals("success")) {
						MusicJson musicJson = new MusicJson();
						list.clear();
						list = musicJson.setListenJson(json, list);
						handler.sendEmptyMessage(1);
					} else if (statu.equals("session")) {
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
	 * Unlike the item request, every failure here still posts message 2, so the item request runs
	 * even when banners cannot be loaded.
	 */
	private class TagListTask extends AsyncTask<String, String, Boolean> {
		String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				map.clear();
				map.put("tagGroupName","首页banner");
				json = OkHttpClientFactory.getDefault(getApplicationContext())
						.get("http://203.0.113.10/client/tagList", map);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean suc) {
			if (suc) {
				try {
					String statu = Tools.JsonResult(json);
					if (statu.equals("success")) {
						MusicJson musicJson = new MusicJson();
						// Parsed banners are merged into bannerList by the parser, which returns
						// the list to keep.
						bannerList = musicJson.setBannerJson(json, bannerList);
						handler.sendEmptyMessage(2);
					} else if (statu.equals("session")) {
						asyncTask = new TagListTask();
						handler.sendEmptyMessage(3);
					} else {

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

}
