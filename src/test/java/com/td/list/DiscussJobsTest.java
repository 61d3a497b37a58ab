/*
 * Covers the discussion forum from the list of areas to the card list, the card detail in a
 * WebView, replying, and posting a new card with a picture from the gallery. It also covers a post
 * that the server refuses. Each screen change is followed by taking the next started intent from
 * the shadow and building the target activity with it, and results go back by hand through
 * receiveResult. The picture test writes image bytes to DCIM/lunch.png so the gallery has an item
 * to pick. It then follows the posted page's script hooks for zooming and attachment preview by
 * calling the activity's methods directly with values cut out of the page HTML.
 */
package com.td.list;

import static com.td.list.FileJobsTest.clickRow;
import static com.td.list.FileJobsTest.list;
import static com.td.list.FileJobsTest.texts;
import static com.td.list.FileJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.td.model.DiscussAreaInfo;
import com.td.view.CardDetailActivity;
import com.td.view.PicturesPreviewActivity;
import com.td.view.ReplyCardActivity;
import com.td.view.SendCardActivity;
import com.td.view.ZoomInOrOutPicActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.LoggedIn;
import standin.Ui;

/** 讨论区：版块、帖子、帖子详情与回复，发新帖（附相册图片） */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscussJobsTest {
	private LoggedIn oa;

	@Before
	public void setUp() throws Exception {
		oa = LoggedIn.start();
	}

	@After
	public void tearDown() {
		oa.close();
	}

	@Test
	public void readCardAndReply() throws Exception {
		DiscussAreaList areas = Robolectric.buildActivity(DiscussAreaList.class, new Intent().putExtra("title", "讨论区")).setup().get();
		final ListView al = list(areas, R.id.discuss_area_lv);
		waitUntil(() -> texts(al, R.id.discuss_name_tv).contains("建言献策"));
		// Clicks the row found by the area name's index, so the test does not depend on the order
		// of areas.
		clickRow(al, texts(al, R.id.discuss_name_tv).indexOf("建言献策"));
		Intent toCards = shadowOf(areas).getNextStartedActivity();

		DiscussCardList cards = Robolectric.buildActivity(DiscussCardList.class, toCards).setup().get();
		final ListView cl = list(cards, R.id.discuss_detail_lv);
		waitUntil(() -> texts(cl, R.id.from_nameText).contains("关于调整午休时间的建议"));
		clickRow(cl, 0);
		Intent toDetail = shadowOf(cards).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), toDetail.getComponent().getClassName());

		CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class, toDetail).setup().get();
		// The detail page is expected to load the server base URL followed by the relative url
		// extra.
		String url = oa.url + toDetail.getStringExtra("url");
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadedUrl());

		detail.findViewById(R.id.reply_btn).performClick();
		Intent toReply = shadowOf(detail).getNextStartedActivity();
		final ReplyCardActivity reply = Robolectric.buildActivity(ReplyCardActivity.class, toReply).setup().get();
		// The first send has empty content and must only show a toast, without finishing the page.
		reply.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.content_et)).setText("同意，夏季试行。");
		reply.findViewById(R.id.send_btn).performClick();
		waitUntil(() -> reply.isFinishing());
		// The reply page must finish with the literal result code 293, while the new-card page
		// below finishes with 292, so the two flows are told apart by code.
		assertEquals(293, shadowOf(reply).getResultCode());
		// Refetches the card page with the session, to prove the reply was stored and not only
		// that the page closed.
		assertTrue(Ui.post(oa.url + toDetail.getStringExtra("url"), oa.sess, "").contains("同意，夏季试行。"));
	}

	@Test
	public void postCardWithPicture() throws Exception {
		// The file goes under DCIM in the external storage directory, where the gallery screen is
		// expected to list it.
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/lunch.png");
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
		out.close();

		// The area object is built by hand instead of coming from the area list, and the card list
		// receives it as the discussAreaInfos extra.
		DiscussAreaInfo area = new DiscussAreaInfo();
		area.setQ_id("1");
		area.setName("建言献策");
		area.setComment_url("/mobile/bbs/cards/id/1");
		final DiscussCardList cards = Robolectric.buildActivity(DiscussCardList.class, new Intent().putExtra("discussAreaInfos", area)).setup().get();
		final ListView cl = list(cards, R.id.discuss_detail_lv);
		// Waits for the existing cards, so that the later reload can show the new subject among
		// them.
		waitUntil(() -> !texts(cl, R.id.from_nameText).isEmpty());
		cards.findViewById(R.id.new_card_btn).performClick();
		Intent toSend = shadowOf(cards).getNextStartedActivity();
		// The new-card form receives the area's id as q_id.
		assertEquals("1", toSend.getStringExtra("q_id"));

		final SendCardActivity send = Robolectric.buildActivity(SendCardActivity.class, toSend).setup().get();
		// The subject is checked before the content, so with both fields empty the toast asks for
		// the title.
		send.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入帖子标题", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.subject_et)).setText("食堂增加午餐窗口");
		((EditText) send.findViewById(R.id.content_et)).setText("高峰时排队较长。");

		// 相册：选中那张图片后完成
		send.findViewById(R.id.add_pic_btn).performClick();
		Intent toGallery = shadowOf(send).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), toGallery.getComponent().getClassName());
		Activity gallery = Robolectric.buildActivity(MultiImageSelectorActivity.class, toGallery).setup().get();
		ListView pics = FileJobsTest.listIn(gallery);
		// Position 0 is expected to be the file written above, and the done button then returns
		// the picked paths.
		pics.performItemClick(pics.getAdapter().getView(0, null, pics), 0, 0);
		Ui.click(gallery, "完成");
		// The gallery's result intent goes back to the send form, which must add exactly one view
		// to files_ll for the one picked image.
		shadowOf(send).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		assertEquals(1, ((LinearLayout) send.findViewById(R.id.files_ll)).getChildCount());

		send.findViewById(R.id.send_btn).performClick();
		waitUntil(() -> send.isFinishing());
		assertEquals(292, shadowOf(send).getResultCode());

		// Passing 292 back to the card list makes it reload, after which the new subject has to
		// appear.
		shadowOf(cards).receiveResult(toSend, 292, null);
		waitUntil(() -> texts(cl, R.id.from_nameText).contains("食堂增加午餐窗口"));
		// The new card is expected to get id 3. Its page must contain both the body text and the
		// attachment's file name.
		String page = Ui.post(oa.url + "/mobile/bbs/card/id/3", oa.sess, "");
		assertTrue(page.contains("高峰时排队较长。") && page.contains("lunch.png"));

		// 帖子里的图片：页面经 Android.controlPictureShowSize 放大查看
		Matcher img = Pattern.compile("controlPictureShowSize\\('([^']+)'\\)").matcher(page);
		assertTrue(img.find());
		CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class,
				new Intent().putExtra("q_id", "3").putExtra("url", "/mobile/bbs/card/id/3")).setup().get();
		// The method is called directly, the same way the page script would call it. The zoom
		// intent must carry the base URL joined to the captured path.
		detail.controlPictureShowSize(img.group(1));
		Intent toZoom = shadowOf(detail).getNextStartedActivity();
		assertEquals(oa.url + img.group(1), toZoom.getStringExtra("pictureUrl"));
		// ImageLoader.getInstance returns one shared instance for the whole process, so it is
		// initialised only if no earlier code has done so. The zoom page loads its picture through
		// it.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		final ZoomInOrOutPicActivity zoom = Robolectric.buildActivity(ZoomInOrOutPicActivity.class, toZoom).setup().get();
		waitUntil(() -> ((ImageView) zoom.findViewById(R.id.iv_photo)).getDrawable() != null);

		// 附件里的图片：页面把附件交给 Android.docFormAttachData，图片按组预览
		Matcher att = Pattern.compile("var ATT=(.*);\\n").matcher(page);
		assertTrue(att.find());
		detail.docFormAttachData(new JSONArray(att.group(1)).getJSONObject(0).toString());
		Intent toPreview = shadowOf(detail).getNextStartedActivity();
		assertEquals(PicturesPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
		PicturesPreviewActivity preview = Robolectric.buildActivity(PicturesPreviewActivity.class, toPreview).setup().get();
		// The title "1/1" shows the first image of a group of one.
		assertEquals("1/1", ((TextView) preview.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void refusedPostStaysOpenWithServerTips() throws Exception {
		// 版块已不存在：服务器拒绝，页面留着并显示服务器的提示
		final SendCardActivity send = Robolectric.buildActivity(SendCardActivity.class, new Intent().putExtra("q_id", "99")).setup().get();
		((EditText) send.findViewById(R.id.subject_et)).setText("测试");
		send.findViewById(R.id.send_btn).performClick();
		// The toast must show the server's tip text, and the page must stay open rather than
		// finish.
		waitUntil(() -> "请选择版块并填写标题".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!send.isFinishing());
	}
}
