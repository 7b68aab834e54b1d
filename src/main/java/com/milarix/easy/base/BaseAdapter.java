/*
 * Supplies the shared plumbing for list and spinner adapters. Observer registration and change
 * notification go through one DataSetObservable, the enabled and view-type queries give fixed
 * single-type answers, and drop-down rows reuse getView. Subclasses still provide getCount,
 * getItem, getItemId and getView. The setPicassoImg overloads load an image into an ImageView
 * through Picasso and tag each request with the context. The source and flag passed in choose the
 * placeholder, error image, target size and scaling.
 */
package com.milarix.easy.base;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.milarix.easy.R;

import java.io.File;

import org.json.JSONObject;

public abstract class BaseAdapter implements ListAdapter, SpinnerAdapter {
	/**
	 * Holds every observer added through registerDataSetObserver; both notify methods broadcast
	 * through it, so only observers registered here are told to refresh.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public boolean hasStableIds() {
		return false;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * Notifies the attached observers that the underlying data has been changed
	 * and any View reflecting the data set should refresh itself.
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	/**
	 * Notifies the attached observers that the underlying data is no longer
	 * valid or available. Once invoked this adapter is no longer valid and
	 * should not report further data set changes.
	 */
	public void notifyDataSetInvalidated() {
		mDataSetObservable.notifyInvalidated();
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows are built exactly like normal rows, so a spinner's popup shows the same
		// layout as its selected item.
		return getView(position, convertView, parent);
	}

	/**
	 * Every position reports type 0, which must stay below the count of 1 returned by
	 * getViewTypeCount.
	 */
	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean isEmpty() {
		// Depends entirely on the subclass's getCount; a count of 0 makes the adapter empty.
		return getCount() == 0;
	}
	
	/*
	 * @param boolean boo
	 * true: list_detail_image_size	
	 */
	public void setPicassoImg(Context context, String imgURL,ImageView img, int drawable, boolean boo){
		// When there is no usable URL (null, the text "null" or empty), the fallback drawable is
		// loaded directly at the list-detail size and no remote request is made.
		if (imgURL == null || imgURL == JSONObject.NULL || imgURL.equals("null") || imgURL.equals("")) {
			Picasso.with(context).load(drawable).tag(context).resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size).centerInside().into(img);
		} else {
			// With boo true the whole image is fitted inside a square of list_detail_image_size;
			// with false it is cropped to fill a square of image_height.
			if(boo) {
				Picasso.with(context).load(imgURL).placeholder(drawable).error(R.drawable.imgerror).tag(context).resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size).centerInside().into(img);
			} else {
				Picasso.with(context).load(imgURL).placeholder(drawable).error(R.drawable.imgerror).tag(context).resizeDimen(R.dimen.image_height, R.dimen.image_height).centerCrop().into(img);
			}
		}
	}
	public void setPicassoImg(Context context, String imgURL,ImageView img){
		// Rounds corners by 3 dp without making the image oval; the same transformation is used
		// for both the fallback and the remote image.
		Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(3).oval(false).build();
		if (imgURL == null || imgURL == JSONObject.NULL || imgURL.equals("null") || imgURL.equals("")) {
			Picasso.with(context).load(R.drawable.imgmr).tag(context).transform(transformation).into(img);
		} else {
			Picasso.with(context).load(imgURL).placeholder(R.drawable.imgmr).error(R.drawable.imgmr)
				.tag(context).resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size).transform(transformation).into(img);
		}
	}
	public void setPicassoImg(Context context, int imgRes,ImageView img, int drawable){
			// Loads a bundled resource scaled to fit inside a square of image_width, with drawable
			// shown while it loads.
			Picasso.with(context).load(imgRes).placeholder(drawable).error(R.drawable.imgerror).tag(context).resizeDimen(R.dimen.image_width,  R.dimen.image_width).centerInside().into(img);
		}
	public void setPicassoImg(Context context, File imgFile,ImageView img, int drawable, boolean boo){
				// With boo true the file is fitted into a square of list_detail_image_size; with
				// false it is fitted inside image_width by image_height.
				if(boo) {
					Picasso.with(context).load(imgFile).placeholder(drawable).error(R.drawable.imgerror).resizeDimen
							(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size).centerInside().tag(context).into(img);
				} else {
					Picasso.with(context).load(imgFile).placeholder(drawable).error(R.drawable.imgerror).tag(context).resizeDimen(R.dimen.image_width, R.dimen.image_height).centerInside().into(img);
				}
  }
}
