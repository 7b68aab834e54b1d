/*
 * Lets the user pick a city from a fixed list and saves the choice. The current city comes from
 * preferences under "gpsCity", with a default when none is stored, and is passed with the city
 * array to the adapter. The list is filled through the handler's message 1, posted at the end of
 * setup. A tap on any row other than the first stores that city in the application object and in
 * preferences, then closes the screen.
 */
package com.milarix.easy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milarix.easy.adapter.GPSCityAdapter;
import com.milarix.easy.base.BaseActivity;

public class SwitchCityActivity extends BaseActivity implements
		View.OnClickListener {
	private GPSCityAdapter cityAdapter;
	private boolean mHasRequestedMore = true;
	private Dialog mydialog;

	@ViewInject(R.id.listView)
	private ListView listview;
	@ViewInject(R.id.swipe_container)
	private SwipeRefreshLayout mSwipeLayout;
	private String city;
	/**
	 * Cities offered below the first row; list row n maps to entry n-1.
	 */
	private String[] cityArr={"北京","上海","广州","深圳","南京","杭州"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_city);
		ViewUtils.inject(this);
		initView();

	}

	private void initView() {
		city=spf.getString("gpsCity", "上海");
		LinearLayout include = (LinearLayout) findViewById(R.id.title);
		TextView titleName = (TextView) include.findViewById(R.id.titleName);
		titleName.setText("定位");
		include.findViewById(R.id.close).setOnClickListener(this);
		cityAdapter = new GPSCityAdapter(SwitchCityActivity.this,city, cityArr);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Row 0 is not taken from cityArr, so it closes without changing the city; a tap
				// on row 3 saves cityArr[2].
				if(position==0){
					finish();
				}else{
					app.setCity(cityArr[position-1]);
					// Saved so that the next visit and initView start from this city.
					spf.edit().putString("gpsCity", app.getCity())
					.commit();
					finish();
				}
			}
		});
		
		handler.sendEmptyMessage(1);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Errors from dismissing the dialog are swallowed so the message is still handled.
				mydialog.dismiss();
			} catch (Exception e) {
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(SwitchCityActivity.this, "服务器正忙,请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				cityAdapter.setListAdapter(cityArr);
				// The adapter is attached only once; later messages just refresh its data.
				if (listview.getAdapter() == null) {
					listview.setAdapter(cityAdapter);

				}
				if (mHasRequestedMore == true) {
					mHasRequestedMore = false;
				}
				// Stops any refresh indicator after the list is filled.
				mSwipeLayout.setRefreshing(false);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;

		}

	}

}
