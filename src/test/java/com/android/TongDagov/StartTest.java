package com.android.TongDagov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.LoggedIn;
import standin.OaServer;
import standin.Ui;

/**
 * 程序的启动：登录页填服务器地址、用户名和密码，登录后进入主界面。
 * README 的启动命令也跑这里：-Dstart.out=目录 时打印每个界面的文字并存截图，
 * -Dstart.user / -Dstart.password 换用户。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	private OaServer server;

	@Before
	public void startServer() throws Exception {
		server = new OaServer(Integer.getInteger("start.port", 0));
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 像用户一样：在登录页编辑地址、填用户名密码、点登录 */
	private login logIn(String address, String user, String password) throws Exception {
		login l = Robolectric.buildActivity(login.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		show("login", l);
		l.editaddress(null);
		Intent edit = shadowOf(l).getNextStartedActivity();
		addressedit a = Robolectric.buildActivity(addressedit.class, edit).setup().get();
		((EditText) a.findViewById(R.id.p_name1)).setText("单位");
		((EditText) a.findViewById(R.id.p_address1)).setText(address);
		show("addressedit", a);
		a.findViewById(R.id.button1).performClick();
		shadowOf(l).receiveResult(edit, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		((EditText) l.findViewById(R.id.Username)).setText(user);
		((EditText) l.findViewById(R.id.Password)).setText(password);
		l.findViewById(R.id.loginButton).performClick();
		return l;
	}

	@Test
	public void seededUserReachesTheMainScreenAndItsGrid() throws Exception {
		final login l = logIn(server.getUrl(), System.getProperty("start.user", LoggedIn.USER),
				System.getProperty("start.password", LoggedIn.PASSWORD));
		Intent main = Ui.nextStarted(l);
		assertEquals(ispirittab.class.getName(), main.getComponent().getClassName());
		ispirittab tab = Robolectric.buildActivity(ispirittab.class, main).setup().get();
		show("ispirittab", tab);
		// Robolectric 不能在 ActivityGroup 里启动子界面：四个标签页的界面照 ispirittab 的 Intent 单独打开
		final siximage grid = Robolectric.buildActivity(siximage.class, new Intent(tab, siximage.class)).setup().get();
		Ui.until(() -> Ui.texts(grid.getWindow().getDecorView()).contains("工作流"));
		show("siximage", grid);
		// 宫格里每个内置模块的图标都打开它的模块
		java.util.Set<String> opened = new java.util.TreeSet<String>();
		for (android.widget.GridView gv : grids(grid.getWindow().getDecorView(), new java.util.ArrayList<android.widget.GridView>())) {
			for (int i = 0; i < gv.getChildCount(); i++) {
				gv.performItemClick(gv.getChildAt(i), i, i);
				Intent next = shadowOf(grid).getNextStartedActivity();
				if (next != null && next.getComponent() != null) opened.add(next.getComponent().getShortClassName());
			}
		}
		for (String module : new String[] { "com.td.list.emailTable", "com.td.list.notifylist", "com.td.list.workflowTable",
				"com.td.list.newslist", "com.td.list.calendarlist", "com.td.list.diarylist", "com.td.list.filelist",
				"com.td.list.contactsearch", "com.td.view.weatherview", "com.td.list.hrlist", "com.td.list.documentTable2",
				"com.td.list.timelinelist", "com.td.list.supervisionlist", ".CaptureActivity", "com.td.list.collectlist",
				"com.td.list.meetinglist", "com.td.list.LeaderSchedule", "com.zalrofen.accidentreatment.accidentTableList",
				"com.zalrofen.Illegalparking.IllegalParkingList", "com.zalrofen.gis.Footprint", "com.td.view.MotivateCheck",
				"com.td.list.PeriodicalList", "com.td.list.DiscussAreaList", "com.td.view.NewWeatherview",
				"com.td.list.NoteCategoryList" })
			assertTrue(module + " in " + opened, opened.contains(module));
		Class<?>[] tabs = { com.td.list.MessegeMainActivity.class, moreinfo.class, com.td.list.smslist.class };
		for (Class<?> c : tabs) {
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) c, new Intent(tab, c)).setup().get();
			Ui.idle();
			show(c.getSimpleName(), a);
		}
	}

	@Test
	public void mainGridLeftAndReturnedToListensForPushOnce() throws Exception {
		LoggedIn ll = LoggedIn.start();
		try {
			org.robolectric.android.controller.ActivityController<siximage> c = Robolectric.buildActivity(siximage.class).setup();
			for (int i = 0; i < 2; i++) c.pause().stop().restart().resume();
			int pushoa = 0;
			for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers())
				if (w.getIntentFilter().hasAction("pushoa")) pushoa++;
			assertEquals(1, pushoa);
		} finally {
			ll.close();
		}
	}

	@Test
	public void dynamicPasswordUserWithoutSavedPasswordReachesTheGrid() throws Exception {
		LoggedIn ll = LoggedIn.start();
		try {
			// 服务器要求动态口令，登录时没有勾选保存密码（保存的密码为空）
			org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("login", Activity.MODE_PRIVATE).edit()
					.putString("secure_key", "1").commit();
			final siximage grid = Robolectric.buildActivity(siximage.class).setup().get();
			Ui.until(() -> Ui.texts(grid.getWindow().getDecorView()).contains("工作流"));
		} finally {
			ll.close();
		}
	}

	@Test
	public void dynamicPasswordIsCutOnceWhenTheGridIsRecreated() throws Exception {
		LoggedIn ll = LoggedIn.start();
		try {
			// 保存的密码后面带着六位动态口令；主界面打开后屏幕一转，宫格重建
			android.content.SharedPreferences login = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("login", Activity.MODE_PRIVATE);
			login.edit().putString("secure_key", "1").putString("password", LoggedIn.PASSWORD + "654321").commit();
			Robolectric.buildActivity(siximage.class).setup().recreate();
			assertEquals(LoggedIn.PASSWORD, login.getString("password", null));
		} finally {
			ll.close();
		}
	}

	@Test
	public void blackThemeGridShowsTheLeaderSchedule() throws Exception {
		LoggedIn ll = LoggedIn.start();
		try {
			// 黑色主题，没有用户应用列表：宫格按 login_func_str 排，其中有 schedule（领导日程）
			org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("login", Activity.MODE_PRIVATE).edit()
					.putInt("theme", R.style.AppTheme_Black).putString("user_app_list", "").commit();
			final siximage grid = Robolectric.buildActivity(siximage.class).setup().get();
			Ui.until(() -> Ui.texts(grid.getWindow().getDecorView()).contains("schedule"));
		} finally {
			ll.close();
		}
	}

	@Test
	public void wrongPasswordAndUnreachableServerEachShowTheirError() throws Exception {
		logIn(server.getUrl(), LoggedIn.USER, "wrong");
		String wrong = alert();
		logIn("http://127.0.0.1:1", LoggedIn.USER, LoggedIn.PASSWORD);
		String unreachable = alert();
		assertTrue(wrong + " / " + unreachable, !wrong.equals(unreachable));
	}

	@Test
	public void exitDialogClosedByTouchOutsideKeepsTheMainScreen() throws Exception {
		Intent main = Ui.nextStarted(logIn(server.getUrl(), LoggedIn.USER, LoggedIn.PASSWORD));
		ispirittab tab = Robolectric.buildActivity(ispirittab.class, main).setup().get();
		tab.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		Intent ask = shadowOf(tab).getNextStartedActivity();
		exitdialog d = Robolectric.buildActivity(exitdialog.class, ask).setup().get();
		// 点对话框外面：对话框关闭，不带结果
		long t = android.os.SystemClock.uptimeMillis();
		d.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, -50, -50, 0));
		assertTrue(d.isFinishing());
		shadowOf(tab).receiveResult(ask, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(!tab.isFinishing());
	}

	@Test
	public void launcherIconOverARunningTaskStartsNoSecondAutoLogin() throws Exception {
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("login", Activity.MODE_PRIVATE).edit().putBoolean("autologin", true)
				.putString("p_address1", server.getUrl()).putString("username", LoggedIn.USER).commit();
		org.robolectric.android.controller.ActivityController<login> c = Robolectric.buildActivity(login.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		shadowOf(c.get()).setIsTaskRoot(false);
		c.create();
		assertTrue(c.get().isFinishing());
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void scanPhotoIsReadAfterTheScreenWasRecreated() throws Exception {
		org.robolectric.android.controller.ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		// 相机开着时扫一扫界面被重建，相机随后把照片写进交给它的地址
		c.recreate();
		java.io.OutputStream out = c.get().getContentResolver().openOutputStream(
				(android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		c.get().onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals("未识别到二维码，请重新扫描",
				((android.widget.TextView) c.get().findViewById(R.id.resultText)).getText().toString());
	}

	private static java.util.List<android.widget.GridView> grids(View v, java.util.List<android.widget.GridView> out) {
		if (v instanceof android.widget.GridView) out.add((android.widget.GridView) v);
		else if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) grids(((android.view.ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** 等登录页弹出错误提示（不是“正在登录”的进度框），返回提示文字 */
	private static String alert() throws Exception {
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		ShadowAlertDialog.reset();
		return text;
	}

	/** 启动命令：打印界面上看得见的文字，存一张截图 */
	private static void show(String name, Activity a) throws Exception {
		String out = System.getProperty("start.out");
		if (out == null) return;
		Ui.idle();
		View v = a.getWindow().getDecorView();
		System.out.println("=== " + name + " ===\n" + Ui.texts(v).trim());
		if (v.getWidth() > 0 && v.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			new File(out).mkdirs();
			FileOutputStream f = new FileOutputStream(new File(out, name + ".png"));
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
			f.close();
			System.out.println("(screenshot " + out + "/" + name + ".png)");
		}
	}
}
