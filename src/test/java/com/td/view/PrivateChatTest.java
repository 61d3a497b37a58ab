package com.td.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.TongDagov.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.td.lib.ChatAdapter;
import com.td.lib.ChatEntity;
import com.td.lib.MyBaiduMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LoggedIn;
import standin.Ui;

/** 单聊：历史消息、发文字、发当前位置 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

	private LoggedIn in;

	@Before
	public void login() throws Exception {
		in = LoggedIn.start();
	}

	@After
	public void stop() {
		LocationClient.setLocation(null);
		in.close();
	}

	private static ChatEntity last(ListView chat) {
		return (ChatEntity) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
	}

	@Test
	public void showsHistoryAndSendsTextAndLocation() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), messageview.class).putExtra("q_id", "2").putExtra("q_name", "张伟");
		final messageview a = Robolectric.buildActivity(messageview.class, it).setup().get();
		final ListView chat = (ListView) a.findViewById(R.id.chatlist);
		Calls.until(() -> chat.getAdapter() != null);
		assertEquals(2, chat.getAdapter().getCount());
		assertEquals("收到了，正在汇总。", last(chat).getContent());

		((EditText) a.findViewById(R.id.editContent)).setText("下午三点交表");
		a.findViewById(R.id.btn_send).performClick();
		Calls.until(() -> chat.getAdapter().getCount() == 3);
		assertEquals("下午三点交表", last(chat).getContent());

		// 定位：位置页取到当前位置，点发送后以“纬度|经度|地址”发出
		BDLocation here = new BDLocation();
		here.setLocType(BDLocation.TypeNetWorkLocation);
		here.setLatitude(38.04);
		here.setLongitude(114.51);
		here.setAddrStr("石家庄市长安区");
		LocationClient.setLocation(here);
		GridView more = (GridView) a.findViewById(R.id.funtionGrid);
		more.performItemClick(null, 2, 2);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(MyBaiduMap.class.getName(), pick.getComponent().getClassName());
		final MyBaiduMap map = Robolectric.buildActivity(MyBaiduMap.class, pick).setup().get();
		Calls.until(() -> map.findViewById(R.id.location_send).isEnabled());
		map.findViewById(R.id.location_send).performClick();
		assertTrue(map.isFinishing());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		Calls.until(() -> chat.getAdapter().getCount() == 4);
		assertEquals("38.04|114.51|石家庄市长安区", last(chat).getContent());
	}

	/** 李娜给张伟发一段 seconds 秒的语音 name.amr，打开与张伟的聊天，等到这段语音列出 */
	private ListView chatWithVoice(String name, int seconds) throws Exception {
		HttpURLConnection up = (HttpURLConnection) new URL(in.url + RuntimeEnvironment.getApplication().getString(R.string.url_uploadvoice)).openConnection();
		up.setDoOutput(true);
		up.setRequestProperty("Cookie", "GOASESSID=" + in.sess);
		up.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
		up.getOutputStream().write(("--B\r\nContent-Disposition: form-data; name=\"DEST_UID\"\r\n\r\n2\r\n--B\r\nContent-Disposition: form-data; name=\"DURATION\"\r\n\r\n" + seconds + "\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + ".amr\"\r\n\r\nAMR\r\n--B--\r\n").getBytes("UTF-8"));
		assertTrue(new String(up.getInputStream().readAllBytes(), "UTF-8").contains("ok"));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), messageview.class).putExtra("q_id", "2").putExtra("q_name", "张伟");
		final ListView chat = (ListView) Robolectric.buildActivity(messageview.class, it).setup().get().findViewById(R.id.chatlist);
		Calls.until(() -> chat.getAdapter() != null && chat.getAdapter().getCount() == 3);
		return chat;
	}

	@Test
	public void tappedVoiceIsStoredWhenItsFolderIsNew() throws Exception {
		// 李娜给张伟发一段语音（手机存储里还没有 TongDa 文件夹）
		final ListView chat = chatWithVoice("v1", 3);
		chat.getAdapter().getView(2, null, chat).findViewById(R.id.button1).performClick();
		final File voice = new File(Environment.getExternalStorageDirectory(), "TongDa/WeiXun/VoiceMessage/v1.amr");
		Calls.until(() -> voice.length() == 3);
	}

	@Test
	public void voicePlaysToItsEndAndAgain() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		final ListView chat = chatWithVoice("v2", 1);
		final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		View row = chat.getAdapter().getView(2, null, chat);
		row.findViewById(R.id.button1).performClick();
		// 下载后自动播放；一秒放完，图标停下，再点又从头放
		Calls.until(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(((AnimationDrawable) row.findViewById(R.id.imageView2).getBackground()).isRunning());
		row.findViewById(R.id.button1).performClick();
		assertTrue(((AnimationDrawable) row.findViewById(R.id.imageView2).getBackground()).isRunning());
	}

	@Test
	public void failedVoiceDownloadLeavesNoFile() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), messageview.class).putExtra("q_id", "2").putExtra("q_name", "张伟");
		final ListView chat = (ListView) Robolectric.buildActivity(messageview.class, it).setup().get().findViewById(R.id.chatlist);
		Calls.until(() -> chat.getAdapter() != null);
		try {
			((ChatAdapter) chat.getAdapter()).getvoicefile("/mobile/default/download/id/999/v9.amr", "v9.amr");
		} catch (Exception e) {
			// 服务器上没有这段语音
		}
		assertFalse(new File(Environment.getExternalStorageDirectory(), "TongDa/WeiXun/VoiceMessage/v9.amr").exists());
	}

	@Test
	public void failedFixLeavesSendOff() throws Exception {
		// 定位失败（167）时 SDK 给的是占位坐标，不能发出
		BDLocation failed = new BDLocation();
		failed.setLocType(167);
		failed.setLatitude(4.9E-324);
		failed.setLongitude(4.9E-324);
		LocationClient.setLocation(failed);
		MyBaiduMap map = Robolectric.buildActivity(MyBaiduMap.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(map.findViewById(R.id.location_send).isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoThatCannotBeSentSaysSo() throws Exception {
		// 拍下的照片，发送时连不上服务器
		File photo = new File(ReflectionHelpers.<File> getStaticField(showimageview.class, "PHOTO_DIR"), "p1.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent it = new Intent().putExtra("FileName", "p1.jpg").putExtra("chooseintent", 2).putExtra("Psession", in.sess).putExtra("q_uid", "2")
				.putExtra("type", "message").putExtra("uploadurl", "http://127.0.0.1:1" + RuntimeEnvironment.getApplication().getString(R.string.url_uploadvoice));
		final showimageview show = Robolectric.buildActivity(showimageview.class, it).setup().get();
		show.OnOK(null);
		Ui.until(show::isFinishing);
		assertFalse("OK".equals(shadowOf(show).getResultIntent().getStringExtra("upload_code")));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sendfailed), ShadowToast.getTextOfLatestToast());
	}
}
