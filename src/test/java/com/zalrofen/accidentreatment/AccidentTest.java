package com.zalrofen.accidentreatment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.sun.net.httpserver.HttpServer;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.zalrofen.Ui;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.LoggedIn;

/** 事故处理：新建并提交、在待审核列表和详情里看到；退回的事故修改后重新提交；列表加载更多。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccidentTest {

	private LoggedIn in;
	private Context app;

	@Before
	public void setUp() throws Exception {
		in = LoggedIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		in.close();
	}

	private static void chooseInDialog(View field, int item) {
		field.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void fillCar(LinearLayout cars, int i, String name, String plate) {
		((EditText) cars.getChildAt(i).findViewById(R.id.edit1)).setText(name);
		((EditText) cars.getChildAt(i).findViewById(R.id.edit2)).setText(plate);
	}

	private Pendinglist openList(String status) throws Exception {
		final Pendinglist list = Robolectric.buildActivity(Pendinglist.class, new Intent(app, Pendinglist.class).putExtra("status", status))
				.setup().get();
		final ListView lv = rows(list);
		Ui.until(() -> lv.getAdapter() != null);
		shadowOf(lv).populateItems();
		return list;
	}

	private static ListView rows(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.work_flowlist)).getRefreshableView();
	}

	/** 在列表里点事故编号所在的行，打开详情 */
	private AccidentShowView openDetail(Pendinglist list, String no) throws Exception {
		ListView lv = rows(list);
		View row = (View) Ui.withText(lv, no).getParent();
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		final AccidentShowView show = Robolectric.buildActivity(AccidentShowView.class, Ui.nextStarted(list)).setup().get();
		final LinearLayout cars = (LinearLayout) show.findViewById(R.id.car_info_list);
		Ui.until(() -> cars.getChildCount() > 0);
		return show;
	}

	@Test
	public void newAccidentIsSubmittedAndShownForReview() throws Exception {
		accidentTableList home = Robolectric.buildActivity(accidentTableList.class,
				new Intent(app, accidentTableList.class).putExtra("title", "事故处理")).setup().get();
		home.findViewById(R.id.imageButton1).performClick();
		Intent next = Ui.nextStarted(home);
		String no = next.getStringExtra("accident_no");
		assertNotNull(no);

		final NewAccidentTreatment form = Robolectric.buildActivity(NewAccidentTreatment.class, next).setup().get();
		final ListView photos = (ListView) form.findViewById(R.id.photo_list);
		// 道路、受理中心、保险公司和照片分类从服务器取来存进 SQLite
		Ui.until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);
		((EditText) form.findViewById(R.id.editdate)).setText("2019-05-01");
		((EditText) form.findViewById(R.id.edittime)).setText("08:30");
		chooseInDialog(form.findViewById(R.id.editloc1), 0);
		chooseInDialog(form.findViewById(R.id.editloc2), 1);
		chooseInDialog(form.findViewById(R.id.claims_center_ll), 0);

		// 车辆没填当事人：不提交
		Ui.click(form, "提交");
		Ui.until(() -> app.getString(R.string.toast_must).equals(ShadowToast.getTextOfLatestToast()));

		LinearLayout cars = (LinearLayout) form.findViewById(R.id.car_info_list);
		fillCar(cars, 0, "周某", "冀A12345");
		fillCar(cars, 1, "吴某", "冀A54321");
		// 现场全景拍一张
		Ui.click(form, "照片");
		shadowOf(photos).populateItems();
		LinearLayout strip = (LinearLayout) photos.getChildAt(0).findViewById(R.id.photo_strip);
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		Ui.click(form, "提交");
		Ui.until(() -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));

		// 待审核列表里有它，详情显示两辆车、地点、受理中心和照片
		AccidentShowView show = openDetail(openList("1"), no);
		assertEquals(2, ((LinearLayout) show.findViewById(R.id.car_info_list)).getChildCount());
		assertEquals("建设大街建设大街与和平路交口", ((TextView) show.findViewById(R.id.editloc)).getText().toString());
		assertEquals("城区事故理赔中心", ((TextView) show.findViewById(R.id.claims_center)).getText().toString());
		ListView shown = (ListView) show.findViewById(R.id.photo_list);
		shadowOf(shown).populateItems();
		assertEquals(1, ((LinearLayout) shown.getChildAt(0).findViewById(R.id.photo_strip)).getChildCount());
	}

	@Test
	public void newAfterTheSessionEndedOpensNoFormWithTheLastNumber() throws Exception {
		final accidentTableList home = Robolectric.buildActivity(accidentTableList.class,
				new Intent(app, accidentTableList.class).putExtra("title", "事故处理")).setup().get();
		home.findViewById(R.id.imageButton1).performClick();
		assertNotNull(Ui.nextStarted(home).getStringExtra("accident_no"));
		// 会话在别处退出后再点“新建”：转去登录，不拿上次的编号再开一张表
		Ui.post(in.url + app.getString(R.string.login_out_url), in.sess, "");
		home.findViewById(R.id.imageButton1).performClick();
		Ui.until(() -> !home.mpDialog.isShowing());
		assertEquals(login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void returnedAccidentIsEditedAndResubmitted() throws Exception {
		AccidentShowView show = openDetail(openList("2"), "SG201904250003");
		assertEquals(View.VISIBLE, show.findViewById(R.id.btnRight).getVisibility());
		show.findViewById(R.id.btnRight).performClick();
		Intent edit = Ui.nextStarted(show);
		final NewAccidentTreatment form = Robolectric.buildActivity(NewAccidentTreatment.class, edit).setup().get();
		LinearLayout cars = (LinearLayout) form.findViewById(R.id.car_info_list);
		assertEquals(1, cars.getChildCount());
		assertEquals("钱某", ((EditText) cars.getChildAt(0).findViewById(R.id.edit1)).getText().toString());
		assertEquals("城区事故理赔中心", ((TextView) form.findViewById(R.id.centre_text)).getText().toString());
		((EditText) cars.getChildAt(0).findViewById(R.id.edit4)).setText("PDAA2019009");
		Ui.click(form, "提交");
		Ui.until(() -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", Ui.nextStarted(form).getStringExtra("status"));

		// 重新提交后进了待审核，保单号已改
		JSONObject detail = new JSONObject(Ui.post(in.url + app.getString(R.string.url_accident_detail), in.sess, "accident_id=3"));
		assertEquals("PDAA2019009", detail.getJSONArray("users").getJSONObject(0).getString("insurance_no"));
		assertNotNull(Ui.withText(rows(openList("1")), "SG201904250003"));
	}

	@Test
	public void pendingListLoadsMoreWithTheFirstPagesKeys() throws Exception {
		for (int i = 0; i < 11; i++) {
			String id = new JSONObject(Ui.post(in.url + app.getString(R.string.url_accident_no), in.sess, "")).getString("id");
			Ui.post(in.url + app.getString(R.string.url_accident_update), in.sess,
					"accident_id=" + id + "&accident_time=2019-05-02+09:00&location=x&form=x&the_centre=1&name=n&car_no=c" + i);
		}
		Pendinglist list = openList("1");
		ListView lv = rows(list);
		// 第一页 10 条和“查看更多”
		assertEquals(11, lv.getAdapter().getCount());
		lv.getAdapter().getView(10, null, lv).findViewById(R.id.relativeLayout2).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Ui.until(() -> lv.getAdapter().getCount() == 13);
		shadowOf(lv).populateItems();
		TextView last = (TextView) lv.getAdapter().getView(11, null, lv).findViewById(R.id.create_userText);
		assertEquals("SG201905010001", last.getText().toString());
	}

	@Test
	public void pendingListAsksForMoreOffTheMainThread() throws Exception {
		final Pendinglist list = openList("1");
		ReflectionHelpers.setField(list, "httprequest", standin.Ui.refusingTheMainThread());
		ReflectionHelpers.<View> getField(list, "morebutton").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final TextView moretext = ReflectionHelpers.getField(list, "moretext");
		Ui.until(() -> moretext.getText().toString().equals(list.getString(R.string.all_been_loaded)));
	}

	@Test
	public void passAuditAsksForMoreOffTheMainThread() throws Exception {
		final Pass_Audit list = Robolectric.buildActivity(Pass_Audit.class).setup().get();
		Ui.until(() -> list.findViewById(R.id.linearLayout1).getVisibility() == View.GONE);
		// 替身服务器没有 index 标签的行，首页空着；像有行时那样给列表一个适配器
		ReflectionHelpers.setField(list, "adapter", list.new MyListAdapter(list));
		ReflectionHelpers.setField(list, "httprequest", standin.Ui.refusingTheMainThread());
		ReflectionHelpers.<View> getField(list, "morebutton").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final TextView moretext = ReflectionHelpers.getField(list, "moretext");
		Ui.until(() -> moretext.getText().toString().equals(list.getString(R.string.all_been_loaded)));
	}

	@Test
	public void pendingListKeepsItsRowsWhileRefreshing() throws Exception {
		final Pendinglist list = openList("2");
		final ListView lv = rows(list);
		final int shown = lv.getAdapter().getCount();
		// 下拉刷新的请求发出时，列表里仍是正在显示的那些行
		final int[] whileAsking = { -1 };
		ReflectionHelpers.setField(list, "httprequest", new HttpRequest() {
			@Override
			public String getDataList(String path, String phpsessid, String listStatus, String uid) {
				whileAsking[0] = lv.getAdapter().getCount();
				return super.getDataList(path, phpsessid, listStatus, uid);
			}
		});
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(list.findViewById(R.id.work_flowlist), "onRefreshListener").onRefresh();
		Ui.until(() -> whileAsking[0] >= 0);
		assertEquals(shown, whileAsking[0]);
	}

	@Test
	public void pendingListRefreshTellsTheListViewAtOnce() throws Exception {
		final Pendinglist list = openList("2");
		final ListView lv = rows(list);
		// 事故都已处理，刷新时服务器答无数据：清空行的同一步里告诉 ListView
		in.table("accident").clear();
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(list.findViewById(R.id.work_flowlist), "onRefreshListener").onRefresh();
		standin.Ui.untilQueuedTasksRan();
		LinkedList<?> shown = ReflectionHelpers.getStaticField(Pendinglist.class, "mListItems");
		while (!shown.isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void pendingListRefreshKeepsItsRowsWhenItFails() throws Exception {
		final Pendinglist list = openList("2");
		final ListView lv = rows(list);
		final int shown = lv.getAdapter().getCount();
		// 刷新时服务器出错，答的是一句错误信息
		HttpServer http = ReflectionHelpers.getField(in.server, "http");
		http.createContext(app.getString(R.string.url_accident_list), x -> {
			byte[] error = "数据库连接失败".getBytes("UTF-8");
			x.sendResponseHeaders(200, error.length);
			x.getResponseBody().write(error);
			x.close();
		});
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(list.findViewById(R.id.work_flowlist), "onRefreshListener").onRefresh();
		Ui.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(shown, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	/** 打开通行审核；替身服务器没有 index 标签的行：像首页带回一行时那样放上一行和适配器 */
	private static Pass_Audit passAuditShowingOneRow() throws Exception {
		final Pass_Audit list = Robolectric.buildActivity(Pass_Audit.class).setup().get();
		Ui.until(() -> list.findViewById(R.id.linearLayout1).getVisibility() == View.GONE);
		LinkedList<Map<String, Object>> one = new LinkedList<Map<String, Object>>();
		one.add(new HashMap<String, Object>());
		ReflectionHelpers.setStaticField(Pass_Audit.class, "mListItems", one);
		ReflectionHelpers.setField(list, "adapter", list.new MyListAdapter(list));
		return list;
	}

	@Test
	public void passAuditKeepsItsRowsWhileRefreshing() throws Exception {
		final Pass_Audit list = passAuditShowingOneRow();
		final Pass_Audit.MyListAdapter adapter = ReflectionHelpers.getField(list, "adapter");
		final int[] whileAsking = { -1 };
		ReflectionHelpers.setField(list, "httprequest", new HttpRequest() {
			@Override
			public String getDataList(String path, String phpsessid, String listStatus, String uid) {
				whileAsking[0] = adapter.getCount();
				return super.getDataList(path, phpsessid, listStatus, uid);
			}
		});
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener> getField(list.findViewById(R.id.work_flowlist), "onRefreshListener").onRefresh();
		Ui.until(() -> whileAsking[0] >= 0);
		assertEquals(1, whileAsking[0]);
	}

	@Test
	public void passAuditRefreshKeepsItsRowsWhenItFailsAndTellsTheListViewAtOnce() throws Exception {
		final Pass_Audit list = passAuditShowingOneRow();
		final Pass_Audit.MyListAdapter adapter = ReflectionHelpers.getField(list, "adapter");
		final ListView lv = rows(list);
		lv.setAdapter(adapter);
		PullToRefreshBase.OnRefreshListener pull = ReflectionHelpers.getField(list.findViewById(R.id.work_flowlist), "onRefreshListener");
		// 刷新时服务器出错，答的是一句错误信息：显示着的行留着
		HttpServer http = ReflectionHelpers.getField(in.server, "http");
		http.createContext(app.getString(R.string.url_accident_list), x -> {
			byte[] error = "数据库连接失败".getBytes("UTF-8");
			x.sendResponseHeaders(200, error.length);
			x.getResponseBody().write(error);
			x.close();
		});
		pull.onRefresh();
		Ui.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(1, adapter.getCount());
		// 服务器答无数据：清空行的同一步里告诉 ListView
		http.removeContext(app.getString(R.string.url_accident_list));
		pull.onRefresh();
		standin.Ui.untilQueuedTasksRan();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void passAuditScrolledTwiceToTheFooterAsksForThePageOnce() throws Exception {
		final Pass_Audit list = Robolectric.buildActivity(Pass_Audit.class).setup().get();
		Ui.until(() -> list.findViewById(R.id.linearLayout1).getVisibility() == View.GONE);
		Pass_Audit.MyListAdapter adapter = list.new MyListAdapter(list);
		ReflectionHelpers.setField(list, "adapter", adapter);
		final int[] asked = { 0 };
		ReflectionHelpers.setField(list, "httprequest", new HttpRequest() {
			@Override
			public String getDataMore(String path, String phpsessid, String listStatus, String currentItems) {
				asked[0]++;
				return super.getDataMore(path, phpsessid, listStatus, currentItems);
			}
		});
		// 拖到页脚再松手：滚动状态先后报两次
		ListView lv = rows(list);
		ReflectionHelpers.setField(list, "lastVisibleIndex", adapter.getCount());
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final View more = ReflectionHelpers.getField(list, "morebutton");
		Ui.until(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(1, asked[0]);
	}
}
