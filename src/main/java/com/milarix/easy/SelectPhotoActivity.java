/*
 * Lets the user pick images from the system picker and hands them on according to the type extra.
 * onClick opens the picker, with multi-select only for feedback, and onActivityResult collects the
 * returned URIs into uriList. PhotoTask then crops or copies them into the cache directory on a
 * background thread. The handler on the main thread either returns the crop result to the caller,
 * or posts an event after the app's image list has been updated. uriList and cropUri are shared
 * between these steps and are read only after the picker has returned.
 */
package com.milarix.easy;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.crop.Crop;
import com.milarix.easy.utils.Urlinterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片
 * "type" true：头像，选一张裁成正方形，裁剪结果(Crop.getOutput)返回给 MyActivity
 * "type" false：问题反馈，选的图片加入 app 的图片列表（最多5张），通知 MyQuestionActivity
 */
public class SelectPhotoActivity extends BaseActivity {

	/** 反馈图片最多5张 **/
	private static final int MAX_IMG = 5;
	/** 添加图片按钮的占位 **/
	private static final String DEFAULT = "camera_default";

	/**
	 * true for the avatar flow; false for feedback images, which is also the result when the extra
	 * is missing.
	 */
	private boolean type = false;
	/**
	 * URIs from the latest picker result, cleared each time a result arrives.
	 */
	private List<Uri> uriList = new ArrayList<Uri>();
	/**
	 * Output of the square crop, set on the background thread and read by the handler.
	 */
	private Uri cropUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		ViewUtils.inject(this);
		intent = getIntent();
		type = intent.getBooleanExtra("type", false);
	}

	@OnClick({ R.id.album, R.id.cancel, R.id.layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album://相册
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			if (!type) {
				// Multi-select is offered only for feedback; the avatar flow uses only the first
				// URI.
				pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			}
			// Request code 1 is the only one onActivityResult accepts.
			startActivityForResult(pick, 1);
			break;
		case R.id.cancel:
		case R.id.layout:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and null data leave uriList and the app's list
		// untouched.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
			return;
		}
		uriList.clear();
		// Multi-select pickers return URIs in ClipData, while a single pick may only set getData,
		// so ClipData is checked first; e.g. three chosen images give three ClipData items and
		// getData is not read.
		ClipData clipData = data.getClipData();
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				uriList.add(clipData.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uriList.add(data.getData());
		}
		if (uriList.size() > 0) {
			new PhotoTask().execute();
		}
	}

	/** 缓存文件夹里的新文件 **/
	private File newFile(String name) {
		// Creates the cache directory on demand. The millisecond suffix keeps repeated picks
		// apart, e.g. head_ + current time + .jpg.
		File dir = new File(Urlinterface.CacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name + System.currentTimeMillis() + ".jpg");
	}

	/** 把选的图片复制到缓存文件夹，返回文件路径 **/
	private String copyToFile(Uri uri, File out) throws Exception {
		// Streams the content in 8 KB blocks into out. Both streams are closed in finally even if
		// a read or write fails, and the exception still reaches the task.
		InputStream in = getContentResolver().openInputStream(uri);
		FileOutputStream fos = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} finally {
			fos.close();
			in.close();
		}
		return out.getAbsolutePath();
	}

	private class PhotoTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Paths of the copied feedback images, in the order picked.
		 */
		private List<String> paths = new ArrayList<String>();

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Any exception during the crop or copy fails the whole batch with the
				// read-failure toast; paths already copied are not added to the app's list.
				if (type) {
					// 头像：裁成正方形
					cropUri = Crop.cropSquare(SelectPhotoActivity.this, uriList.get(0), newFile("head_"));
				} else {
					for (int i = 0; i < uriList.size(); i++) {
						// The index in the name keeps images of one batch distinct even when they
						// share a millisecond.
						paths.add(copyToFile(uriList.get(i), newFile("feedback_" + i + "_")));
					}
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (type) {
					handler.sendEmptyMessage(1);
				} else {
					// 去掉添加按钮的占位，再加入新图片，总数不超过5张
					ArrayList<String> imgList = app.getImgList();
					// Removes one DEFAULT placeholder, then appends until the list holds MAX_IMG
					// entries. For example, [a, b, camera_default] plus three new paths becomes
					// [a, b, p0, p1, p2], and a fourth path would be dropped. The placeholder is
					// not re-added here.
					imgList.remove(DEFAULT);
					for (int i = 0; i < paths.size() && imgList.size() < MAX_IMG; i++) {
						imgList.add(paths.get(i));
					}
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(SelectPhotoActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// MyActivity 用 Crop.getOutput 取裁剪结果
				setResult(RESULT_OK, Crop.output(cropUri));
				finish();
				break;
			case 2:
				// A new MyQuestionActivity object is posted as the event telling subscribers the
				// image list changed; it is not started.
				eventBus.post(new MyQuestionActivity());
				finish();
				break;
			}
		}
	};
}
