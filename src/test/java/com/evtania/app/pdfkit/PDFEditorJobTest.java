package com.evtania.app.pdfkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtania.app.R;
import com.evtania.app.TestDocs;
import com.evtania.app.pdf.PDFCommentType;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.core.MuPDFPageView;
import com.evtania.app.pdfkit.core.MuPDFReaderView;
import com.evtania.app.pdfkit.core.search.SearchTaskResult;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;
import com.evtania.app.pdfkit.viewer.internal.io.tasks.UpdateStampTask;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.internal.views.search.PDFContentSearchActivity;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampRepositionLayout;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampSlice;
import com.evtania.app.pdfkit.viewer.internal.views.stamps.StampsStyleChooser;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.StylusPad;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.StylusViewPad;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** 已过授权检查后：阅读器按文档组件传入的 Params/PDFSettings 打开本地 PDF */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFEditorJobTest {

	@Test
	public void opensPdfTurnsPageSearchesStampsAndSaves() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File pdf = TestDocs.pdf(app, "contract.pdf", "Purchase contract page one", "Delivery terms on page two");

		Params params = new Params(Params.SourceType.LOCAL);
		params.setRawFileType(Params.RawFileType.PDF);
		params.setDocumentLocalAddress(pdf.getAbsolutePath());
		params.setDocumentTitle("采购合同");
		params.setSessionUser("张三");
		params.setViewMode("Normal");
		PDFSettings settings = new PDFSettings();
		settings.setViewPage(1);

		Intent intent = new Intent(app, PDFEditorMainActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
		Bundle bundle = new Bundle();
		bundle.putParcelable("params", params);
		bundle.putParcelable("settings", settings);
		bundle.putParcelable("sessionId", new SessionImpl(this));
		intent.putExtras(bundle);

		ActivityController<PDFEditorMainActivity> controller = Robolectric.buildActivity(PDFEditorMainActivity.class, intent).setup();
		final PDFEditorMainActivity activity = controller.get();
		final MuPDFReaderView reader = activity.getContentView().getMuPDFReaderView();
		assertNotNull(reader);
		assertEquals(2, reader.getAdapter().getCount());
		// 第一页显示出来：页面在后台画好后交给页面视图
		TestDocs.await(() -> reader.getDisplayedView() instanceof MuPDFPageView
				&& ((ImageView) ((MuPDFPageView) reader.getDisplayedView()).getChildAt(0)).getDrawable() != null, 10000);
		assertEquals(0, reader.getDisplayedViewIndex());
		// 页面白底（页边不是黑色）
		ImageView page = (ImageView) ((MuPDFPageView) reader.getDisplayedView()).getChildAt(0);
		assertEquals(Color.WHITE, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(1, 1));

		// 点页面右侧翻到第二页
		tap(reader, reader.getWidth() - 5, reader.getHeight() / 2f);
		TestDocs.await(() -> reader.getDisplayedViewIndex() == 1, 5000);

		// 全文检索："视 图"页的检索按钮打开检索界面，选中结果后阅读器跳到该页并标出命中处
		reader.setDisplayedViewIndex(0);
		activity.findViewById(R.id.content_search).findViewById(R.id.rhmo_button_label).performClick();
		Intent searchIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PDFContentSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
		final PDFContentSearchActivity search = Robolectric.buildActivity(PDFContentSearchActivity.class, searchIntent).setup().get();
		((SearchView) search.findViewById(R.id.search_view)).setQuery("Delivery", true);
		final RecyclerView results = search.findViewById(R.id.search_result_view);
		TestDocs.await(() -> results.getAdapter().getItemCount() > 0, 10000);
		results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		results.layout(0, 0, 480, 800);
		results.findViewHolderForAdapterPosition(0).itemView.performClick();
		TestDocs.await(() -> reader.getDisplayedViewIndex() == 1, 5000);

		// 手写批注：进入手写、画一笔、保存批注，批注以图片印章加到当前页
		View pad = eink(activity);
		final PDFFileOps ops = activity.getContentView().getFileOps();
		assertNotNull(pad);
		stroke(pad, 60, 200, 260, 320);
		activity.findViewById(R.id.insert_eink_save_draw).findViewById(R.id.rhmo_button_label).performClick();
		TestDocs.await(() -> ops.getCore() != null && ops.getCore().listImageIdInternal(1).length == 1, 10000);

		// 保存文档：文件中有了印章
		MenuItem save = ((NavigationView) activity.findViewById(R.id.rhmo_pdf_editor_nav_view)).getMenu().findItem(R.id.rhmo_pdf_editor_nav_save);
		activity.onNavigationItemSelected(save);
		TestDocs.await(() -> !ops.hasChanges() && stampsIn(pdf) == 1, 10000);
	}

	@Test
	public void fingerCommentTypeDrawsWithTheFinger() throws Exception {
		// 客户端（NTKOOfficeUtils）打开 PDF 时设批注方式为手指：手指在手写板上画出笔画
		PDFSettings settings = new PDFSettings();
		settings.setCommentType(PDFCommentType.USE_FINGER);
		PDFEditorMainActivity activity = open(null, settings, "memo.pdf", "Meeting memo");
		final MuPDFReaderView reader = activity.getContentView().getMuPDFReaderView();
		TestDocs.await(() -> reader.getDisplayedView() instanceof MuPDFPageView
				&& ((ImageView) ((MuPDFPageView) reader.getDisplayedView()).getChildAt(0)).getDrawable() != null, 10000);
		View pad = eink(activity);
		// 手指画一笔：从 (10,20) 到 (60,90)
		stroke(pad, MotionEvent.TOOL_TYPE_FINGER);
		// 笔画中点处有墨迹
		assertTrue(Color.alpha(((StylusViewPad) pad).getBitmap().getPixel(35, 55)) > 0);
	}

	@Test
	public void fingerPressInPenModeSavesTheStroke() throws Exception {
		// 批注方式为手写笔并设了触屏即保存：笔写一笔后手指一按，批注存到页上
		PDFSettings settings = new PDFSettings();
		settings.setCommentType(PDFCommentType.USE_PEN);
		settings.setSaveAnnotationOnViewTouch(true);
		PDFEditorMainActivity activity = open(null, settings, "pen.pdf", "Pen memo");
		final MuPDFReaderView reader = activity.getContentView().getMuPDFReaderView();
		TestDocs.await(() -> reader.getDisplayedView() instanceof MuPDFPageView
				&& ((ImageView) ((MuPDFPageView) reader.getDisplayedView()).getChildAt(0)).getDrawable() != null, 10000);
		View pad = eink(activity);
		stroke(pad, MotionEvent.TOOL_TYPE_STYLUS);
		pad.dispatchTouchEvent(touch(MotionEvent.TOOL_TYPE_FINGER, SystemClock.uptimeMillis() + 300, MotionEvent.ACTION_DOWN, 100, 100));
		final PDFFileOps ops = activity.getContentView().getFileOps();
		TestDocs.await(() -> ops.getCore() != null && ops.getCore().listImageIdInternal(0).length == 1, 10000);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void slowDragOnZoomedPagePansInsteadOfTurning() throws Exception {
		PDFEditorMainActivity activity = open("Normal", new PDFSettings(), "pan.pdf", "Page one", "Page two");
		final MuPDFReaderView reader = activity.getContentView().getMuPDFReaderView();
		TestDocs.await(() -> reader.getDisplayedView() instanceof MuPDFPageView, 10000);
		// 放大后慢慢向左拖：每次移动不足两像素，页面应随手指平移而不是翻页
		reader.setScale(4f, null);
		ShadowLooper.idleMainLooper();
		View page = reader.getDisplayedView();
		float total = reader.getWidth();
		assertTrue(page.getWidth() > 2 * total);
		long t = SystemClock.uptimeMillis();
		float x = reader.getWidth() - 10f, y = reader.getHeight() / 2f;
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		x -= 20;
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, x, y, 0));
		for (int i = 1; i * 1.9f < total; i++) {
			x -= 1.9f;
			reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, reader.getDisplayedViewIndex());
		assertTrue("page moved " + page.getLeft() + " of " + total, page.getLeft() <= -total);
	}

	@Test
	public void searchPreviousFromPageAfterLastHitGoesBackToHit() throws Exception {
		PDFEditorMainActivity activity = open("Normal", new PDFSettings(), "prev.pdf", "Purchase contract", "Delivery terms");
		final MuPDFReaderView reader = activity.getContentView().getMuPDFReaderView();
		TestDocs.await(() -> reader.getDisplayedView() instanceof MuPDFPageView, 10000);
		// 检索只在第一页命中，选中后翻到第二页，再点“上一个”应回到第一页的命中处
		activity.findViewById(R.id.content_search).findViewById(R.id.rhmo_button_label).performClick();
		PDFContentSearchActivity search = Robolectric.buildActivity(PDFContentSearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((SearchView) search.findViewById(R.id.search_view)).setQuery("Purchase", true);
		final RecyclerView results = search.findViewById(R.id.search_result_view);
		TestDocs.await(() -> results.getAdapter().getItemCount() > 0, 10000);
		results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		results.layout(0, 0, 480, 800);
		results.findViewHolderForAdapterPosition(0).itemView.performClick();
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		tap(reader, reader.getWidth() - 5, reader.getHeight() / 2f);
		TestDocs.await(() -> reader.getDisplayedViewIndex() == 1, 5000);
		activity.findViewById(R.id.search_previous).findViewById(R.id.rhmo_button_label).performClick();
		TestDocs.await(() -> reader.getDisplayedViewIndex() == 0, 5000);
	}

	@Test
	public void stampStyleChooserSurvivesRotation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File png = new File(app.getCacheDir(), "stamp.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(app, StampsStyleChooser.class);
		intent.putExtra("strokes", StrokesItem.placeholder(png));
		intent.putExtra("strokes_file_left", png);
		intent.putExtra("strokes_file_center", png);
		intent.putExtra("strokes_file_right", png);
		intent.putExtra("pages_count", 2);
		intent.putExtra("pages_scale", 1f);
		ActivityController<StampsStyleChooser> controller = Robolectric.buildActivity(StampsStyleChooser.class, intent).setup();

		// 旋转屏幕：界面重建后仍在，不报"无效的图章"
		controller.recreate();
		assertTrue(!controller.get().isFinishing());
	}

	@Test
	public void stampSidesOnOnePageDocumentOpensChooser() throws Exception {
		PDFEditorMainActivity activity = open("Normal", new PDFSettings(), "single.pdf", "Only page");
		final MuPDFReaderView reader = activity.getContentView().getMuPDFReaderView();
		TestDocs.await(() -> reader.getDisplayedView() instanceof MuPDFPageView, 10000);
		// 只有一页的文档进入图章模式，点“骑缝章”：三张预览都画出，打开图章样式选择
		PDFViewStampModeEvent enter = new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.ENTER);
		enter.setStrokes(StrokesItem.placeholder(TestDocs.png(activity, "sides.png", 40, 40)));
		PDFInternalIntents.broadcastSync(activity, PDFSDKInternalEvent.SET_STAMP_MODE, enter, activity.getSessionId());
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		activity.findViewById(R.id.stamp_sides).findViewById(R.id.rhmo_button_label).performClick();
		final org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
		TestDocs.await(() -> shadow.peekNextStartedActivity() != null, 10000);
		assertEquals(StampsStyleChooser.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingWhileStampSidesPreviewRendersDoesNotCrash() throws Exception {
		ActivityController<PDFEditorMainActivity> controller = opening("Normal", new PDFSettings(), "leave.pdf", "Page one", "Page two", "Page three");
		PDFEditorMainActivity activity = controller.get();
		final MuPDFReaderView reader = activity.getContentView().getMuPDFReaderView();
		TestDocs.await(() -> reader.getDisplayedView() instanceof MuPDFPageView, 10000);
		PDFViewStampModeEvent enter = new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.ENTER);
		enter.setStrokes(StrokesItem.placeholder(TestDocs.png(activity, "leave.png", 40, 40)));
		PDFInternalIntents.broadcastSync(activity, PDFSDKInternalEvent.SET_STAMP_MODE, enter, activity.getSessionId());
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		final File previews = com.evtania.app.utils.AppStorages.of(activity).getSignaturesDir();
		final int before = previews.list().length;
		// 点“骑缝章”后，三页预览还在画时就离开阅读器
		activity.findViewById(R.id.stamp_sides).findViewById(R.id.rhmo_button_label).performClick();
		controller.pause().stop().destroy();
		TestDocs.await(() -> previews.list().length >= before + 3, 10000);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void updatedStampIsSaved() throws Exception {
		PDFEditorMainActivity activity = open("Normal", new PDFSettings(), "update.pdf", "Signed page");
		final PDFFileOps ops = activity.getContentView().getFileOps();
		TestDocs.await(() -> ops.getCore() != null, 10000);
		final MuPDFCore core = ops.getCore();
		byte[] png = java.nio.file.Files.readAllBytes(TestDocs.png(activity, "update.png", 40, 40).toPath());
		PDFStampData data = new PDFStampData();
		data.setX(50);
		data.setY(50);
		data.setWidth(40);
		data.setHeight(40);
		String id = core.addImage(0, 50, 50, 40, 40, png);
		core.addCustomData(0, id, data.toByteArray());
		core.save();
		// 换一张签名图：改动写入文件
		final UpdateStampTask task = new UpdateStampTask(ops, 0, data, png) {};
		task.execute(id);
		TestDocs.await(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED, 10000);
		assertTrue(!core.hasChanges());
	}

	@Test
	public void newQueryWhileSearchingShowsOnlyItsOwnResults() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] pages = new String[40];
		java.util.Arrays.fill(pages, "Alpha terms");
		pages[39] = "Bravo terms";
		File pdf = TestDocs.pdf(app, "long.pdf", pages);
		SearchTaskResult.getSingleton().clearHistory();
		Intent intent = new Intent(app, PDFContentSearchActivity.class).putExtra("FilePath", pdf.getAbsolutePath())
				.putExtra("SessionId", new SessionImpl(this));
		PDFContentSearchActivity search = Robolectric.buildActivity(PDFContentSearchActivity.class, intent).setup().get();
		// 第一次检索未完就换词再检索：列表里只有新词在末页的一处命中
		SearchView view = search.findViewById(R.id.search_view);
		view.setQuery("Alpha", true);
		view.setQuery("Bravo", true);
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(60, java.util.concurrent.TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((RecyclerView) search.findViewById(R.id.search_result_view)).getAdapter().getItemCount());
	}

	@Test
	public void searchResultsReachTheListOnTheUiThread() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File pdf = TestDocs.pdf(app, "short.pdf", "Alpha terms");
		SearchTaskResult.getSingleton().clearHistory();
		Intent intent = new Intent(app, PDFContentSearchActivity.class).putExtra("FilePath", pdf.getAbsolutePath())
				.putExtra("SessionId", new SessionImpl(this));
		PDFContentSearchActivity search = Robolectric.buildActivity(PDFContentSearchActivity.class, intent).setup().get();
		((SearchView) search.findViewById(R.id.search_view)).setQuery("Alpha", true);
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(60, java.util.concurrent.TimeUnit.SECONDS));
		// 检索在后台做完，命中要等主线程才进列表
		RecyclerView.Adapter<?> shown = ((RecyclerView) search.findViewById(R.id.search_result_view)).getAdapter();
		assertEquals(0, shown.getItemCount());
		ShadowLooper.idleMainLooper();
		assertEquals(1, shown.getItemCount());
	}

	@Test
	public void stampRepositionLayoutDrawsTheStamp() {
		Application app = RuntimeEnvironment.getApplication();
		android.widget.FrameLayout parent = new android.widget.FrameLayout(app);
		StampRepositionLayout layout = new StampRepositionLayout(app);
		parent.addView(layout, new ViewGroup.LayoutParams(100, 100));
		parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 100, 100);
		Bitmap stamp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		stamp.eraseColor(Color.RED);
		layout.drawStamp(stamp, 1f, StampSlice.Position.TOP, StampSlice.Order.LEFT);
		// 布局在父视图中绘制时，左上角出现图章
		Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		parent.draw(new android.graphics.Canvas(shot));
		assertEquals(Color.RED, shot.getPixel(10, 10));
	}

	@Test
	public void closedUploadScreenNoLongerAnswersUploadEvents() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<com.evtania.app.view.loading.UploadingProgressActivity> c = Robolectric.buildActivity(
				com.evtania.app.view.loading.UploadingProgressActivity.class,
				new Intent().putExtra("sessionId", new com.evtania.app.support.appcompat.RuntimeSessionId())).setup();
		com.evtania.app.support.internal.InternalIntents.broadcastSync(app, com.evtania.app.support.appcompat.InternalEventType.TypeName.UPLOAD_COMPLETE,
				null, new com.evtania.app.support.appcompat.RuntimeSessionId());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// 界面关闭后，下一次上传的失败消息不再到达它
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		com.evtania.app.support.internal.InternalIntents.broadcastSync(app, com.evtania.app.support.appcompat.InternalEventType.TypeName.UPLOAD_FAILED,
				null, new com.evtania.app.support.appcompat.RuntimeSessionId());
		assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
	}

	// 打开本机的 PDF（cacheDir 中按页文字生成）；viewMode 为 null 时不设
	private PDFEditorMainActivity open(String viewMode, PDFSettings settings, String name, String... pages) throws Exception {
		return opening(viewMode, settings, name, pages).get();
	}

	private ActivityController<PDFEditorMainActivity> opening(String viewMode, PDFSettings settings, String name, String... pages) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pdf = TestDocs.pdf(app, name, pages);
		Params params = new Params(Params.SourceType.LOCAL);
		params.setRawFileType(Params.RawFileType.PDF);
		params.setDocumentLocalAddress(pdf.getAbsolutePath());
		if (viewMode != null) params.setViewMode(viewMode);
		Bundle bundle = new Bundle();
		bundle.putParcelable("params", params);
		bundle.putParcelable("settings", settings);
		bundle.putParcelable("sessionId", new SessionImpl(this));
		Intent intent = new Intent(app, PDFEditorMainActivity.class).setAction(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(pdf), "application/pdf").putExtras(bundle);
		return Robolectric.buildActivity(PDFEditorMainActivity.class, intent).setup();
	}

	private static int stampsIn(File pdf) throws Exception {
		PDDocument doc = PDDocument.load(pdf);
		try {
			return doc.getPage(1).getAnnotations().size();
		} finally {
			doc.close();
		}
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** 点“手写”，返回盖在页面上的手写板 */
	private static View eink(PDFEditorMainActivity activity) {
		activity.findViewById(R.id.insert_eink).findViewById(R.id.rhmo_button_label).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup content = activity.findViewById(R.id.rhmo_pdf_view_content);
		View pad = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof StylusPad) pad = content.getChildAt(i);
		}
		return pad;
	}

	/** 用 tool（手指或笔）画一笔：从 (10,20) 到 (60,90) */
	private static void stroke(View pad, int tool) {
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(touch(tool, t, MotionEvent.ACTION_DOWN, 10, 20));
		for (int i = 1; i <= 10; i++) pad.dispatchTouchEvent(touch(tool, t + i * 16, MotionEvent.ACTION_MOVE, 10 + 5 * i, 20 + 7 * i));
		pad.dispatchTouchEvent(touch(tool, t + 200, MotionEvent.ACTION_UP, 60, 90));
	}

	private static MotionEvent touch(int tool, long t, int action, float x, float y) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.toolType = tool;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		c.pressure = 1;
		return MotionEvent.obtain(t, t, action, 1, new MotionEvent.PointerProperties[]{p},
				new MotionEvent.PointerCoords[]{c}, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void stroke(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
		ShadowLooper.idleMainLooper();
	}
}
