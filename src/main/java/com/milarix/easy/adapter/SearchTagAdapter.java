/*
 * Fills a sticky-header grid with search tags, grouping items by section number and labeling each
 * group with an item's type. The constructor installs the grid's click listener, which routes to
 * onTagClick. Hot words open a search, and names containing AGE open TagMusicActivity by list
 * position; other tags open it by name. The list is kept by reference, so the caller's changes
 * show after notifyDataSetChanged.
 */
package com.milarix.easy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.milarix.easy.R;
import com.milarix.easy.SearchMusicActivity;
import com.milarix.easy.TagMusicActivity;
import com.milarix.easy.base.BaseAdapter;
import com.milarix.easy.domain.AlbumPojo;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/***************************************************************************************************
 ** 搜索页的标签：按 section 分组，每组一个吸顶的标题（类型名）
 ** 点"大家都在听"的词直接搜索；点年龄标签按年龄查；点其他标签按标签查
 *************************************************************************************************/
@SuppressLint("InflateParams") public class SearchTagAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	/** 热词的类型 **/
	private static final String HOT = "大家都在听";
	/** 年龄标签里的字 **/
	private static final String AGE = "岁";

	private Context mcontext = null;
	/** 动态加载xml文件的工具 **/
	private LayoutInflater mInflater;

	private List<AlbumPojo> list;

	public SearchTagAdapter(Context context, List<AlbumPojo> list, StickyGridHeadersGridView gridView) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		// The caller's list is kept, not copied.
		this.list = list;
		// Click positions from the grid are handed to onTagClick as indices into list.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onTagClick(position);
			}
		});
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
			convertView = mInflater.inflate(R.layout.item_search_tag, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.search_tag_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Consecutive items with the same section share one header, e.g. sections 0, 0, 1, 1 give
		// two headers.
		return list.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_tag_header, null);
			holder = new HeaderViewHolder();
			holder.header = (TextView) convertView.findViewById(R.id.search_tag_header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The header text is the type of the item at the given position, so every item of a
		// section should carry the same type.
		holder.header.setText(list.get(position).getType());
		return convertView;
	}

	/** 点击标签 **/
	private void onTagClick(int position) {
		AlbumPojo pojo = list.get(position);
		Intent intent = new Intent();
		// The type is checked before the name, so a hot word that contains AGE still opens a
		// search.
		if (pojo.getType().equals(HOT)) {
			// 热词：搜索这个词
			intent.putExtra("searchWords", pojo.getName());
			intent.setClass(mcontext, SearchMusicActivity.class);
		} else if (pojo.getName().contains(AGE)) {
			// 年龄：按在列表里的位置定年龄段
			intent.putExtra("title", pojo.getName());
			// status false marks a position-based query, and true (below) a name-based one.
			intent.putExtra("status", false);
			// index is the position in the whole list, not within the section, e.g. the third item
			// overall passes 2.
			intent.putExtra("index", position);
			intent.setClass(mcontext, TagMusicActivity.class);
		} else {
			// 其他标签：按标签名
			intent.putExtra("title", pojo.getName());
			intent.putExtra("status", true);
			intent.setClass(mcontext, TagMusicActivity.class);
		}
		// No new-task flag is set, so mcontext needs to be an Activity context.
		mcontext.startActivity(intent);
	}

	static final class ViewHolder {
		TextView name;
	}

	static final class HeaderViewHolder {
		TextView header;
	}
}
