package com.milarix.easy.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/***************************************************************************************************
 ** 列表格子里的图片：所在的格子被按下时图片变暗
 *************************************************************************************************/
public class MyImageView extends ImageView {

	/** 按下时盖上的半透明灰 **/
	private static final int PRESSED_COLOR = Color.argb(0x66, 0x00, 0x00, 0x00);

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (pressed) {
			setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
