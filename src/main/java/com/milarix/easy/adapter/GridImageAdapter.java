/*
 * Shows the feedback image grid from a list of file paths. The DEFAULT placeholder entry becomes
 * an add button that opens SelectPhotoActivity in feedback mode. setListAdapter copies the given
 * list into the adapter's own list, so later changes to the caller's list appear only after it is
 * called again.
 */
package com.milarix.easy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milarix.easy.R;
import com.milarix.easy.SelectPhotoActivity;
import com.milarix.easy.base.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***************************************************************************************************
 ** 问题反馈的图片：选好的图片（文件路径），"camera_default" 是添加图片的按钮
 *************************************************************************************************/
@SuppressLint("InflateParams") public class GridImageAdapter extends BaseAdapter {

	/** 添加图片按钮的占位 **/
	private static final String DEFAULT = "camera_default";

	private Context mcontext = null;
	/** 动态加载xml文件的工具 **/
	private LayoutInflater mInflater;

	private List<String> list;

	public GridImageAdapter(Context context) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		list = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid_image, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.grid_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String path = list.get(position);
		// The placeholder is matched by value, so it may sit at any position; SelectPhotoActivity
		// removes it before adding new paths.
		if (path.equals(DEFAULT)) {
			// 添加图片：去选图（type false：反馈的图片）
			holder.img.setImageResource(android.R.drawable.ic_input_add);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mcontext, SelectPhotoActivity.class);
					intent.putExtra("type", false);
					// No new-task flag is set, so mcontext needs to be an Activity context.
					mcontext.startActivity(intent);
				}
			});
		} else {
			// The listener is cleared because a recycled view may still carry the add button's
			// listener.
			convertView.setOnClickListener(null);
			// Image cells load from the local file, with R.drawable.imgmr as the placeholder.
			setPicassoImg(mcontext, new File(path), holder.img, R.drawable.imgmr, true);
		}
		return convertView;
	}

	static final class ViewHolder {
		ImageView img;
	}

	/**
	 * Copies the elements rather than keeping the reference; a null argument makes addAll throw.
	 */
	public void setListAdapter(List<String> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
