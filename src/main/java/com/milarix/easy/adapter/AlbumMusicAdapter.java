/*
 * Binds an album's tracks to rows showing the 1-based position, the title and the formatted play
 * count. The number and title of the row at index are colored pink. The rows come from the items
 * list of PagingBaseAdapter, and setIndex moves the highlight and redraws the list.
 */
package com.milarix.easy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milarix.easy.R;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.utils.PagingBaseAdapter;
import com.milarix.easy.utils.Tools;

/***************************************************************************************************
 ** 专辑里的音频列表，正在播放的一行标粉色
 *************************************************************************************************/
@SuppressLint("InflateParams") public class AlbumMusicAdapter extends PagingBaseAdapter<MusicPojo> {

	private Context mcontext = null;
	/** 动态加载xml文件的工具 **/
	private LayoutInflater mInflater;
	/** 正在播放的位置，-1 没有 **/
	private int index = -1;

	public AlbumMusicAdapter(Context context) {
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
			// The holder caches the three text views so recycled rows skip findViewById.
			convertView = mInflater.inflate(R.layout.item_album_music, null);
			holder = new ViewHolder();
			holder.number = (TextView) convertView.findViewById(R.id.album_music_number);
			holder.name = (TextView) convertView.findViewById(R.id.album_music_name);
			holder.content = (TextView) convertView.findViewById(R.id.album_music_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MusicPojo pojo = items.get(position);

		// Numbering starts at 1, e.g. position 0 shows 1.
		holder.number.setText(String.valueOf(position + 1));
		holder.name.setText(pojo.getTitle());
		holder.content.setText("已播放" + Tools.getNumber(pojo.getWeight()));
		// 正在播放的一行
		int color = mcontext.getResources().getColor(position == index ? R.color.pink : R.color.main_content);
		holder.number.setTextColor(color);
		holder.name.setTextColor(color);
		return convertView;
	}

	/** 标出正在播放的位置 **/
	public void setIndex(int index) {
		// Redraws the visible rows so the previously highlighted row goes back to the normal
		// color.
		this.index = index;
		notifyDataSetChanged();
	}

	static final class ViewHolder {
		TextView number, name, content;
	}
}
