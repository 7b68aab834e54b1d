/*
 * Lists cities under a title row that shows the current city. Position 0 maps to my_city and
 * position i to list[i-1], with separate view types so title rows and city rows are recycled
 * apart. A city row shows its icon only when its name equals my_city, which marks the current city
 * inside the list.
 */
package com.milarix.easy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milarix.easy.R;

/***************************************************************************************************
 ** 当前城市
 *************************************************************************************************/
@SuppressLint("InflateParams") public class GPSCityAdapter extends BaseAdapter {

	private Context mcontext = null;
	/** 动态加载xml文件的工具 **/
	private LayoutInflater mInflater;
	
	private String[] list;//城市列表
	private String my_city;//当前城市
	
	public GPSCityAdapter(Context context,String myCity,String[] list) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		my_city = myCity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The extra 1 is the title row, so an array of five cities yields six rows.
		return list.length+1;
	}

	@Override
	public Object getItem(int position) {
		// Follows the same index shift as getView: position 0 gives my_city, and every other
		// position reads one entry back in the array.
		return position == 0 ? my_city : list[position-1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		Title_ViewHolder title_holder = null;
		int type = getItemViewType(position);
		
		if (convertView == null) {
			if(type == 0){
				convertView = mInflater.inflate(R.layout.gps_city_title, null);
				title_holder = new Title_ViewHolder();
				title_holder.city = (TextView) convertView.findViewById(R.id.city);
				
				convertView.setTag(title_holder);
			} else {
				convertView = mInflater.inflate(R.layout.gps_city_content, null);
				holder = new ViewHolder();
				holder.city = (TextView) convertView.findViewById(R.id.content);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.addressLayout);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				
				convertView.setTag(holder);
			}
		} else {
			if(type == 0){
				title_holder = (Title_ViewHolder) convertView.getTag();
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		if(type == 0){
			title_holder.city.setText(my_city);
		} else {
			holder.city.setText(list[position-1]);
			// equals is called on the list entry, so a null my_city leaves every icon hidden.
			if(list[position-1].equals(my_city)){
				// Both branches set visibility because rows are recycled and may still show the
				// icon from an earlier city.
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	static final class ViewHolder {
		TextView city;//内容
		ImageView icon;
		RelativeLayout layout;
	}
	
	static final class Title_ViewHolder {
		TextView city;//内容
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return 0;
		} else {
			return 1;
		}
	}
	/**
	 * Only the array changes; my_city stays as given to the constructor.
	 */
	public void setListAdapter(String[] list){
		this.list = list;
		notifyDataSetChanged();
	}
	
}
