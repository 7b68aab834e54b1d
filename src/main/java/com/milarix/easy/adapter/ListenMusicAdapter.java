/*
 * Adds nothing to MyPlayerAdapter and only forwards the context, so the single-track list uses the
 * same rows.
 */
package com.milarix.easy.adapter;

import android.content.Context;

/***************************************************************************************************
 ** 单曲列表：与音频列表相同的一行，封面、名称、播放次数
 *************************************************************************************************/
public class ListenMusicAdapter extends MyPlayerAdapter {

	public ListenMusicAdapter(Context context) {
		super(context);
	}
}
