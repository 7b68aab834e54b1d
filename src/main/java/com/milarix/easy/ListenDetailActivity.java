/*
 * Shows one category's content in two tabs, single tracks and albums, each a paged list with
 * pull-to-refresh. Clicking a tab label swaps which list and swipe layout are visible, slides a
 * cursor bar under the selected label and recolours the labels. Two background tasks fetch pages
 * from the server using the per-tab offset and page size. On the UI thread they parse the reply
 * into the shared lists and counts, then post a numbered message to the handler. The handler
 * updates the tab labels, the page counters and the list footers. onCreate must inject views
 * before initView touches any field, and only the album tab is fetched on start.
 */
package com.milarix.easy;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.adapter.ListenAlbumAdapter;
import com.milarix.easy.adapter.ListenMusicAdapter;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.MusicJson;
import com.milarix.easy.utils.PagingListView;

import java.util.ArrayList;
import java.util.List;

public class ListenDetailActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.swipe_container)
	private SwipeRefreshLayout mSwipeLayout;
	@ViewInject(R.id.listView)
	private PagingListView listview;

	@ViewInject(R.id.titleName)
	private TextView titleName;

	@ViewInject(R.id.listenMusic)
	private TextView listenMusic;
	@ViewInject(R.id.listenAlbum)
	private TextView listenAlbum;
	@ViewInject(R.id.cursor)
	// 图片
	private SimpleDraweeView cursor;
	/**
	 * Label views indexed the same way as currIndex: 0 is the music tab, 1 the album tab;
	 * setSelect relies on this order.
	 */
	private List<TextView> TextViews;
	private int offset = 0; // 偏移量（滑动距离）
	private int currIndex = 0; // 当前的页码
	private boolean mHasRequestedMore = true; // 是否在请求
	/**
	 * Page size sent as the "max" parameter and used to turn a page number into an offset.
	 */
	private int max = 30; // 每页请求的条数
	/**
	 * Music offset is always musicPage * max; both are reset to 0 on refresh, and each successful
	 * load advances them.
	 */
	private int musicOffsetIndex = 0;
	private int musicPage = 0;
	private int albumOffsetIndex = 0;
	private int albumPage = 0;

	/**
	 * Totals reported by the parser, shown in the tab labels as "单曲(n)" and "专辑(n)".
	 */
	private int musicCount = 0;
	private int albumCount = 0;

	/**
	 * Set from the parser after each load; while true, the handler treats the reply as holding no
	 * items and finishes loading without data.
	 */
	private boolean isNull = true;
	private boolean albumisNull = true;

	private ArrayList<MusicPojo> musicList;
	private ArrayList<MusicPojo> albumList;

	private ListenMusicAdapter listenMusicAdapter;
	private ListenAlbumAdapter listenAlbumAdapter;

	@ViewInject(R.id.album_listView)
	private PagingListView album_listview;

	@ViewInject(R.id.album_swipe_container)
	private SwipeRefreshLayout album_mSwipeLayout;

	/**
	 * Filled from the "title" intent extra and sent as the categoryName query parameter by both
	 * tasks.
	 */
	private String categoryName = "";
	/**
	 * Message codes: 0 music failure, 1 music success, 2 album success, 3 session reply (start
	 * login), 4 album failure; each ends that tab's spinner or footer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				listview.onFinishLoading(false, null);
				mSwipeLayout.setRefreshing(false);
				break;
			case 1:
				listenMusic.setText("单曲(" + musicCount + ")");
				if (musicList.size() > 0 && !isNull) {
					musicPage++;
					// Advances the offset for the next request; with max 30, the first success
					// gives page 1 and offset 30, the second gives offset 60.
					musicOffsetIndex = musicPage * max;
					// Re-attaches the adapter if the list has none, before handing it the loaded
					// items.
					if (listview.getAdapter() == null) {
						listview.setAdapter(listenMusicAdapter);
					}
					listview.onFinishLoading(true, musicList);
				} else {
					listview.onFinishLoading(false, null);
				}
				if (mHasRequestedMore) {
					mHasRequestedMore = false;
				}
				mSwipeLayout.setRefreshing(false);
				break;
			case 2:
				listenAlbum.setText("专辑(" + albumCount + ")");
				if (albumList.size() > 0 && !albumisNull) {
					albumPage++;
					albumOffsetIndex = albumPage * max;
					Log.e("test", "ablum");
					album_listview.onFinishLoading(true, albumList);
				} else {
					album_listview.onFinishLoading(false, null);
				}

				if (mHasRequestedMore) {
					mHasRequestedMore = false;
				}
				album_mSwipeLayout.setRefreshing(false);
				break;
			case 3:
				startLogin();
				break;
			// 专辑出错
			case 4:
				album_listview.onFinishLoading(false, null);
				album_mSwipeLayout.setRefreshing(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_detail);
		ViewUtils.inject(ListenDetailActivity.this);
		initView();
		initAnimation();
		setSelect();
		// Only the album list is requested here; music requests come from its paging listener and
		// from refresh.
		new AlbumListTask().execute();
	}

	private void initView() {
		musicList = new ArrayList<MusicPojo>();
		albumList = new ArrayList<MusicPojo>();
		listenMusic.setText("单曲");
		listenAlbum.setText("专辑");

		categoryName = getIntent().getStringExtra("title");
		titleName.setText(categoryName);

		TextViews = new ArrayList<TextView>();
		TextViews.add(listenMusic);
		TextViews.add(listenAlbum);

		listenMusic.setOnClickListener(this);
		listenAlbum.setOnClickListener(this);

		// Both lists start with hasMoreItems true, so their paging listeners can ask for pages;
		// each listener starts a new task that reads the current offset.
		listenMusicAdapter = new ListenMusicAdapter(this);
		listview.setAdapter(listenMusicAdapter);
		listview.setHasMoreItems(true);
		listview.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				new CategoryAudiosTask().execute();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against taps on positions beyond the loaded data, such as a footer row.
				// It then passes the tapped index and the whole list.
				if (musicList.size() != 0 && position < musicList.size()) {
					intent.putExtra("index", position);
					intent.putExtra("list", musicList);
					// Items of that type open the picture-book screen; all other items open the
					// music player.
					if (musicList.get(position).getType().equals("中英绘本视听集")) {
						intent.setClass(context, PictureBooksActivity.class);
					} else {
						intent.setClass(context, MusicActivity.class);
					}
					context.startActivity(intent);
				}
			}
		});

		mSwipeLayout.setOnRefreshListener(this);

		listenAlbumAdapter = new ListenAlbumAdapter(this);
		album_listview.setAdapter(listenAlbumAdapter);
		album_listview.setHasMoreItems(true);
		album_listview.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				new AlbumListTask().execute();
			}
		});

		album_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (albumList.size() != 0 && position < albumList.size()) {
					// The tapped album is passed as a serializable extra through the shared
					// bundle.
					mBundle.putSerializable("pojo", albumList.get(position));
					intent.putExtras(mBundle);
					intent.setClass(ListenDetailActivity.this, AlbumDetailActivity.class);
					startActivity(intent);
				}
			}
		});

		album_mSwipeLayout.setOnRefreshListener(this);
	}

	private void initAnimation() {
		BitmapFactory.decodeResource(getResources(), R.drawable.cursor_img).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		ListenDetailActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On a 1080-pixel-wide screen, offset is 540: half the width, one tab's width, and the
		// distance the cursor slides.
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = screenW / 2;// 计算偏移量
		// The cursor bar is one tab wide and 4 pixels high, stretched by FIT_XY.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(offset, 4); // 设置图片尺寸
		cursor.setLayoutParams(lp);
		cursor.setScaleType(ImageView.ScaleType.FIT_XY);
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		cursor.setImageMatrix(matrix);
	}

	public void onEventMainThread(ListenDetailActivity event) {

	}

	/**
	 * 设置切换图片动画
	 * 
	 * @param index
	 */
	private void setAnimation(int index) {
		Animation animation = null;
		// An animation is built only when moving between different tabs. Tapping the current tab
		// leaves it null, so the cursor does not move, though currIndex is still updated.
		switch (index) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(offset, 0, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset, 0, 0);
			}
			break;
		}
		currIndex = index;
		if (animation != null) {
			// Without fillAfter the cursor would jump back to its start once the 300 ms slide
			// ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/** 选中状态 */
	public void setSelect() {
		for (int i = 0; i < TextViews.size(); i++) {
			if (i == currIndex) {
				TextViews.get(i).setTextColor(getResources().getColor(R.color.pink));
			} else {
				TextViews.get(i).setTextColor(getResources().getColor(R.color.main_content));
			}
		}
	}

	@Override
	public void onRefresh() {
		// Connectivity is checked now and again after the 1-second delay; if either check fails,
		// the failure code for the visible tab (0 or 4) is sent to stop the spinner.
		if (isConnect()) {
			mHasRequestedMore = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					if (isConnect()) {
						// Refresh resets only the visible tab: its page, offset and list go back
						// to empty, then page 0 is fetched again.
						if (currIndex == 0) {
							musicOffsetIndex = 0;
							musicPage = 0;
							musicList.clear();
							new CategoryAudiosTask().execute();
						} else {
							albumOffsetIndex = 0;
							albumPage = 0;
							albumList.clear();
							new AlbumListTask().execute();
						}
					} else {
						handler.sendEmptyMessage(currIndex == 0 ? 0 : 4);
					}
				}
			}, 1000);

		} else {
			handler.sendEmptyMessage(currIndex == 0 ? 0 : 4);
		}
	}

	@Override
	@OnClick({ R.id.close, R.id.listenMusic, R.id.listenAlbum, R.id.select })
	public void onClick(View v) {
		// Switching tabs hides the other tab's list and swipe layout, so only one refresh listener
		// is reachable at a time.
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.listenMusic:
			setAnimation(0);
			setSelect();
			album_listview.setVisibility(View.GONE);
			album_mSwipeLayout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			mSwipeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.listenAlbum:
			setAnimation(1);
			setSelect();
			album_listview.setVisibility(View.VISIBLE);
			album_mSwipeLayout.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			mSwipeLayout.setVisibility(View.GONE);
			break;
		case R.id.select:
			intent.setClass(this, SearchMainActivity.class);
			startActivity(intent);
			break;
		}
	}

	private class AlbumListTask extends AsyncTask<String, String, Boolean> {
		String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception during the request yields false, and onPostExecute turns that into
			// message 4.
			Boolean b;
			try {
				map.clear();
				map.put("categoryName", categoryName);
				map.put("sort", "weight");
				map.put("offset", "" + albumOffsetIndex);
				map.put("max", "" + max);
				map.put("order", "desc");
				OkHttpClientFactory okFactory = OkHttpClientFactory.getDefault(ListenDetailActivity.this);
				json = okFactory.get("http://203.0.113.10/client/albumList", map);
				b = true;
			} catch (Exception e) {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					// JsonResult gives "success", "session", or other text; other text is kept in
					// errMsg and reported as an album failure.
					String jsonResult = JsonResult(json);
					if (jsonResult.equals("success")) {
						MusicJson musicJson = new MusicJson();
						// The field is replaced by the list the parser returns, with the old list
						// as input; count and empty flag come from the same parser.
						albumList = musicJson.setAlbumJson(json, albumList);
						albumCount = musicJson.getCount();
						albumisNull = musicJson.isNull();
						handler.sendEmptyMessage(2);
					} else {
						if (jsonResult.equals("session")) {
							// On a session reply, a fresh task of the same kind is stored in
							// asyncTask before the handler starts login.
							asyncTask = new AlbumListTask();
							handler.sendEmptyMessage(3);
						} else {
							errMsg = jsonResult;
							handler.sendEmptyMessage(4);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	private class CategoryAudiosTask extends AsyncTask<String, String, Boolean> {
		String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				map.clear();

				map.put("categoryName", categoryName);
				map.put("sort", "weight");
				// Uses the music offset, so after a refresh it requests from 0, and otherwise from
				// the next page.
				map.put("offset", "" + musicOffsetIndex);
				map.put("max", "" + max);
				map.put("order", "desc");
				OkHttpClientFactory okFactory = OkHttpClientFactory.getDefault(ListenDetailActivity.this);
				json = okFactory.get("http://203.0.113.10/client/categoryAudios", map);
				Log.e("test",json);
				b = true;
			} catch (Exception e) {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					String jsonResult = JsonResult(json);
					if (jsonResult.equals("success")) {
						MusicJson musicJson = new MusicJson();
						// Parses the track reply into musicList in the same way as the album task,
						// then signals message 1. Every failure path in this task uses message 0.
						musicList = musicJson.setListenJson(json, musicList);
						musicCount = musicJson.getCount();
						isNull = musicJson.isNull();
						handler.sendEmptyMessage(1);
					} else {
						if (jsonResult.equals("session")) {
							asyncTask = new CategoryAudiosTask();
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

}
