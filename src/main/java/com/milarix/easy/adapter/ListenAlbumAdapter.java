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

/***************************************************************************************************
 ** 专辑列表
 *************************************************************************************************/
@SuppressLint("InflateParams") public class ListenAlbumAdapter extends PagingBaseAdapter<MusicPojo> {

	private Context mcontext = null;
	/** 动态加载xml文件的工具 **/
	private LayoutInflater mInflater;

	public ListenAlbumAdapter(Context context) {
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
			convertView = mInflater.inflate(R.layout.item_listen_album, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.listen_album_cover);
			holder.name = (TextView) convertView.findViewById(R.id.listen_album_name);
			holder.description = (TextView) convertView.findViewById(R.id.listen_album_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MusicPojo pojo = items.get(position);

		holder.name.setText(pojo.getTitle());
		holder.description.setText(pojo.getDescription());
		setPicassoImg(mcontext, pojo.getCover(), holder.cover);
		return convertView;
	}

	static final class ViewHolder {
		ImageView cover;
		TextView name, description;
	}
}
