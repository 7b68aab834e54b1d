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
 ** 单曲列表
 *************************************************************************************************/
@SuppressLint("InflateParams") public class ListenMusicAdapter extends PagingBaseAdapter<MusicPojo> {

	private Context mcontext = null;
	/** 动态加载xml文件的工具 **/
	private LayoutInflater mInflater;

	public ListenMusicAdapter(Context context) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.item_listen_music, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.listen_music_cover);
			holder.name = (TextView) convertView.findViewById(R.id.listen_music_name);
			holder.content = (TextView) convertView.findViewById(R.id.listen_music_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MusicPojo pojo = items.get(position);

		holder.name.setText(pojo.getTitle());
		holder.content.setText(getContent(pojo));
		setPicassoImg(mcontext, pojo.getCover(), holder.cover);
		return convertView;
	}

	/** 标题下的一行：播放次数 **/
	protected String getContent(MusicPojo pojo) {
		return "已播放" + Tools.getNumber(pojo.getWeight());
	}

	static final class ViewHolder {
		ImageView cover;
		TextView name, content;
	}
}
