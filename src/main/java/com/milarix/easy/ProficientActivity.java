/*
 * Shows full screen the image whose address arrives in the cover extra, and finishes when the
 * image is tapped.
 */
package com.milarix.easy;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.base.BaseActivity;

/**
 * 专家：横幅点开后整屏显示横幅图（"cover"），点击关闭
 */
public class ProficientActivity extends BaseActivity {

	@ViewInject(R.id.cover)
	private SimpleDraweeView cover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proficient);
		ViewUtils.inject(this);
		// The caller must put the image address in the cover extra; this screen has no fallback
		// image.
		intent = getIntent();
		cover.setImageURI(Uri.parse(intent.getStringExtra("cover")));
	}

	@OnClick(R.id.cover)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cover://关闭
			finish();
			break;
		}
	}
}
