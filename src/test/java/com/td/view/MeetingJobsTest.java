package com.td.view;

import static com.td.view.Calls.texts;
import static com.td.view.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.TongDagov.CaptureActivity;
import com.android.TongDagov.NewMettingActivity;
import com.android.TongDagov.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.td.lib.HttpRequest;
import com.td.list.DocumentListsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.LoggedIn;

/** 会议：详情、表决、扫码签到（会议详情与定位签到两条路）、旧版页的委托、新建会议（含未选人员的检查） */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingJobsTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
		// FileProvider 把目录存在静态缓存里，而 Robolectric 给每个测试新的目录
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** 会场张贴的签到二维码 */
	static Bitmap photoOfCode(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
				java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		return b;
	}

	/** 相机：把拍下的图片写进扫一扫交来的 content:// 地址（null：没拍下什么），再返回 */
	static void camera(CaptureActivity capture, Bitmap photo) throws Exception {
		Intent shot = shadowOf(capture).getNextStartedActivity();
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		if (photo != null) {
			OutputStream o = capture.getContentResolver().openOutputStream(out);
			photo.compress(Bitmap.CompressFormat.PNG, 100, o);
			o.close();
		}
		shadowOf(capture).receiveResult(shot, Activity.RESULT_OK, null);
	}

	static final String CODE = "Meeting_Sign_In:{\"meeting_name\":\"月度工作例会\",\"meeting_time\":\"09:00\",\"meeting_id\":\"1\"}";

	@Test
	public void detailVoteAndSignInByScanning() throws Exception {
		Intent open = new Intent().putExtra("meeting_id", "1").putExtra("detail_url", "/mobile/meeting/detail/id/1");
		final meetingview2 detail = Robolectric.buildActivity(meetingview2.class, open).setup().get();
		final View content = detail.findViewById(R.id.linearLayout1);
		until(() -> texts(content).contains("月度工作例会") && withText(content, "例会时间调整") != null);
		assertEquals("签到", ((Button) detail.findViewById(R.id.signin_button)).getText().toString());

		// 固定的“投票”按钮打开本会的表决
		detail.findViewById(R.id.vote_button).performClick();
		final meetingVote fixed = Robolectric.buildActivity(meetingVote.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		until(() -> "例会时间调整".equals(((TextView) fixed.findViewById(R.id.titleText)).getText().toString()));
		assertTrue(texts(content).contains("主持人\n张伟\n参会人员\n李娜,王强\n联系人\n张伟\n联系电话\n13800000002\n"));

		// 表决
		withText(content, "例会时间调整").performClick();
		final meetingVote2 vote = Robolectric.buildActivity(meetingVote2.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		final ListView items = (ListView) vote.findViewById(R.id.voteList);
		until(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3);
		vote.ensureSignIn(null);
		View agree = items.getAdapter().getView(1, null, items);
		assertEquals("同意", ((TextView) agree.findViewById(R.id.titleText)).getText().toString());
		agree.findViewById(R.id.radioButton).performClick();
		vote.ensureSignIn(null);
		until(() -> "您已投票".equals(((Button) vote.findViewById(R.id.ensure_button)).getText().toString()));
		assertEquals("1", ((TextView) items.getAdapter().getView(1, null, items).findViewById(R.id.numText)).getText().toString());

		// 扫码签到
		detail.onSignIn(null);
		Intent scan = shadowOf(detail).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		camera(capture, photoOfCode(CODE));
		Intent sign = shadowOf(capture).getNextStartedActivity();
		assertEquals(meetingSignInView.class.getName(), sign.getComponent().getClassName());
		final meetingSignInView signIn = Robolectric.buildActivity(meetingSignInView.class, sign).setup().get();
		assertEquals("月度工作例会", ((TextView) signIn.findViewById(R.id.meetingNameText)).getText().toString());
		signIn.ensureSignIn(null);
		until(() -> "签到成功".equals(((Button) signIn.findViewById(R.id.ensure_button)).getText().toString()));

		final meetingview2 again = Robolectric.buildActivity(meetingview2.class, open).setup().get();
		until(() -> "已签到".equals(((Button) again.findViewById(R.id.signin_button)).getText().toString()));

		// 定位签到：先扫会议的码，再签到；已签过时服务器答 EXIST
		final SignInView located = Robolectric.buildActivity(SignInView.class).setup().get();
		located.ensureSignIn(null);
		Intent scanForResult = shadowOf(located).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanForResult.getComponent().getClassName());
		shadowOf(located).receiveResult(scanForResult, Activity.RESULT_OK, new Intent().putExtra("scanningResult", CODE));
		until(() -> "已签到".equals(((Button) located.findViewById(R.id.ensure_button)).getText().toString()));
	}

	@Test
	public void signInByLocationAsksOffTheMainThread() throws Exception {
		final SignInView located = Robolectric.buildActivity(SignInView.class).setup().get();
		final Button ensure = (Button) located.findViewById(R.id.ensure_button);
		final String before = ensure.getText().toString();
		located.ensureSignIn(null);
		shadowOf(located).receiveResult(shadowOf(located).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("scanningResult", CODE));
		// 主线程上连网会被平台拒绝：按下时回复还不能到，之后在主线程上显示
		assertEquals(before, ensure.getText().toString());
		until(() -> "签到成功".equals(ensure.getText().toString()));
	}

	@Test
	public void signInByLocationStopsItsClockWhenClosed() throws Exception {
		ActivityController<SignInView> screen = Robolectric.buildActivity(SignInView.class).setup();
		Thread clock = ReflectionHelpers.getField(screen.get(), "thread");
		screen.pause().stop().destroy();
		clock.join(5000);
		assertFalse(clock.isAlive());
	}

	@Test
	public void signInByLocationIgnoresAScannedProductBarcode() throws Exception {
		final SignInView located = Robolectric.buildActivity(SignInView.class).setup().get();
		final Button ensure = (Button) located.findViewById(R.id.ensure_button);
		final String before = ensure.getText().toString();
		located.ensureSignIn(null);
		// 扫到的是商品条码
		shadowOf(located).receiveResult(shadowOf(located).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("scanningResult", "6901234567892"));
		assertEquals(before, ensure.getText().toString());
	}

	@Test
	public void longPressOnAMeetingWithoutVotesKeepsTheScreen() throws Exception {
		final meetingVote2 vote = Robolectric.buildActivity(meetingVote2.class, new Intent().putExtra("vote_url", "/mobile/meeting/votes/id/2")).setup().get();
		until(() -> vote.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		// 会议 2 没有投票（NODATA），列表没有 adapter：长按确定按钮不能崩
		vote.findViewById(R.id.ensure_button).performLongClick();
		assertEquals(null, ((ListView) vote.findViewById(R.id.voteList)).getAdapter());
	}

	@Test
	public void voteIsSentOffTheMainThread() throws Exception {
		final meetingVote2 vote = Robolectric.buildActivity(meetingVote2.class, new Intent().putExtra("vote_url", "/mobile/meeting/votes/id/1/vote/1")).setup().get();
		final ListView items = (ListView) vote.findViewById(R.id.voteList);
		until(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3);
		items.getAdapter().getView(1, null, items).findViewById(R.id.radioButton).performClick();
		vote.ensureSignIn(null);
		// 主线程上连网会被平台拒绝：按下时表决还不能有回复，之后在主线程上重新载入
		assertEquals(null, ShadowToast.getLatestToast());
		until(() -> "您已投票".equals(((Button) vote.findViewById(R.id.ensure_button)).getText().toString()));
		assertEquals("投票成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailAvatarIsFetchedOffTheMainThread() throws Exception {
		// 如同真机：主线程上连网，平台抛 NetworkOnMainThreadException
		ProxySelector was = ProxySelector.getDefault();
		final List<String> avatars = new java.util.concurrent.CopyOnWriteArrayList<String>();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
				if (uri.getPath().startsWith("/mobile/default/avatar/")) avatars.add(uri.getPath());
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			final meetingview2 detail = Robolectric.buildActivity(meetingview2.class, new Intent().putExtra("meeting_id", "1")
					.putExtra("detail_url", "/mobile/meeting/detail/id/1")).setup().get();
			until(() -> texts(detail.findViewById(R.id.linearLayout1)).contains("月度工作例会") && !avatars.isEmpty());
		} finally {
			ProxySelector.setDefault(was);
		}
	}

	@Test
	public void voteReloadKeepsTheListViewInStep() throws Exception {
		final meetingVote2 vote = Robolectric.buildActivity(meetingVote2.class, new Intent().putExtra("vote_url", "/mobile/meeting/votes/id/1/vote/1")).setup().get();
		final ListView items = (ListView) vote.findViewById(R.id.voteList);
		until(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3);
		final CountDownLatch reload = new CountDownLatch(1);
		ReflectionHelpers.setField(vote, "httprequest", new HttpRequest() {
			@Override
			public String getDataList(String path, String phpsessid, String listStatus, String uid) {
				try {
					reload.await();
				} catch (InterruptedException e) {
				}
				return super.getDataList(path, phpsessid, listStatus, uid);
			}
		});
		items.getAdapter().getView(1, null, items).findViewById(R.id.radioButton).performClick();
		vote.ensureSignIn(null);
		// 投票成功后清空重载：等回复时 ListView 的行数得与 adapter 一致，滑动才不会取不存在的行
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(items.getAdapter().getCount(), items.getCount());
		reload.countDown();
		until(() -> "您已投票".equals(((Button) vote.findViewById(R.id.ensure_button)).getText().toString()));
	}

	@Test
	public void detailWithoutAnAnswerStopsLoading() throws Exception {
		// 网络不通：详情请求没有回复
		oa.close();
		final meetingview2 detail = Robolectric.buildActivity(meetingview2.class, new Intent().putExtra("meeting_id", "1")
				.putExtra("detail_url", "/mobile/meeting/detail/id/1")).setup().get();
		until(() -> detail.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
	}

	@Test
	public void delegateOnOldPage() throws Exception {
		final meetingview old = Robolectric.buildActivity(meetingview.class, new Intent().putExtra("id", "1").putExtra("meeting_id", "1")
				.putExtra("detail_url", "/mobile/meeting/detail/id/1")).setup().get();
		old.findViewById(R.id.single_chat).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		pick.findViewById(R.id.select).performClick();
		Map<String, Object> liu = new HashMap<String, Object>();
		liu.put("user_uid", "5");
		liu.put("user_name", "刘洋");
		ArrayList<Map<String, Object>> people = new ArrayList<Map<String, Object>>(java.util.Collections.singletonList(liu));
		shadowOf(old).receiveResult(shadowOf(old).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("mChoosedItems", people));
		// 送出的受托人为 "5,"
		pick.findViewById(R.id.ensure).performClick();
		until(() -> old.isFinishing());
		assertEquals("已委托", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(application = com.android.TongDagov.Userinfo.class)
	public void gridTileScansWhatTheCameraTakes() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, DocumentListsTest.fromGrid("扫一扫")).setup().get();
		TextView result = (TextView) capture.findViewById(R.id.resultText);
		camera(capture, null);
		assertEquals("未能取得图片，请重新扫描", result.getText().toString());
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		capture.OnScan(null);
		camera(capture, blank);
		assertEquals("未识别到二维码，请重新扫描", result.getText().toString());
		capture.OnScan(null);
		camera(capture, photoOfCode("三楼会议室"));
		assertEquals("三楼会议室", result.getText().toString());
	}

	@Test
	public void createMeetingWithPeopleAndAttachment() throws Exception {
		final NewMettingActivity form = Robolectric.buildActivity(NewMettingActivity.class).setup().get();
		form.OnSend(null);
		assertEquals(form.getString(R.string.select_at_least), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) form.findViewById(R.id.mettingname)).setText("季度总结会");
		// 开始时间由时间轮选出
		final java.text.SimpleDateFormat minute = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		final String before = minute.format(new java.util.Date());
		form.buttonClick(form.findViewById(R.id.relativeLayout22));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> {
			String chosen = ((EditText) form.findViewById(R.id.start_time)).getText().toString();
			return chosen.equals(before) || chosen.equals(minute.format(new java.util.Date()));
		});
		((EditText) form.findViewById(R.id.endtime)).setText("2030-01-10 11:00");
		((EditText) form.findViewById(R.id.metting_addr)).setText("二楼会议室");
		form.AddCopy(null);
		Intent pick = shadowOf(form).getNextStartedActivity();
		ArrayList<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
		Map<String, Object> wang = new HashMap<String, Object>();
		wang.put("user_uid", "4");
		wang.put("user_name", "王强");
		people.add(wang);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("mChoosedItems", people));
		form.addattach(null);
		Intent choose = shadowOf(form).getNextStartedActivity();
		File agenda = new File(RuntimeEnvironment.getApplication().getCacheDir(), "议程.txt");
		FileOutputStream out = new FileOutputStream(agenda);
		out.write("一、总结；二、部署".getBytes("UTF-8"));
		out.close();
		shadowOf(form).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("file", agenda.getAbsolutePath()));
		form.OnSend(null);
		until(() -> form.isFinishing());

		String list = Calls.post(oa, form.getString(R.string.url_meeting), "A", "loadList", "p", oa.uid + ";" + oa.sess, "FTYPE", "meeting");
		org.json.JSONObject first = new org.json.JSONArray(list).getJSONObject(0);
		assertEquals("季度总结会", first.getString("name"));
		assertEquals("二楼会议室", first.getString("meeting_address"));
		assertEquals("1", first.getString("has_attachment"));
	}
}
