/*
 * Shows one event's content as a list mixing text and images, taking the event either from the
 * launching intent or, when the status extra is false, from a network request by activityId made
 * on a background thread. Both paths end in handler message 4, which splits the content into text
 * parts and image URLs and hands them to the adapter; message 3 starts login and 0 shows an error
 * toast. A call button offers to dial the event's phone number after confirmation.
 */
package com.milarix.easy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milarix.easy.adapter.EventContentAdapter;
import com.milarix.easy.base.BaseActivity;
import com.milarix.easy.domain.EventPojo;
import com.milarix.easy.json.EventContentJson;
import com.milarix.easy.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EventContentActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.listview)
	private ListView listview;
	private EventContentAdapter textImageAdapter;
	private String[] textArray;
	private List<String> imgList;
	private EventPojo eventContentPojo = null;
	private String errorStr = "服务器正忙，请稍后再试", eventID;
	private boolean status = true;
	private AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_content);

		// Injection must run before initView, which uses the injected listview.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		intent = getIntent();
		builder = new AlertDialog.Builder(this);
		textImageAdapter = new EventContentAdapter(this);
		status = intent.getBooleanExtra("status", true);
		imgList = new ArrayList<String>();

		if (status) {
			eventContentPojo = (EventPojo) intent.getSerializableExtra("pojo");
			handler.sendEmptyMessage(4);

		} else {
			listview.setVisibility(View.GONE);
			eventID = intent.getStringExtra("activityId");
			new Thread(new getActivity()).start();
		}
	}

	public void splitStr(String str) {
		// Lazy match, so each image tag pair is taken separately; e.g.
		// a<image>x.png</image>b<image>y.png</image> adds x.png and y.png to imgList and leaves
		// textArray as [a, b]. Since . does not match line breaks, a tag pair spanning lines is
		// not matched.
		String regex = "<image>.+?</image>";
		// 定义一个模式规则
		Pattern p = Pattern.compile(regex);
		// 定义一个匹配器，制定在str中查找p模式的字符串
		Matcher m = p.matcher(str);

		// 判读是否匹配，非空则返回true
		while (m.find()) {
			// 获取匹配的字符串
			String image = m.group().replaceAll("<image>", "")
					.replaceAll("</image>", "");
			imgList.add(image);
		}

		// split drops trailing empty strings, so content ending with an image tag has as many text
		// parts as images instead of one more; e.g. a<image>x</image> gives [a].
		textArray = str.split(regex);
	}

	/**
	 * 把date中的"-"替换为"/"，只有含"-"才进行替换
	 */
	public String splitDath(String str) {
		String s = str;
		if (s.contains("-")) {
			s = s.replaceAll("-", "/");
		}
		return s;
	}

	/**
	 * Runs on a worker thread; results reach the UI only through handler messages, so
	 * eventContentPojo is written here and read in case 4.
	 */
	class getActivity implements Runnable {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			String json;
			try {
				map.put("id", eventID);
				json = Tools.doGET("http://www.event-service.example/api/activity/simple_get", map,
						EventContentActivity.this);
				JSONObject object = new JSONObject(json);

				if (object.getString("result").equals("1")) {
					EventContentJson eventJson = new EventContentJson();
					eventContentPojo = eventJson.setEventJson(json);
					handler.sendEmptyMessage(4);

				} else if (object.toString().contains("errCode")
						&& object.getString("errCode").equals("1001")) {
					// The contains check guards getString, which throws when errCode is missing;
					// code 1001 leads to login.
					handler.sendEmptyMessage(3);

				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	public void call() {
		// Dialling needs a non-empty phone; the dialog asks for confirmation before an ACTION_CALL
		// intent is started.
		if (eventContentPojo != null && !eventContentPojo.getPhone().equals("")) {
			try {
				builder.setMessage("是否呼叫" + eventContentPojo.getPhone());
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
										+ eventContentPojo.getPhone()));
								startActivity(intent);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "手机号码为空。", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	@OnClick({ R.id.exit, R.id.phone_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		case R.id.phone_layout:
			call();
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), errorStr,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				startLogin();
				break;
			case 4:
				if (eventContentPojo != null) {
					listview.setVisibility(View.VISIBLE);
					String content = eventContentPojo.getContent();
					splitStr(content);
					textImageAdapter
							.setListAdapter(textArray, imgList,
									eventContentPojo.getImage_list(),
									eventContentPojo);

					// The adapter is attached only once; later renders just refill it.
					if (listview.getAdapter() == null) {
						listview.setAdapter(textImageAdapter);
					}
				} else {
					listview.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
}
