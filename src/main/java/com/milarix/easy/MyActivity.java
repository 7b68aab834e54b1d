/*
 * Shows the signed-in user's profile screen: the avatar, a blurred copy of it as the background,
 * the name, and two switchable grids of stories (ones played and ones favorited). onCreate starts
 * three AsyncTasks that POST to the server. Each task turns its outcome into a message code for
 * the shared handler: 0 shows errMsg, 1 redraws the profile, 2 starts login, 3 refetches the user,
 * and 4 and 5 fill the played and favorite grids. Changing the avatar goes from a headImg click,
 * to SelectPhotoActivity (request 1), to setHeadImg, to UserAvatarTask, then message 3 reloads the
 * profile.
 */
package com.milarix.easy;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.crop.Crop;
import com.milarix.easy.domain.MusicPojo;
import com.milarix.easy.domain.UserPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.MusicJson;
import com.milarix.easy.json.UserJson;
import com.milarix.easy.utils.CircleImageView;
import com.milarix.easy.utils.FileUri;
import com.milarix.easy.utils.MyImageView;
import com.milarix.easy.utils.StringHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends BaseActivity implements View.OnClickListener {

	/* 关闭 */
	@ViewInject(R.id.close)
	private SimpleDraweeView close;

	/* 设置 */
	@ViewInject(R.id.mySet)
	private SimpleDraweeView mySet;

	/* 添加头像 */
	@ViewInject(R.id.headImg)
	private CircleImageView headImg;

	/* 背景 */
	@ViewInject(R.id.myBg)
	private ImageView myBg;

	/* 名字 */
	@ViewInject(R.id.myName)
	private TextView myName;

	/* 听过的故事 */
	@ViewInject(R.id.playerLayout)
	private LinearLayout playerLayout;
	/* 收藏的故事 */
	@ViewInject(R.id.collectLayout)
	private LinearLayout collectLayout;
	/* 听过的故事数 */
	@ViewInject(R.id.playerNumber)
	private TextView playerNumber;
	/* 听过的故事 */
	@ViewInject(R.id.playerText)
	private TextView playerText;
	/* 收藏的数 */
	@ViewInject(R.id.collectNumber)
	private TextView collectNumber;
	/* 收藏的故事 */
	@ViewInject(R.id.collectText)
	private TextView collectText;

	/* 听过的故事列表显示 */
	@ViewInject(R.id.playerItemLayout)
	private LinearLayout playerItemLayout;
	/* 收藏的故事列表显示 */
	@ViewInject(R.id.collectItemLayout)
	private LinearLayout collectItemLayout;

	/* 现在所选的位置 */
	private int currIndex = 0;
	/* 保存图片的位置 */
	private File file;

	/**
	 * Both lists start empty so that messages 4 and 5 can read their size. Each is later replaced
	 * by the list that MusicJson returns.
	 */
	private ArrayList<MusicPojo> MyPlayerList, MyCollectList;

	/* 个人信息类 */
	private UserPojo userPojo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		ViewUtils.inject(this);
		MyPlayerList = new ArrayList<MusicPojo>();
		MyCollectList = new ArrayList<MusicPojo>();

		// The three requests finish in no fixed order. setSelect runs before any data arrive, so
		// the played tab shows first, with empty grids.
		new GetUserTask().execute();
		new PlayerListTask().execute();
		new CollectListTask().execute();

		setSelect();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		close.setImageURI(Uri.parse("res://" + getPackageName()
				+ "/" + R.drawable.my_close));
		mySet.setImageURI(Uri.parse("res://" + getPackageName()
				+ "/" + R.drawable.my_set));

		if (userPojo != null) {
			myName.setText(userPojo.getBabyName());
			// The trimmed avatar text is compared with an empty string below, so no background
			// load is tried when there is no avatar.
			String avatar = StringHelper.trimContent(userPojo.getAvatar());
			setPicassoImg(avatar, headImg, R.drawable.img_null, true);

			if (!avatar.equals("")) {
				// The avatar is decoded at only 10 by 10 pixels, so myBg shows a coarse,
				// low-detail version of it when it is scaled up.
				Picasso.with(getApplicationContext()).load(userPojo.getAvatar())
						.resize(10, 10).centerCrop()
						.tag(getApplicationContext()).into(myBg);
			}
		}
	}

	/** 设置头像 **/
	public void setHeadImg(Uri uri) {
		// The file is kept in a field because UserAvatarTask reads it later, on its background
		// thread.
		file = FileUri.getFile(this, uri);
		new UserAvatarTask().execute();
	}

	/**
	 * 设置展示样式
	 */
	public void setSelect() {
		// When currIndex is 0, the played tab is yellow with white text and its grid is visible.
		// Any other value gives the favorites tab that look and hides the played grid.
		if (currIndex == 0) {
			playerLayout.setBackgroundResource(R.color.yellow);
			playerNumber.setTextColor(getResources().getColor(R.color.white));
			playerText.setTextColor(getResources().getColor(R.color.white));
			collectLayout.setBackgroundResource(R.color.white);
			collectNumber.setTextColor(getResources().getColor(R.color.black));
			collectText
					.setTextColor(getResources().getColor(R.color.my_number_unonclick));
			playerItemLayout.setVisibility(View.VISIBLE);
			collectItemLayout.setVisibility(View.GONE);
		} else {
			playerLayout.setBackgroundResource(R.color.white);
			playerNumber.setTextColor(getResources().getColor(R.color.black));
			playerText
					.setTextColor(getResources().getColor(R.color.my_number_unonclick));
			collectLayout.setBackgroundResource(R.color.yellow);
			collectNumber.setTextColor(getResources().getColor(R.color.white));
			collectText.setTextColor(getResources().getColor(R.color.white));
			collectItemLayout.setVisibility(View.VISIBLE);
			playerItemLayout.setVisibility(View.GONE);
		}
	}

	private void setItemView(LinearLayout layout,
			final ArrayList<MusicPojo> list) {
		// Each row gets margins of 10 on the left and right, so the item width is (W − 20) / 3.
		// For example, with W = 1080 the width is 353, the image box is 353×343 and the image is
		// 351×341.
		int lpWidth = (W - 20) / 3;
		LinearLayout linearLayout = null;
		// Clearing the layout first means a second load of the same list replaces the old rows
		// instead of adding to them.
		layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			// A new row starts at every third item. For 7 items, rows start at i = 0, 3 and 6, and
			// the check below adds them at i = 2, 5 and 6, so the last row holds one item.
			if (i == 0 || i % 3 == 0) {
				linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				linearParams.setMargins(10, 5, 10, 0);
				linearLayout.setLayoutParams(linearParams);
			}
			// The item is inflated with no parent, so its root does not get layout params from
			// R.layout.listen_grid_item. The widths below are set in code.
			View ListenView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.listen_grid_item, null, false);
			RelativeLayout relativeLayout = (RelativeLayout) ListenView
					.findViewById(R.id.layout);
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					lpWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayout.setLayoutParams(relativeParams);
			RelativeLayout imgLayout = (RelativeLayout) ListenView
					.findViewById(R.id.imgLayout);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					lpWidth, lpWidth - 10);
			imgLayout.setLayoutParams(imgParams);
			MyImageView myImageView = (MyImageView) ListenView
					.findViewById(R.id.grid_item);
			RelativeLayout.LayoutParams imgLinParams = new RelativeLayout.LayoutParams(
					lpWidth - 2, lpWidth - 12);
			myImageView.setLayoutParams(imgLinParams);
			TextView name = (TextView) ListenView.findViewById(R.id.name);

			final MusicPojo pojo = list.get(i);
			final int index = i;

			/** 圆角框 **/
			Transformation transformation = new RoundedTransformationBuilder()
					.cornerRadiusDp(3).oval(false).build();
			// A cover counts as missing when it is null, the text "null" or empty. In that case
			// only the placeholder drawable is loaded, still with rounded corners.
			String imgUrl = pojo.getCover();
			if (imgUrl != null && imgUrl != JSONObject.NULL
					&& !imgUrl.equals("null") && !imgUrl.equals("")) {
				Picasso.with(getApplicationContext())
						.load(imgUrl)
						.placeholder(R.drawable.imgmr)
						.error(R.drawable.imgmr)
						.tag(getApplicationContext())
						.resizeDimen(R.dimen.list_detail_image_size,
								R.dimen.list_detail_image_size)
						.transform(transformation).into(myImageView);
			} else {
				Picasso.with(getApplicationContext())
						.load(R.drawable.imgmr)
						.tag(getApplicationContext())
						.transform(transformation)
						.into(myImageView);
			}
			name.setText(pojo.getTitle());

			relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the tapped position and the whole list, so MusicActivity gets every
					// item of this grid along with the index that was tapped.
					intent.putExtra("index", index);
					intent.putExtra("list", list);
					intent.setClass(MyActivity.this, MusicActivity.class);
					startActivity(intent);
				}
			});

			linearLayout.addView(ListenView);
			/* 一行满三个或到最后一项时加入布局 */
			if (((i + 1) == list.size() || (i + 1) % 3 == 0)) {
				Log.e("test", "------------->i:" + i);
				layout.addView(linearLayout);
			}
		}
	}

	/**
	 * Receives a MyActivity event and reloads the profile by starting a fresh GetUserTask.
	 */
	public void onEventMainThread(MyActivity myActivity) {
		new GetUserTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel it returns before calling super. Request 1 is the photo picker, and
		// Crop.getOutput reads the cropped image's URI from its result. Request 0 only reloads the
		// profile through message 3.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case 1:
			if (data != null) {
				Log.e("test", "-----------");
				setHeadImg(Crop.getOutput(data));
			}
			break;
		case 0:
			handler.sendEmptyMessage(3);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick({ R.id.close, R.id.mySet, R.id.headImg, R.id.playerLayout,
			R.id.collectLayout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 返回 */
		case R.id.close:
			finish();
			break;
		/* 设置 */
		case R.id.mySet:
			if (userPojo != null) {
				// Settings open only once the profile has loaded. The whole UserPojo is passed as
				// a Serializable extra.
				mBundle.putSerializable("pojo", userPojo);
				intent.putExtras(mBundle);
				intent.setClass(this, UpdatePersonalActivity.class);
				startActivity(intent);
			}
			break;
		/* 头像 */
		case R.id.headImg:
			// The photo picker opens only when isConnect() is true. The "type" extra is set to
			// true, and the result comes back as request 1.
			if (isConnect()) {
				intent.putExtra("type", true);
				intent.setClass(this, SelectPhotoActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		/* 听过的故事 */
		case R.id.playerLayout:
			currIndex = 0;
			setSelect();
			break;
		/* 收藏的故事 */
		case R.id.collectLayout:
			currIndex = 1;
			setSelect();
			break;
		default:
			break;
		}
	}

	/**
	 * 1 获取当个人信息
	 */
	private class GetUserTask extends AsyncTask<String, String, Boolean> {
		/**
		 * The JSON text stays empty when the request throws, and in that case onPostExecute takes
		 * the failure branch.
		 */
		private String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				json = OkHttpClientFactory.getDefault(MyActivity.this)
						.postJson("http://203.0.113.10/client/user", "");
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					// JsonResult returns a state string. "success" parses the user, "session"
					// stores a fresh copy of this task in asyncTask before message 2 starts login,
					// and any other text becomes errMsg for the toast.
					String state = JsonResult(json);
					if (state.equals("success")) {
						UserJson userJson = new UserJson();
						userPojo = userJson.setJson(json);

						handler.sendEmptyMessage(1);
					} else if (state.equals("session")) {
						asyncTask = new GetUserTask();
						handler.sendEmptyMessage(2);
					} else {
						errMsg = state;
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			} else {
				// A failed request does not set errMsg, so the toast shows whatever errMsg already
				// held.
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 2 听过的故事
	 */
	private class PlayerListTask extends AsyncTask<String, String, Boolean> {
		private String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The shared map is cleared and refilled before each request. This asks for the
				// first 20 played items (offset 0), sorted by finishDate, newest first.
				map.clear();
				map.put("max", "20");
				map.put("offset", "0");
				map.put("sort", "finishDate");
				map.put("order", "desc");

				json = OkHttpClientFactory.getDefault(MyActivity.this)
						.postMap("http://203.0.113.10/client/playedAudios", map);
				Log.e("test", "PlayerListTask:" + json);
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					String state = JsonResult(json);
					if (state.equals("success")) {
						MusicJson musicJson = new MusicJson();
						// The current list is passed in, and whatever setPlayerListJson returns
						// replaces the field.
						MyPlayerList = musicJson.setPlayerListJson(json,
								MyPlayerList, null);
						Log.e("test", "MyPlayerList:" + MyPlayerList.size());
						handler.sendEmptyMessage(4);
					} else if (state.equals("session")) {
						asyncTask = new PlayerListTask();
						handler.sendEmptyMessage(2);
					} else {
						errMsg = state;
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 3 我收藏的故事
	 */
	private class CollectListTask extends AsyncTask<String, String, Boolean> {
		private String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The favorites request sends the same paging and sort parameters as the
				// played-list request, including sorting by finishDate.
				map.clear();
				map.put("max", "20");
				map.put("offset", "0");
				map.put("sort", "finishDate");
				map.put("order", "desc");

				json = OkHttpClientFactory.getDefault(MyActivity.this)
						.postMap("http://203.0.113.10/client/favoriteAudios", map);
				Log.e("test", "CollectListTask:" + json);
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					String state = JsonResult(json);
					if (state.equals("success")) {
						MusicJson musicJson = new MusicJson();
						MyCollectList = musicJson.setPlayerListJson(json,
								MyCollectList, null);
						Log.e("test", "MyCollectList:" + MyCollectList.size());
						handler.sendEmptyMessage(5);
					} else if (state.equals("session")) {
						asyncTask = new CollectListTask();
						handler.sendEmptyMessage(2);
					} else {
						errMsg = state;
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 4 修改孩子头像
	 */
	private class UserAvatarTask extends AsyncTask<String, String, Boolean> {
		private String json = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// If the profile has not loaded, userPojo is null and building the URL throws. The
				// catch then returns false, which leads to message 0.
				json = OkHttpClientFactory.getDefault(MyActivity.this)
						.postFile(
								"http://203.0.113.10/client/updateBabyAvatar/" + userPojo.getBabyId(),
								file);
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					String state = JsonResult(json);
					// Any state other than "session", including an error text, sends message 3.
					// The profile is refetched, and initView redraws the avatar from the server's
					// copy.
					if (state.equals("session")) {
						asyncTask = new UserAvatarTask();
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and can touch views. This is why the tasks hand every UI change to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/* 出错 */
			case 0:
				Toast.makeText(MyActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				break;
			/* 刷新页面 */
			case 1:
				initView();
				break;
			/* 登录超时 */
			case 2:
				startLogin();
				break;
			/* 重新获取个人信息 */
			case 3:
				new GetUserTask().execute();
				break;
			/* 听过的故事 */
			case 4:
				// The count is set before the grid is rebuilt, and it uses the size of the list
				// that was just parsed.
				playerNumber.setText("" + MyPlayerList.size());
				setItemView(playerItemLayout, MyPlayerList);
				break;
			/* 我的收藏 */
			case 5:
				collectNumber.setText("" + MyCollectList.size());
				setItemView(collectItemLayout, MyCollectList);
				break;
			default:
				break;
			}
		}
	};
}
