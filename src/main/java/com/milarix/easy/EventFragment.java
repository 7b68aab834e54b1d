/*
 * Loads the selected city's events from the server one page at a time and shows them in a paging
 * list. Tapping the city opens the city switcher, and tapping a row opens event details with that
 * EventPojo. Each page is fetched by EventListTask on a background thread and parsed in
 * onPostExecute. The result goes to the handler, which refreshes the adapter and tells the list
 * whether more pages exist. The load-more callback, onResume and the task all share page, pageMax,
 * city and list, and onResume resets them when the application-wide city has changed.
 */
package com.milarix.easy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.milarix.easy.adapter.EventAdapter;
import com.milarix.easy.base.BaseApplication;
import com.milarix.easy.base.BaseFragment;
import com.milarix.easy.domain.EventPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.EventListJson;
import com.milarix.easy.utils.PagingListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动：所选城市的活动列表，分页加载；点城市切换城市
 */
public class EventFragment extends BaseFragment {
	public final static String KEY = "EventFragment";
	private TextView cityText;
	private PagingListView listView;
	private EventAdapter eventAdapter;
	private List<EventPojo> list;
	private BaseApplication app;
	/**
	 * The city the current list was loaded for; onResume compares it with the application's city
	 * to detect a switch.
	 */
	private String city = "";
	private int page = 1;       //当前页，从1开始
	private int pageMax = 0;    //总页数

	/**
	 * Stores num in the fragment arguments under KEY.
	 */
	static EventFragment newInstance(int num) {
		EventFragment newFragment = new EventFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY, num);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_event);
		initView();
		// The first page is requested as soon as the lazily created view exists. initView must run
		// first because the task reads city and page, and the handler uses listView and
		// eventAdapter.
		new EventListTask().execute();
	}

	private void initView() {
		app = (BaseApplication) getActivity().getApplication();
		list = new ArrayList<EventPojo>();
		// Paging restarts from page 1 whenever the view is recreated.
		page = 1;
		pageMax = 0;
		city = app.getCity();
		cityText = (TextView) findViewById(R.id.city);
		cityText.setText(city);
		cityText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(getActivity(), SwitchCityActivity.class);
				getActivity().startActivity(intent);
			}
		});

		listView = (PagingListView) findViewById(R.id.listview);
		eventAdapter = new EventAdapter(getApplicationContext());
		listView.setAdapter(eventAdapter);
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// 下一页
				page++;
				// doInBackground reads the page field that was just incremented, so this requests
				// the following page; e.g. after page 1 of pageMax 3 loads, scrolling to the end
				// requests page 2.
				new EventListTask().execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond list.size() are ignored, so a tap on a row with no event
				// behind it does nothing.
				if (position < list.size()) {
					// The EventPojo travels as an intent extra, so it must be Serializable or
					// Parcelable.
					intent.putExtra("pojo", list.get(position));
					intent.setClass(getActivity(), EventContentActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 切换城市回来后重新加载
		if (listView != null && !app.getCity().equals(city)) {
			// This runs only after the view exists and the application's city differs from the
			// loaded one. State is reset to page 1 and the list is emptied before the fetch, so
			// results for the old city never mix with the new ones.
			city = app.getCity();
			cityText.setText(city);
			page = 1;
			pageMax = 0;
			list.clear();
			eventAdapter.setListAdapter(list);
			// Paging stays off until the new city's first page arrives, so scrolling the empty
			// list can't request page 2.
			listView.setHasMoreItems(false);
			new EventListTask().execute();
		}
	}

	/**
	 * Runs on the main thread and applies the task's outcome: what 0 marks a failed or rejected
	 * request, and 1 marks a page added to list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Passes false as the has-more flag and no new items.
				listView.onFinishLoading(false, null);
				Toast.makeText(getApplicationContext(), "服务器正忙,请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// list holds every page loaded so far, as returned by EventListJson. The has-more
				// flag is page < pageMax; e.g. page 2 of 3 keeps paging on and page 3 of 3 turns
				// it off.
				eventAdapter.setListAdapter(list);
				// 还有下一页时滑到底部继续加载
				listView.onFinishLoading(page < pageMax, list);
				break;
			}
		}
	};

	/**
	 * Fetches one page for the current city and page. doInBackground only makes the network call;
	 * parsing happens in onPostExecute on the main thread.
	 */
	private class EventListTask extends AsyncTask<String, String, Boolean> {
		String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// map is cleared first so only city and page are sent.
				map.clear();
				map.put("city", city);
				map.put("page", String.valueOf(page));
				json = OkHttpClientFactory.getDefault(getApplicationContext())
						.get("http://www.event-service.example/api/activity/list", map);
				Log.e("test", "EventListTask:" + json);
				// true means only that the request finished without an exception; the reply's
				// result field is checked afterwards.
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject object = new JSONObject(json);
					// Only a result field equal to "1" counts as success. Any other value, a
					// missing field (getString throws) or unparsable JSON sends message 0.
					if (object.getString("result").equals("1")) {
						EventListJson eventListJson = new EventListJson();
						list = eventListJson.setEventJson(list, json);
						pageMax = eventListJson.getPageMax();
						handler.sendEmptyMessage(1);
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

}
