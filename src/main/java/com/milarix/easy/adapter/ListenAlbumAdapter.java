/*
 * Reuses the ListenMusicAdapter row, then fills its content text view with the album's
 * description.
 */
package com.milarix.easy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milarix.easy.R;

/***************************************************************************************************
 ** 专辑列表：与单曲列表相同，标题下显示简介
 *************************************************************************************************/
public class ListenAlbumAdapter extends ListenMusicAdapter {

	public ListenAlbumAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent binds the row first, so the description written next is the content view's
		// final text.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.content)).setText(items.get(position).getDescription());
		return view;
	}
}
