package com.td.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.td.list.CityList2;
import com.td.list.tel_nosearch;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.LoggedIn;
import standin.Ui;

/** 天气（两种页面与城市选择）、区号邮编查询 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeatherJobsTest {
	private LoggedIn oa;
	private SharedPreferences login;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
		login = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
		// 应用类 Userinfo 启动时做的
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		oa.close();
	}

	/** 城市选择页上依次点省、市、县 */
	private Intent pick(Intent toPicker, String... names) throws Exception {
		final CityList2 picker = Robolectric.buildActivity(CityList2.class, toPicker).setup().get();
		final ListView lv = (ListView) picker.findViewById(R.id.listview);
		for (final String name : names) {
			Ui.until(() -> rowOf(lv, name) >= 0);
			int i = rowOf(lv, name);
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	private static int rowOf(ListView lv, String name) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (name.equals(((TextView) a.getView(i, null, lv).findViewById(R.id.city_name_tv)).getText().toString())) return i;
		return -1;
	}

	/** 替身服务器对 url 改答 body；after 不为 null 时等它放行再答 */
	private void answer(int url, final String body, final CountDownLatch after) {
		HttpServer http = ReflectionHelpers.getField(oa.server, "http");
		http.createContext(RuntimeEnvironment.getApplication().getString(url), x -> {
			if (after != null) try { after.await(); } catch (InterruptedException e) { }
			byte[] reply = body.getBytes("UTF-8");
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
	}

	@Test
	public void weatherAfterPickingCity() throws Exception {
		final weatherview w = Robolectric.buildActivity(weatherview.class).setup().get();
		Intent toPicker = shadowOf(w).getNextStartedActivity();
		assertEquals(CityList2.class.getName(), toPicker.getComponent().getClassName());
		Intent chosen = pick(toPicker, "河北省", "石家庄市", "长安区");
		assertEquals("河北省_石家庄市_长安区", chosen.getStringExtra("cityName"));
		shadowOf(w).receiveResult(toPicker, Activity.RESULT_OK, chosen);
		Ui.until(() -> "18℃~29℃".equals(((TextView) w.findViewById(R.id.currTemperature)).getText().toString()));
		assertEquals("长安区", ((TextView) w.findViewById(R.id.currCity)).getText().toString());
		assertEquals("河北省_石家庄市_长安区", login.getString("CurrCity", ""));
		assertEquals("小雨", ((TextView) w.findViewById(R.id.thirdweather)).getText().toString());
	}

	@Test
	public void heavyRainBackgroundStillFillsTheForecast() throws Exception {
		// 长安区今天大雨（背景代码 9）
		List<JsonObject> weather = oa.table("weather");
		weather.get(0).getAsJsonObject("today").addProperty("bg", "9");
		login.edit().putString("CurrCity", "河北省_石家庄市_长安区").commit();
		final weatherview w = Robolectric.buildActivity(weatherview.class).setup().get();
		Ui.until(() -> "18℃~29℃".equals(((TextView) w.findViewById(R.id.currTemperature)).getText().toString()));
		assertEquals("小雨", ((TextView) w.findViewById(R.id.thirdweather)).getText().toString());
	}

	@Test
	public void newWeatherAndUnknownCity() throws Exception {
		login.edit().putString("CurrCity", "河北省_保定市_竞秀区").commit();
		final NewWeatherview w = Robolectric.buildActivity(NewWeatherview.class).setup().get();
		final RecyclerView days = (RecyclerView) w.findViewById(R.id.day_weather_recyclerview);
		Ui.until(() -> days.getAdapter() != null);
		assertEquals("竞秀区", ((TextView) w.findViewById(R.id.travel_weather_title_tv)).getText().toString());
		assertEquals(3, days.getAdapter().getItemCount());
		// 逐时预报：竞秀区存有五个时次，第一个 19℃
		RecyclerView hours = (RecyclerView) w.findViewById(R.id.hour_weather_recyclerview);
		assertEquals(5, hours.getAdapter().getItemCount());
		RecyclerView.ViewHolder first = hours.getAdapter().createViewHolder(hours, 0);
		hours.getAdapter().bindViewHolder(first, 0);
		assertEquals("19℃", ((TextView) first.itemView.findViewById(R.id.hour_temperature_tv)).getText().toString());

		// 没有天气数据的城市：提示后回到城市选择
		login.edit().putString("CurrCity", "河北省_石家庄市_新华区").commit();
		final weatherview old = Robolectric.buildActivity(weatherview.class).setup().get();
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.until(() -> shadowOf(old).peekNextStartedActivity() != null);
		assertEquals(CityList2.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weatherThatCannotBeFetchedSaysTheConnectionFailed() throws Exception {
		// 服务器连不上：两种天气页都提示连接失败
		login.edit().putString("CurrCity", "河北省_石家庄市_长安区").putString("OaUrl", "http://127.0.0.1:1").commit();
		final String failed = RuntimeEnvironment.getApplication().getString(R.string.connection_failed);
		Robolectric.buildActivity(NewWeatherview.class).setup();
		Ui.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		Robolectric.buildActivity(weatherview.class).setup();
		Ui.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newWeatherWithoutItsObservationSaysTheQueryFailed() throws Exception {
		// 服务器的回复里缺了当前天气
		login.edit().putString("CurrCity", "河北省_石家庄市_长安区").commit();
		answer(R.string.url_new_weather, "{}", null);
		final NewWeatherview w = Robolectric.buildActivity(NewWeatherview.class).setup().get();
		Ui.until(() -> w.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
		assertEquals("", ((TextView) w.findViewById(R.id.temperature_tv)).getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.queryfailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newWeatherLeftBeforeTheServerSaysItFailedShowsNoDialog() throws Exception {
		// 没有天气数据的城市，回复到来之前按了返回
		login.edit().putString("CurrCity", "河北省_石家庄市_新华区").commit();
		final CountDownLatch left = new CountDownLatch(1);
		answer(R.string.url_new_weather, "query failed", left);
		Robolectric.buildActivity(NewWeatherview.class).setup().get().onBackPressed();
		left.countDown();
		Ui.untilQueuedTasksRan();
		Ui.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void telephoneAreaCodeLookup() throws Exception {
		tel_nosearch search = Robolectric.buildActivity(tel_nosearch.class).setup().get();
		search.OnSearch(null);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.least_one_query), shadowOf(none).getMessage().toString());
		((TextView) search.findViewById(R.id.editArea)).setText("长安区");
		search.OnSearch(null);
		final tel_noview result = Robolectric.buildActivity(tel_noview.class, shadowOf(search).getNextStartedActivity()).setup().get();
		Ui.until(() -> Ui.texts(result.findViewById(R.id.linearLayout2)).contains("0311"));
	}

	@Test
	public void telephoneLookupThatCannotReachTheServerSaysSo() throws Exception {
		login.edit().putString("OaUrl", "http://127.0.0.1:1").commit();
		Robolectric.buildActivity(tel_noview.class, new Intent().putExtra("strArea", "长安区").putExtra("strTel_no", "").putExtra("strPost_no", "")).setup();
		Ui.until(() -> RuntimeEnvironment.getApplication().getString(R.string.connection_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void telephoneLookupLeftBeforeItsReplyShowsNoDialog() throws Exception {
		// 没查到的地区，回复到来之前按了返回
		final CountDownLatch left = new CountDownLatch(1);
		answer(R.string.url_tel_no, "NOFINDDATA", left);
		Robolectric.buildActivity(tel_noview.class, new Intent().putExtra("strArea", "不存在的区").putExtra("strTel_no", "").putExtra("strPost_no", "")).setup().pause().stop().destroy();
		left.countDown();
		Ui.untilQueuedTasksRan();
		Ui.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
