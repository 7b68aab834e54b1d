package com.milarix.easy.adapter;

import android.content.Context;

import com.milarix.easy.domain.MusicPojo;

/***************************************************************************************************
 ** 专辑列表：与单曲列表相同，标题下显示简介
 *************************************************************************************************/
public class ListenAlbumAdapter extends ListenMusicAdapter {

	public ListenAlbumAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getContent(MusicPojo pojo) {
		return pojo.getDescription();
	}
}
