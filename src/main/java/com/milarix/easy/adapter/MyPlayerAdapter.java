/*
 * Binds MusicPojo items from the items list inherited from PagingBaseAdapter into audio rows with
 * an optional date heading, a title, a play count and a cover image. Each row reuses its views
 * through ViewHolder, so every bind must reset all fields it may have changed before.
 */
package com.milarix.easy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milarix.easy.R;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.utils.PagingBaseAdapter;
import com.milarix.easy.utils.Tools;

/***************************************************************************************************
 ** 音频列表
 *************************************************************************************************/
@SuppressLint("InflateParams") public class MyPlayerAdapter extends PagingBaseAdapter<MusicPojo> {

	private Context mcontext = null;
	/** 动态加载xml文件的工具 **/
	private LayoutInflater mInflater;
	
	public MyPlayerAdapter(Context context) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
	}
	
	@Override
	public int getCount() {
		// Reads the inherited items directly, so the row count follows whatever PagingBaseAdapter
		// currently holds.
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.player_adapter, null);
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MusicPojo pojo = items.get(position);
		
		// Only items flagged as date titles show the date; the others hide it so a recycled row
		// does not keep a previous heading.
		if(pojo.isDateTitle()){
			holder.dateText.setText(pojo.getDate());
			holder.dateText.setVisibility(View.VISIBLE);
		} else {
			holder.dateText.setVisibility(View.GONE);
		}
		holder.name.setText(pojo.getTitle());
		// The weight value is formatted by Tools.getNumber and prefixed with the played label.
		holder.content.setText("已播放"+Tools.getNumber(pojo.getWeight()));
		setPicassoImg(mcontext, pojo.getCover(), holder.cover, R.drawable.imgmr, true);
		return convertView;
	}
	static final class ViewHolder {
		ImageView cover;
		TextView dateText,name,content;
	}
	
}
