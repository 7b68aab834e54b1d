/*
 * Adapts a list of EventPojo items into event rows showing name, detail, favorite count, a logo
 * and a like icon. setListAdapter copies the caller's list into the adapter's own list and calls
 * notifyDataSetChanged, after which getView builds or reuses each row through ViewHolder.
 */
package com.milarix.easy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.milarix.easy.R;
import com.milarix.easy.base.BaseAdapter;
import com.milarix.easy.domain.EventPojo;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************************************
 ** 活动列表
 *************************************************************************************************/
@SuppressLint("InflateParams") public class EventAdapter extends BaseAdapter {

	private Context mcontext = null;
	/** 动态加载xml文件的工具 **/
	private LayoutInflater mInflater;
	
	private List<EventPojo> list;

	/**
	 * @param context
	 *            上下文
	 */
	public EventAdapter(Context context) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		// Starts empty, so getCount returns 0 until setListAdapter is called.
		list = new ArrayList<EventPojo>();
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
		// A null convertView means no recycled row is available; the holder is created once per
		// inflated view and kept as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.event_adapter, null);

			// init ViewHolder
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			
			holder.like_tag = (SimpleDraweeView) convertView.findViewById(R.id.like_tag);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EventPojo event = list.get(position);
		
		holder.title.setText(event.getName());
		holder.address.setText(event.getDetail());
		holder.number.setText(event.getFavorite());
		
		// An empty logo string falls back to the bundled image drawable; a non-empty one is loaded
		// through Fresco.
		if(!event.getLogo().equals("")){
			Uri uri = Uri.parse(event.getLogo());
	        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
	                .setProgressiveRenderingEnabled(true)
	                .build();
	        // Passing the view's current controller lets Fresco reuse it when a recycled row gets
	        // a new image, and progressive rendering lets progressive JPEGs appear while they
	        // download.
	        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
	                .setImageRequest(request)
	                .setOldController(holder.img.getController())
	                .build();
	        holder.img.setController(controller);
		} else {
			holder.img.setImageURI(Uri.parse("res://" + mcontext.getPackageName() + "/"
					+ R.drawable.image));
		}
		
		// Set on every bind, so the like icon is the same for all rows.
		holder.like_tag.setImageResource(R.drawable.like);
		
		return convertView;
	}

	static final class ViewHolder {
		TextView title,address,number;
		SimpleDraweeView img;
		SimpleDraweeView like_tag;
	}
	
	/**
	 * The list is copied, so later changes to the caller's list do not reach the adapter until
	 * this is called again.
	 */
	public void setListAdapter(List<EventPojo> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
}
