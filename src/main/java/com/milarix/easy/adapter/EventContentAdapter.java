/*
 * Renders one event's detail page as a list: row 0 is a header built from EventPojo fields, and
 * each later row shows one paragraph from textArr with an optional image. setListAdapter must run
 * before the list asks for rows, since getCount and getView read textArr and eventContentPojo
 * directly. Row i (i at least 1) uses textArr[i-1] and imgList[i-1] in parallel, while imgPath
 * supplies extra images only when there is a single paragraph and no inline images.
 * getItemViewType and getViewTypeCount keep header and text rows in separate recycling pools.
 */
package com.milarix.easy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milarix.easy.R;
import com.milarix.easy.base.BaseAdapter;
import com.milarix.easy.domain.EventPojo;
import com.milarix.easy.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************************************
 ** 活动内容
 *************************************************************************************************/
@SuppressLint("InflateParams") public class EventContentAdapter extends BaseAdapter {

	private Context mcontext = null;
	/** 动态加载xml文件的工具 **/
	private LayoutInflater mInflater;
	
	private String[] textArr;
	private List<String> imgList,imgPath;
	private EventPojo eventContentPojo;
	private Intent intent;
	
	/**
	 * @param context
	 *            上下文
	 */
	public EventContentAdapter(Context context) {
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
		imgList = new ArrayList<String>();
		imgPath = new ArrayList<String>();
		intent = new Intent();
	}
	
	@Override
	public int getCount() {
		// One header plus one row per paragraph, so three paragraphs give 4 rows.
		return textArr.length+1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? eventContentPojo : textArr[position-1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextHolder textHolder = null;
		HeaderHolder headerHolder = null;
		int type = getItemViewType(position);
		
		// Because the view types are split, a recycled convertView always carries the holder kind
		// of its own type, so the getTag casts match.
		if (convertView == null) {
			if(type==0){
				headerHolder = new HeaderHolder();
				convertView = mInflater.inflate(R.layout.text_image_title, null);
				
				headerHolder.age = (TextView) convertView.findViewById(R.id.age);
				headerHolder.type = (TextView) convertView.findViewById(R.id.type);
				headerHolder.money = (TextView) convertView.findViewById(R.id.money);
				headerHolder.phone = (TextView) convertView.findViewById(R.id.phone);
				headerHolder.address = (TextView) convertView.findViewById(R.id.address);
				headerHolder.time = (TextView) convertView.findViewById(R.id.time);
				headerHolder.date = (TextView) convertView.findViewById(R.id.date);
				headerHolder.title = (TextView) convertView.findViewById(R.id.title);
				headerHolder.signUpReason = (TextView) convertView.findViewById(R.id.signUpReason);
				headerHolder.img_bg = (ImageView) convertView.findViewById(R.id.img_bg);
				headerHolder.address_layout = (LinearLayout) convertView.findViewById(R.id.address_layout);
				
				convertView.setTag(headerHolder);
			} else {
				textHolder = new TextHolder();
				convertView = mInflater.inflate(R.layout.text_image, null);
				textHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				textHolder.text = (TextView) convertView.findViewById(R.id.text);
				textHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
				convertView.setTag(textHolder);
			}
		} else {
			if(type==0){
				headerHolder = (HeaderHolder) convertView.getTag();
			} else {
				textHolder = (TextHolder) convertView.getTag();
			}
		}
		if(type==0){
			//原始图片 img_bg
			if(eventContentPojo.getLogo().equals("") && eventContentPojo.getImage_list().size()>0){
				setPicassoImg(mcontext, eventContentPojo.getImage_list().get(0), headerHolder.img_bg, R.drawable.imgmr, false);
			} else {
				setPicassoImg(mcontext, eventContentPojo.getLogo(), headerHolder.img_bg, R.drawable.imgmr, false);
			}
			//标题
			headerHolder.title.setText(eventContentPojo.getName());
			
			// When getAll_year() is 1 a concrete date is shown: one date when start equals end,
			// otherwise both dates with hyphens turned into slashes by splitDath; any other value
			// shows a fixed whole-year label.
			if(eventContentPojo.getAll_year()==1){
				//全年不限
				if(eventContentPojo.getStart_date().equals(eventContentPojo.getEnd_date())){
					//一天
					headerHolder.date.setText(eventContentPojo.getEnd_date());
				} else {
					headerHolder.date.setText(splitDath(eventContentPojo.getStart_date())+"-"+splitDath(eventContentPojo.getEnd_date()));
				}
			} else {
				//全年
				headerHolder.date.setText("全年");
			}
			//时间
			if(!eventContentPojo.getStart_time().equals("") && !eventContentPojo.getEnd_time().equals("")){
				headerHolder.time.setText((eventContentPojo.getStart_time()+"-"+eventContentPojo.getEnd_time()));
			}else {
				headerHolder.time.setText("全天");
			}
			//地址
			headerHolder.address.setText(eventContentPojo.getAddressDetail());
			//电话
			if(eventContentPojo.getPhone().equals("")){
				headerHolder.phone.setText("暂无电话");
			} else {
				headerHolder.phone.setText(eventContentPojo.getPhone());
			}
			//费用 money
			//money	string	费用
			//money = -1 or dataOrigin 不是""	显示为：咨询商家
			//money = 0-0 or ""	显示为：免费
			//money = 具体值	显示为：xxx元
			if(!eventContentPojo.getDataOrigin().equals("") || eventContentPojo.getMoney().equals("-1")){
				headerHolder.money.setText("咨询商家");
			}else {
				if(eventContentPojo.getMoney().equals("0-0") || eventContentPojo.getMoney().equals("")){
					headerHolder.money.setText("免费");
				} else {
					headerHolder.money.setText(eventContentPojo.getMoney()+"元");
				}
			}
			//类别
			if(eventContentPojo.getType().equals("")){
				headerHolder.type.setText("其他");
			} else {
				headerHolder.type.setText(eventContentPojo.getType());
			}
			//年龄
			if(eventContentPojo.getAge()==0){
				headerHolder.age.setText("年龄不限");
			} else {
				headerHolder.age.setText((eventContentPojo.getMinAge()+"~"+eventContentPojo.getMaxAge())+"岁");
			}
			//报名原因
			if(eventContentPojo.getSignUpReason().equals("")){
				headerHolder.signUpReason.setVisibility(View.GONE);
			} else {
				headerHolder.signUpReason.setText(eventContentPojo.getSignUpReason());
			}
			headerHolder.address.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		} else {
			int posion = position-1;
			String str = textArr[posion];
			// A paragraph that is only a newline becomes empty text; runs of three newlines shrink
			// to two in a single pass, so four newlines become three.
			if(!str.equals("\n")){
				if(str.contains("\n\n\n")){
					str = str.replaceAll("\n\n\n", "\n\n");
				}
				textHolder.text.setText(str);
			} else {
				textHolder.text.setText("");
			}
			//加载图片
			if(posion < imgList.size()){
				// The height is fixed from the width at a width-to-height ratio of 1.33.
				textHolder.imageView.setAspectRatio(1.33f);
				Uri uri = Uri.parse(Tools.getHTTPUrlDomain(imgList.get(posion)));
				textHolder.imageView.setImageURI(uri);
				textHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				textHolder.imageView.setVisibility(View.GONE);
			}
			//标签图片
			if(textArr.length == 1 && imgList.size() == 0 && imgPath.size()>0){
				addImgView(textHolder.layout);
			} else {
				textHolder.layout.removeAllViews();
			}
			
		}
		return convertView;
	}
	
	 //添加图片视图
	 public void addImgView(LinearLayout layout){
		 // Cleared first so repeated binds of the same row do not stack duplicate images.
		 layout.removeAllViews();
		 for (int i = 0; i < imgPath.size(); i++) {
			final SimpleDraweeView img = new SimpleDraweeView(mcontext);
			img.setAspectRatio(1.33f);
			Uri uri = Uri.parse(Tools.getHTTPUrlDomain(imgPath.get(i)));
			img.setImageURI(uri);
			layout.addView(img);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Full width with wrapped height, so the 1.33 aspect ratio decides each image's
			// height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(lp);
		}
	}
	
	/**
	 * Replaces every hyphen with a slash, so "a-b-c" becomes "a/b/c"; strings without hyphens come
	 * back unchanged.
	 */
	public String splitDath(String str){
		if(str.contains("-")){
			return str.replaceAll("-", "/");
		} else {
			return str;
		}
	}
	
	static final class TextHolder {
		SimpleDraweeView imageView;
		LinearLayout layout;
		TextView text;
	}
	
	static final class HeaderHolder {
		TextView age,type,money,phone,address,time,date,title,signUpReason;
		LinearLayout address_layout;
		ImageView img_bg;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return 0;
		} else {
			return 1;
		}
	}
	
	public void setListAdapter(String[] content,List<String> imgList,List<String> imgPath,EventPojo eventContentPojo){
		// The paragraph array is kept by reference, while both image lists are copied.
		textArr = content;
		this.imgList.clear();
		this.imgList.addAll(imgList);
		
		this.imgPath.clear();
		this.imgPath.addAll(imgPath);
		
		this.eventContentPojo = eventContentPojo;
		notifyDataSetChanged();
	}
	
}
