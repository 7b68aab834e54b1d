/*
 * Opens EventContentActivity on events taken from the events tab's first page and checks what the
 * detail list shows. Row 0 is a header whose fields follow formatting rules for dates, price, age
 * and phone. The following rows hold the description split at its images. Other tests cover the
 * call confirmation, the toast for an empty phone, and events fetched by id, which need a login
 * first.
 */
package com.milarix.easy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milarix.easy.domain.EventPojo;
import com.milarix.easy.http.OkHttpClientFactory;
import com.milarix.easy.json.EventListJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventContentActivityTest {

	/**
	 * Fetched in setUp with the app's own HTTP client and parsed by EventListJson, as the list
	 * screen does. Indexes 0–4 are the fixtures each test opens.
	 */
	private List<EventPojo> shanghai;

	@Before
	public void setUp() throws Exception {
		AppSupport.backend();
		// the events tab's first page of 上海, as EventFragment reads it
		Map<String, String> map = new HashMap<String, String>();
		map.put("city", "上海");
		map.put("page", "1");
		String json = OkHttpClientFactory.getDefault(RuntimeEnvironment.getApplication())
				.get("http://www.event-service.example/api/activity/list", map);
		shanghai = new EventListJson().setEventJson(new ArrayList<EventPojo>(), json);
	}

	private static EventContentActivity open(Intent intent) {
		// setup() runs the activity through create, start and resume, so the views are laid out
		// when this returns.
		return Robolectric.buildActivity(EventContentActivity.class, intent).setup().get();
	}

	private EventContentActivity open(int index) {
		return open(new Intent().putExtra("pojo", shanghai.get(index)));
	}

	private static ListView list(EventContentActivity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

	/** Row i of the detail list as the screen shows it (0 is the header). */
	private static View row(EventContentActivity activity, int i) {
		// A null convertView makes the adapter build a fresh row, so each call reflects only the
		// adapter's current data.
		return list(activity).getAdapter().getView(i, null, list(activity));
	}

	private static String text(View row, int id) {
		View view = row.findViewById(id);
		// Any visibility other than VISIBLE, including INVISIBLE, reads as "(gone)", so hidden
		// fields can be compared as text.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(gone)";
	}

	private static String header(EventContentActivity activity) {
		View h = row(activity, 0);
		// Joins seven header fields with |, so a single assertEquals covers every formatting rule
		// at once.
		return text(h, R.id.date) + "|" + text(h, R.id.time) + "|" + text(h, R.id.money) + "|" + text(h, R.id.type)
				+ "|" + text(h, R.id.age) + "|" + text(h, R.id.phone) + "|" + text(h, R.id.signUpReason);
	}

	@Test
	public void showsTheEventFromTheListWithItsTextSplitAtTheImages() {
		EventContentActivity activity = open(0);
		View header = row(activity, 0);
		assertEquals("周末亲子绘本阅读会", text(header, R.id.title));
		assertEquals("徐汇区漕溪北路 100 号 童书馆三楼", text(header, R.id.address));
		assertEquals("12-19|10:00-11:30|免费|阅读|3~6岁|021-60000001|名额有限，请提前报名", header(activity));

		// One header plus two text segments: the description was split once at its single image.
		assertEquals(3, list(activity).getAdapter().getCount());
		View first = row(activity, 1);
		assertEquals("和孩子一起读绘本，认识新朋友。", text(first, R.id.text));
		// The first segment is followed by the image. The last segment has none, so its image view
		// is GONE.
		assertEquals(View.VISIBLE, first.findViewById(R.id.image).getVisibility());
		View second = row(activity, 2);
		assertEquals("活动结束后可以借阅绘本回家。", text(second, R.id.text));
		assertEquals(View.GONE, second.findViewById(R.id.image).getVisibility());
	}

	@Test
	public void headerRules() {
		// a date range, a price
		assertEquals("12/20-01/10|14:00-16:00|80元|手工|4~8岁|021-60000002|(gone)", header(open(1)));
		// all year, all day, no price, type, age, phone or reason; text from descriptionV2
		EventContentActivity allYear = open(2);
		// Defaults fill every missing field, and the reason field stays hidden.
		assertEquals("全年|全天|免费|其他|年龄不限|暂无电话|(gone)", header(allYear));
		assertEquals("跟着讲解员认识恐龙化石。", text(row(allYear, 1), R.id.text));
		// price -1: ask the organiser; text without image tags shows the event's images under it
		EventContentActivity ask = open(3);
		assertEquals("咨询商家", text(row(ask, 0), R.id.money));
		// With no image tags in the text, the row's layout holds three child views below the text.
		assertEquals(3, ((LinearLayout) row(ask, 1).findViewById(R.id.layout)).getChildCount());
		// from another data origin: ask the organiser whatever the price
		assertEquals("咨询商家", text(row(open(4), 0), R.id.money));
	}

	@Test
	public void callAsksFirstAndAnEmptyPhoneToasts() {
		EventContentActivity activity = open(0);
		activity.findViewById(R.id.phone_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否呼叫021-60000001", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The call intent is started from a posted task, so the main looper must run before
		// getNextStartedActivity can see it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-60000001", call.getDataString());

		EventContentActivity noPhone = open(2);
		noPhone.findViewById(R.id.phone_layout).performClick();
		assertEquals("手机号码为空。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fetchedByIdAsksForLoginThenShowsOrToasts() throws Exception {
		// With status false the activity fetches the event by activityId instead of reading a
		// "pojo" extra.
		Intent byId = new Intent().putExtra("status", false).putExtra("activityId", "2");
		EventContentActivity activity = open(byId);
		// Without a login it starts LoginActivity, and the detail list stays hidden.
		AppSupport.waitForStart(activity, LoginActivity.class);
		assertEquals(View.GONE, list(activity).getVisibility());

		// logged in as the app does on its first run
		AppSupport.waitForStart(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MoreTabActivity.class);
		final EventContentActivity shown = open(byId);
		// The fetch is asynchronous, so the test polls until the list is shown rather than
		// asserting straight away.
		AppSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(shown).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("冬季亲子手工课", text(row(shown, 0), R.id.title));

		// An id the backend does not know ends in the busy-server toast, which the test polls for.
		open(new Intent().putExtra("status", false).putExtra("activityId", "999"));
		AppSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "服务器正忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
