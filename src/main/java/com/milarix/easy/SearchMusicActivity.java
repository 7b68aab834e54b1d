/*
 * Shows search results for the query received as "searchWords" in two tabs, single tracks and
 * albums, each a paging list inside a pull-to-refresh layout. Tapping a tab header slides a
 * half-screen cursor, swaps which list is visible and records the tab in currIndex. AudiosTask and
 * AlbumListTask fetch one page in the background and parse it on the UI thread into musicList or
 * albumList. Each then posts a code to handler, which updates the tab counts, page offsets, lists
 * and refresh spinners. Item taps open the player, picture-book or album detail screen with the
 * tapped data.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 *
 * @category 搜索结果页面：单曲和专辑
 */
public class SearchMusicActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
    @ViewInject(R.id.listenMusic)
    private TextView listenMusic;
    @ViewInject(R.id.listenAlbum)
    private TextView listenAlbum;
    @ViewInject(R.id.cursor)
    private ImageView cursor;
    // 搜索结果-单曲listview
    @ViewInject(R.id.listView)
    private PagingListView listview;
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout mSwipeLayout;
    // 搜索结果-专辑listview
    @ViewInject(R.id.album_listView)
    private PagingListView album_listview;
    @ViewInject(R.id.album_swipe_container)
    private SwipeRefreshLayout album_mSwipeLayout;
    @ViewInject(R.id.titleName)
    private TextView titleName;
    /**
     * Half the screen width, set in initAnimation; the distance the cursor travels between the two
     * tabs.
     */
    private int offset = 0;// 动画图片偏移量
	/**
	 * 0 while the track tab is selected, 1 for the album tab; it decides which list a refresh
	 * reloads.
	 */
	private int currIndex = 0;// 当前页卡编号
    private List<TextView> TextViews;
    // TODO 有更多的数据
	private boolean mHasRequestedMore = true;
	private String searchWords = "";
	private ArrayList<MusicPojo> musicList;
	private ArrayList<MusicPojo> albumList;
    private ListenMusicAdapter listenMusicAdapter;
    private ListenAlbumAdapter listenAlbumAdapter;
    // 每次获得30条数据
	private int max = 30;
	/**
	 * The offset fields are the "offset" sent with the next request, recomputed in handler as page
	 * count times max.
	 */
	private int musicOffsetIndex = 0;
	private int musicPage = 0;
	private int albumOffsetIndex = 0;
	private int albumPage = 0;
	private int musicCount = 0;
	private int albumCount = 0;
	/**
	 * Copied from MusicJson.isNull after each parse; when true, handler ends loading without
	 * passing the list.
	 */
	private boolean musicIsNull = true;
	private boolean albumIsNull = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_detail);
		ViewUtils.inject(this);
		initView();
		initAnimation();
		setSelect();
		
		// Only the album search starts here; the track search runs from the track list's load-more
		// callback or from a refresh.
		AlbumListTask albumListtask = new AlbumListTask();
		albumListtask.execute();
	}
	
	/**
	 * 
	 * @category 初始化view
	 */
	private void initView(){
		searchWords = getIntent().getStringExtra("searchWords");
		
		musicList = new ArrayList<MusicPojo>();
		albumList = new ArrayList<MusicPojo>();
		
		listenMusic.setText("单曲");
    	listenAlbum.setText("专辑");
    	titleName.setText("搜索结果");
    	
		//将要分页显示的View装入数组中
		TextViews = new ArrayList<TextView>();
        TextViews.add(listenMusic);
        TextViews.add(listenAlbum);
        
        listenMusic.setOnClickListener(this);
        listenAlbum.setOnClickListener(this);
		
        // 单曲
        listenMusicAdapter = new ListenMusicAdapter(SearchMusicActivity.this);
        listenAlbumAdapter = new ListenAlbumAdapter(SearchMusicActivity.this);
        listview.setHasMoreItems(true);
        listview.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                new AudiosTask().execute();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Clicks at positions with no loaded item are ignored.
				if(musicList.size() != 0 && arg2 < musicList.size()){
					// The whole loaded track list and the tapped index are passed on, and the
					// item's type text chooses PictureBooksActivity over MusicActivity.
					intent.putExtra("index", arg2);
		    		intent.putExtra("list", musicList);
		    		if(musicList.get(arg2).getType().equals("中英绘本视听集")){
		    			intent.setClass(context, PictureBooksActivity.class);
		    		}else{
		    			intent.setClass(context, MusicActivity.class);
		    		}
		    		context.startActivity(intent);
				}
				
			}
        });
       
        /* 下拉刷新，上拉加载更多 */
        mSwipeLayout.setOnRefreshListener(this);
        
        // 专辑
        listenAlbumAdapter = new ListenAlbumAdapter(SearchMusicActivity.this);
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(albumList.size() != 0 && arg2 < albumList.size()){
					// The tapped album object is sent as the serializable "pojo" extra through the
					// shared mBundle.
					mBundle.putSerializable("pojo", albumList.get(arg2));
					intent.putExtras(mBundle);
		    		intent.setClass(SearchMusicActivity.this, AlbumDetailActivity.class);
		    		startActivity(intent);
				}
				
			}
        });
       
        /* 下拉刷新，上拉加载更多 */
        album_mSwipeLayout.setOnRefreshListener(this);
	}
	
	
	/**
	 * 
	 * @category 初始化动画
	 */
	private void initAnimation() {
		cursor = (ImageView) findViewById(R.id.cursor);
		//获取图片宽度
		BitmapFactory.decodeResource(getResources(), R.drawable.cursor_img).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;//获取分辨率宽度
		// For example, a 1080-pixel-wide screen gives an offset of 540, so the cursor spans
		// exactly one of the two tabs.
		offset = screenW / 2;// 计算偏移量
		
		// The cursor is offset wide and 4 pixels tall, and its image is stretched to fit with
		// FIT_XY.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(offset,4);
		cursor.setLayoutParams(lp);
	    cursor.setScaleType(ImageView.ScaleType.FIT_XY);
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	public void onEventMainThread(SearchMusicActivity event) {
		
    }
	/**
	 * Builds a slide only when the tab changes: going from tab 1 to tab 0 moves the cursor from
	 * x=offset back to 0. Clicking the current tab leaves animation null, so currIndex is still
	 * updated but nothing moves.
	 */
	private void setAnimation(int i) {
		Animation animation = null;
		switch (i) {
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
		default:
			break;
		}
		// Set before onClick calls setSelect, so the tab colors follow the new tab.
		currIndex = i;
		if (animation == null)
			return;
		// Fill-after keeps the cursor drawn at its end position after the animation finishes.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);// 动画持续时间
		cursor.startAnimation(animation);
	}
	
	/**
	 * 
	 * @category 设置选中状态
	 */
	public void setSelect(){
		// Compares each tab index with currIndex, coloring the selected tab pink and the other in
		// the normal content color.
		for (int i = 0; i < TextViews.size(); i++) {
            if(i == currIndex){
                TextViews.get(i).setTextColor(getResources().getColor(R.color.pink));
            }else{
                TextViews.get(i).setTextColor(getResources().getColor(R.color.main_content));
            }
        }
	}

	@Override
	public void onRefresh() {
		// Offline, it sends the matching error code (0 for tracks, 4 for albums) so handler stops
		// that tab's spinner.
		if (!isConnect()) {
			handler.sendEmptyMessage(currIndex == 0 ? 0 : 4);
			return;
		}
		mHasRequestedMore = true;
		// 延时执行下拉刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isConnect()) {
					handler.sendEmptyMessage(currIndex == 0 ? 0 : 4);
				} else {
					if (currIndex == 0) {
						musicOffsetIndex = 0;
						musicPage = 0;
						musicList.clear();
						AudiosTask audiosTask = new AudiosTask();
						audiosTask.execute();
					}else{
						albumOffsetIndex = 0;
						albumPage = 0;
						albumList.clear();
						AlbumListTask albumTask = new AlbumListTask();
						albumTask.execute();
					}
				}
			}
		}, 1000);
	}
	
	/**
	 * Tasks post codes here from onPostExecute. Codes 0 and 4 end loading with no data for tracks
	 * and albums, 1 and 2 apply a parsed page, and 3 goes to startLogin.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 歌曲出错
			case 0:
				listview.onFinishLoading(false, null);
				mSwipeLayout.setRefreshing(false);
				break;
			// 歌曲
			case 1:
				// The count label is written only for the first page, so later pages leave it as
				// it is.
				if(musicPage == 0){
					listenMusic.setText("单曲("+ musicCount +")");
				}
				// The page counter advances before the offset is derived: after the first page
				// musicOffsetIndex is 30, and after the second it is 60.
				musicPage++;
        		musicOffsetIndex = musicPage * max;
        		if (musicList.size() > 0 && !musicIsNull) {
        			if(listview.getAdapter() == null){
        				listview.setAdapter(listenMusicAdapter);
        			}
					// The full accumulated list is passed, not just the new page.
					listview.onFinishLoading(true, musicList);
				} else {
					listview.onFinishLoading(false, null);
				}
				if (mHasRequestedMore) {
					mHasRequestedMore = false;
				}
        		mSwipeLayout.setRefreshing(false);
				break;
				// 专辑
			case 2:
				if(albumPage == 0){
					listenAlbum.setText("专辑("+ albumCount +")");
				}
				albumPage++;
        		albumOffsetIndex = albumPage * max;
        		if (albumList.size() > 0 && !albumIsNull) {
					album_listview.onFinishLoading(true, albumList);
				} else {
					album_listview.onFinishLoading(false, null);
				}
				if (mHasRequestedMore) {
					mHasRequestedMore = false;
				}
        		album_mSwipeLayout.setRefreshing(false);
				break;
            // session过期
			case 3:
				startLogin();
				break;
			// 专辑出错
			case 4:
				album_listview.onFinishLoading(false, null);
				album_mSwipeLayout.setRefreshing(false);
				break;
			}
		};
	};

	@OnClick({ R.id.close, R.id.listenMusic,R.id.listenAlbum,R.id.select})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		case R.id.btn:
			finish();
			break;
		case R.id.select:
			intent.setClass(this, SearchMainActivity.class);
			this.startActivity(intent);
			break;
		case R.id.close:
			finish();
			break;
		default:
			break;
		}

	}
	
	private class AudiosTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Filled by doInBackground and read by onPostExecute.
		 */
		String json = "";
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// map is shared with AlbumListTask and is rebuilt for each request with the query,
				// weight sort, descending order, the track offset and the page size.
				map.clear();
				map.put("searchWords", searchWords);
				map.put("sort", "weight");
				map.put("offset", musicOffsetIndex + "");
				map.put("max", max + "");
				map.put("order", "desc");

				// 异步请求后台数据
				json = OkHttpClientFactory.getDefault(SearchMusicActivity.this).get("http://203.0.113.10/client/searchAudios", map);
				// true only means the request returned without throwing; onPostExecute checks the
				// response status.
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					// JsonResult's text picks the branch. "success" parses the page, and "session"
					// keeps a fresh task in asyncTask and goes to login. Anything else reports a
					// track error.
					String jsonResult = JsonResult(json);
					if (jsonResult.equals("success")) {
						MusicJson musicJson = new MusicJson();
						// The parser receives the existing list, and its return value replaces the
						// field.
						musicList = musicJson.setSearchMusicJson(json, musicList);
						// Both counts are refreshed from the track response, so the album count
						// can change here too.
						musicCount = musicJson.getCount();
						albumCount = musicJson.getAlbumCount();
						musicIsNull = musicJson.isNull();
						handler.sendEmptyMessage(1);
					} else if (jsonResult.equals("session")) {
						asyncTask = new AudiosTask();
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// A parse failure is reported the same way as a failed request.
					handler.sendEmptyMessage(0);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		}
    
	}
	
	private class AlbumListTask extends AsyncTask<String, String, Boolean> {
		String json = "";
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				map.clear();
				map.put("searchWords", searchWords);
				map.put("sort", "weight");
				map.put("offset", "" + albumOffsetIndex);
				map.put("max", "" + max);
				map.put("order", "desc");

				// 异步请求后台数据
				json = OkHttpClientFactory.getDefault(SearchMusicActivity.this).get("http://203.0.113.10/client/searchAlbum", map);
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					String jsonResult = JsonResult(json);
					if (jsonResult.equals("success")) {
						MusicJson musicJson = new MusicJson();
						albumList = musicJson.setSearchAlbumJson(json, albumList);
						musicCount = musicJson.getCount();
						albumCount = musicJson.getAlbumCount();
						albumIsNull = musicJson.isNull();
						handler.sendEmptyMessage(2);
					} else if (jsonResult.equals("session")) {
						asyncTask = new AlbumListTask();
						handler.sendEmptyMessage(3);
					} else {
						// Any other status text is kept in errMsg before the album error code is
						// sent.
						errMsg = jsonResult;
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}
}
