/*
 * Displays the app name and the build's version name with a version prefix, and finishes when the
 * close view is tapped; the two text views are bound by xUtils annotation injection.
 */
package com.milarix.easy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.base.BaseActivity;

/**
 * 关于软件：软件名称和版本号
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.appName)
	private TextView appName;
	@ViewInject(R.id.version)
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Injection looks the annotated ids up in the content view, so it must follow
		// setContentView and come before the setText calls that use appName and version.
		ViewUtils.inject(this);
		appName.setText(R.string.app_name);
		version.setText("版本号：V" + BuildConfig.VERSION_NAME);
	}

	@OnClick(R.id.close)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close://返回
			finish();
			break;
		}
	}
}
