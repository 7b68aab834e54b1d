/*
 * A plain ImageView subclass that adds no behaviour. Its only constructor takes the attribute set,
 * so it is built by inflating layout XML rather than in code with a context alone.
 */
package com.milarix.easy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/***************************************************************************************************
 ** 列表格子里的图片 (布局里用的 ImageView)
 *************************************************************************************************/
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
