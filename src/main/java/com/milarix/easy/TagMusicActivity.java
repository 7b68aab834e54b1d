/*
 * Lists the tracks for one tag or for one age range and loads them page by page from the server. A
 * flag from the launching intent picks the request: a tag query sends the title, and an age query
 * sends a day range chosen by an "index" extra. Scrolling to the end or a swipe refresh starts one
 * of two AsyncTasks, which share the musicList, offset and page fields with the main thread. Each
 * task parses its reply into musicList and posts message 0 (failure), 1 (success) or 3 (login
 * needed) to the handler. The handler then updates the list, advances the offset and shows or
 * hides the empty prompt.
 */
package com.milarix.easy;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.adapter.ListenMusicAdapter;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.MusicJson;
import com.milarix.easy.utils.PagingListView;

import java.util.ArrayList;

public class TagMusicActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
	
	@ViewInject(R.id.listView)
	private PagingListView listview;
	
	@ViewInject(R.id.prompt)
	private LinearLayout prompt;
	
	@ViewInject(R.id.titleName)
	private TextView titleName;
	
	@ViewInject(R.id.swipe_container)
	private SwipeRefreshLayout mSwipeLayout;
	
	private ListenMusicAdapter listenMusicAdapter;
	private ArrayList<MusicPojo> musicList;
	/**
	 * Set to true by each refresh and cleared after the next success message.
	 */
	private boolean mHasRequestedMore = true;
	/**
	 * Page size, sent as "max" and used as the step for the offset; after two pages the offset is
	 * 2*30 = 60.
	 */
	private int max = 30;
	private int musicOffsetIndex = 0;
	private int musicPage = 0;
	/**
	 * Filled from MusicJson.isNull() after each parse; when true, message 1 treats the reply as
	 * holding no new items.
	 */
	private boolean isNull=true;
	

	private String tagName = "";
	/**
	 * Day bounds sent only by the age query; both stay 0 when status is true or the index has no
	 * case.
	 */
	private int from  = 0;
	private int to = 0;
	/**
	 * True selects the tag query and false the age query, both for paging and for refresh.
	 */
	private boolean status = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_music);
		ViewUtils.inject(this);
		initView();
	}
	public void onEventMainThread(TagMusicActivity activity){
		
	}
	
	private void initView() {
		musicList = new ArrayList<MusicPojo>();
		
		intent = getIntent();
		
		tagName = intent.getStringExtra("title");
		titleName.setText(tagName);
		status = intent.getBooleanExtra("status", true);
		if(!status){
			// age range in days for the chosen category
			int index = intent.getIntExtra("index", 6);
			switch (index) {
			case 6:
				 from = 0;
				 to = 730;
				break;
				case 7:
					from = 730;
					to = 1460;
					break;
				case 8:
					from = 1460;
					to = 36500;	
					break;
				default:
					break;
			}
			
			
			
		}
		
		
		TextView btn = (TextView) prompt.findViewById(R.id.btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		TextView show = (TextView) prompt.findViewById(R.id.show);
		show.setText("没有搜索到任何东西哦~");
		SimpleDraweeView imgNull = (SimpleDraweeView) prompt.findViewById(R.id.imgNull);
		imgNull.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.drawable.prompt_null));
		
		int width = W/2;
		
		// Height is width/4*5 in integer steps, so a width of 540 gives 135*5 = 675 and a width of
		// 541 also gives 675.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width/4*5);
		imgNull.setLayoutParams(lp);
		listenMusicAdapter = new ListenMusicAdapter(this);
		
		// No task is started here directly; the first page is requested only through
		// onLoadMoreItems or a swipe refresh.
		listview.setHasMoreItems(true);
		listview.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				if (status) {
					new CategoryAudiosTask().execute();
				}else {
					new SearchAgeTask().execute();
				}
				
			}
			
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored while the list is empty or at positions at or past
				// musicList.size().
				if (musicList.size() == 0) {
				}else {
					if (position < musicList.size()) {
						// This is the same intent received in initView, so its title and status
						// extras go along, and "index" now holds the row position.
						intent.putExtra("index", position);
						intent.putExtra("list", musicList);
						intent.setClass(context, MusicActivity.class);
						context.startActivity(intent);
					}
				}
				
			}
			
		});
		mSwipeLayout.setOnRefreshListener(this);
	}
	
	@Override
	public void onRefresh() {
		// Connectivity is checked again after the one-second delay; if it is offline either time,
		// message 0 stops the spinner.
		if (isConnect()) {
			mHasRequestedMore = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isConnect()) {
						// The reset happens only after the delay, so old rows stay until the new
						// first page is requested at offset 0.
						musicOffsetIndex = 0;
						musicPage = 0;
						musicList.clear();
						if (status) {
							new CategoryAudiosTask().execute();
						}else {
							new SearchAgeTask().execute();
						}
					}else {
						handler.sendEmptyMessage(0);
					}
					
				}
			}, 1000);
		}else {
			handler.sendEmptyMessage(0);
		}
		
		
		
	}
	
	/**
	 * Both the close button and the prompt's button just finish the screen.
	 */
	@OnClick({R.id.close,R.id.btn})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Requests one page of age-filtered tracks using from, to and the current offset, then reports
	 * back to the handler.
	 */
	private class SearchAgeTask extends AsyncTask<String, String, Boolean>{
		String json = "";
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The map is shared with the other task, so it is cleared to keep the previous
				// request's keys out.
				map.clear();
				map.put("from", from+"");
				map.put("to", to+"");
				map.put("sort", "weight");
				map.put("offset", musicOffsetIndex+"");
				map.put("max", max+"");
				map.put("order", "desc");
				json = OkHttpClientFactory.getDefault(TagMusicActivity.this).get("http://203.0.113.10/client/searchAudiosByAge",map);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					// Only "success" and "session" are acted on; any other status, a parse
					// exception or a failed request leads to message 0.
					String jsonResult = JsonResult(json);
					if (jsonResult.equals("success")) {
						MusicJson musicJson = new MusicJson();
						// musicList is handed to the parser and replaced by its return value; a
						// refresh clears it beforehand so the first page starts from empty.
						musicList = musicJson.setListenJson(json, musicList);
						isNull = musicJson.isNull();
						handler.sendEmptyMessage(1);
					}else if (jsonResult.equals("session")) {
						// A fresh copy of this task is stored in asyncTask before message 3 starts
						// the login.
						asyncTask = new SearchAgeTask();
						handler.sendEmptyMessage(3);
					}else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				
			}else {
				handler.sendEmptyMessage(0);
			}
			
		}
	}
	
	/**
	 * Same flow as SearchAgeTask but queries by tagName instead of a day range.
	 */
	private class CategoryAudiosTask extends AsyncTask<String, String, Boolean>{
		String json = "";
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				map.clear();
				map.put("tagName", tagName);
				map.put("sort", "weight");
				map.put("offset", musicOffsetIndex+"");
				map.put("max", max+"");
				map.put("order", "desc");
				json = OkHttpClientFactory.getDefault(TagMusicActivity.this).get("http://203.0.113.10/client/tagAudios",map);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					String jsonResult = JsonResult(json);
					if (jsonResult.equals("success")) {
						MusicJson musicJson = new MusicJson();
						musicList = musicJson.setListenJson(json, musicList);
						isNull = musicJson.isNull();
						handler.sendEmptyMessage(1);
					}else if (jsonResult.equals("session")) {
						asyncTask = new CategoryAudiosTask();
						handler.sendEmptyMessage(3);
					}else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				
			}else {
				handler.sendEmptyMessage(0);
			}
			
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				listview.onFinishLoading(false, null);
				mSwipeLayout.setRefreshing(false);
				break;
			case 1:
				
				// On a non-empty page the page count grows and the offset follows it: after the
				// first page musicPage is 1 and the offset is 30.
				if(musicList.size() > 0 && !isNull){
					musicPage++;
					musicOffsetIndex = musicPage*max;
					// The adapter is attached lazily on the first non-empty page.
					if (listview.getAdapter() == null) {
						listview.setAdapter(listenMusicAdapter);
					}
					listview.onFinishLoading(true, musicList);
					prompt.setVisibility(View.GONE);
				}else{
					listview.onFinishLoading(false, null);
					// The empty prompt appears only when the very first page is empty; an empty
					// later page leaves the loaded rows showing.
					if (musicPage == 0) {
						prompt.setVisibility(View.VISIBLE);
					}
					
				}
				if(mHasRequestedMore){
					mHasRequestedMore = false;
				}
				mSwipeLayout.setRefreshing(false);
				break;
			case 3:
				startLogin();
				break;
			default:
				break;
			}
		}
	};
}
