/*
 * Covers the illegal-parking screens: the list, the create form with its cached road and
 * intersection codes and photo categories, the detail view, and the list's load-more footer.
 * Robolectric builds the screens one at a time, each from the intent the previous one started,
 * which Ui.nextStarted picks up. Photos enter the form by two paths. On the album path the test
 * builds ImageGridActivity itself and forwards its result. On the camera path it writes the file
 * the camera intent points to.
 */
package com.zalrofen.Illegalparking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.PullToRefreshListView;
import com.td.dynamic.selectpictrue.ImageItem;
import com.zalrofen.Ui;
import com.zalrofen.accidentreatment.ImageGridActivity;
import com.zalrofen.accidentreatment.TestPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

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

import standin.LoggedIn;

/** 违停采集：新建一条（路段路口取自缓存、相册选三张照片）提交后在列表和详情里看到；列表加载更多。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IllegalParkingTest {

	/**
	 * Opened for each test; its url and sess let a test post records straight to the server.
	 */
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

	/**
	 * Waits for the adapter, then populateItems creates the row views, which Ui.withText needs
	 * because it only walks existing child views.
	 */
	private IllegalParkingList openList() throws Exception {
		IllegalParkingList list = Robolectric.buildActivity(IllegalParkingList.class,
				new Intent(app, IllegalParkingList.class).putExtra("title", "违停采集")).setup().get();
		final ListView lv = rows(list);
		Ui.until(() -> lv.getAdapter() != null);
		shadowOf(lv).populateItems();
		return list;
	}

	/**
	 * The id names a PullToRefreshListView; the rows live in the ListView it wraps.
	 */
	private static ListView rows(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.work_flowlist)).getRefreshableView();
	}

	/**
	 * Clicking the field opens a chooser dialog; item picks an entry by position.
	 */
	private static void chooseInDialog(View field, int item) {
		field.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** 在照片页某一类里点“添加”，选“从相册中选择”，在相册图片网格里勾选几张后完成 */
	private void pickPhotos(IIlegalParkingView form, int category, int count) throws Exception {
		ListView photos = (ListView) form.findViewById(R.id.photo_list);
		shadowOf(photos).populateItems();
		// Each photo_list row is one category; the last child of its strip is the add entry.
		LinearLayout strip = (LinearLayout) photos.getChildAt(category).findViewById(R.id.photo_strip);
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// Choosing the album starts TestPicActivity for a result; only its intent is kept, so the
		// later result can be matched to it.
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(TestPicActivity.class.getName(), pick.intent.getComponent().getClassName());

		// 相册里的一组图片（TestPicActivity 点开一组后把它交给 ImageGridActivity）
		ArrayList<ImageItem> album = new ArrayList<ImageItem>();
		// Writes count real 80x60 JPEGs into the cache so the grid and the form can load them as
		// images.
		for (int i = 0; i < count; i++) {
			File f = new File(app.getCacheDir(), "album" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			ImageItem item = new ImageItem();
			item.imagePath = f.getPath();
			album.add(item);
		}
		// requestCode is copied from the pick intent, or -1 if it has none, into the grid's start
		// intent.
		Intent open = new Intent(app, ImageGridActivity.class).putExtra(TestPicActivity.EXTRA_IMAGE_LIST, album)
				.putExtra("requestCode", pick.intent.getIntExtra("requestCode", -1));
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, open).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.image_grid);
		shadowOf(cells).populateItems();
		for (int i = 0; i < count; i++) cells.performItemClick(cells.getChildAt(i), i, i);
		grid.findViewById(R.id.image_grid_finish).performClick();
		// The grid finishes with result code 10 rather than RESULT_OK, and that code is passed to
		// the form unchanged.
		assertEquals(10, shadowOf(grid).getResultCode());
		shadowOf(form).receiveResult(pick.intent, 10, shadowOf(grid).getResultIntent());
	}

	@Test
	public void illegalParkingIsRecordedAndShown() throws Exception {
		IllegalParkingList list = openList();
		Ui.click(list, "新建");
		final IIlegalParkingView form = Robolectric.buildActivity(IIlegalParkingView.class, Ui.nextStarted(list)).setup().get();
		// 路段和路口代码取来存进 SQLite
		Ui.until(() -> !form.mpDialog.isShowing());
		((EditText) form.findViewById(R.id.no_edit)).setText("WT201905020001");
		((EditText) form.findViewById(R.id.illegal_car_license_edit)).setText("冀A66666");
		chooseInDialog(form.findViewById(R.id.illegal_car_color_ll), 0);
		((EditText) form.findViewById(R.id.editdate)).setText("2019-05-02");
		((EditText) form.findViewById(R.id.edittime)).setText("10:20");
		chooseInDialog(form.findViewById(R.id.road_code_ll), 0);
		chooseInDialog(form.findViewById(R.id.intersection_km_ll), 1);
		// Choosing intersection item 1 fills the location field with that intersection's name.
		assertEquals("建设大街与裕华路交口", ((EditText) form.findViewById(R.id.illegal_location_edit)).getText().toString());
		((EditText) form.findViewById(R.id.illegal_km_edit)).setText("30");

		// 照片不到三张：不提交
		Ui.click(form, "提交");
		Ui.until(() -> "至少上传三张照片！".equals(ShadowToast.getTextOfLatestToast()));

		Ui.click(form, "照片");
		pickPhotos(form, 0, 3);
		Ui.click(form, "提交");
		Ui.until(() -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));

		// 列表里点新记录，详情显示车牌、地点和三张照片
		list = openList();
		ListView lv = rows(list);
		// The TextView with the number sits inside its row, so its parent is the clicked view, and
		// getPositionForView gives its position.
		View row = (View) Ui.withText(lv, "WT201905020001").getParent();
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		final IllegalParkingShowView show = Robolectric.buildActivity(IllegalParkingShowView.class, Ui.nextStarted(list)).setup().get();
		final TextView car = (TextView) show.findViewById(R.id.illegal_car_license_edit);
		// Detail fields fill asynchronously; a non-empty plate marks them as loaded.
		Ui.until(() -> car.getText().length() > 0);
		assertEquals("冀A66666", car.getText().toString());
		assertEquals("建设大街与裕华路交口", ((TextView) show.findViewById(R.id.illegal_location_edit)).getText().toString());
		// The shown time joins the form's date and time fields with two spaces.
		assertEquals("2019-05-02  10:20", ((TextView) show.findViewById(R.id.edittime)).getText().toString());
		ListView photos = (ListView) show.findViewById(R.id.photo_list);
		shadowOf(photos).populateItems();
		for (int i = 0; i < 3; i++)
			assertEquals(1, ((LinearLayout) photos.getChildAt(i).findViewById(R.id.photo_strip)).getChildCount());
	}

	@Test
	public void cameraPhotoIsAddedToTheForm() throws Exception {
		IIlegalParkingView form = Robolectric.buildActivity(IIlegalParkingView.class,
				new Intent(app, IIlegalParkingView.class)).setup().get();
		Ui.click(form, "照片");
		ListView photos = (ListView) form.findViewById(R.id.photo_list);
		shadowOf(photos).populateItems();
		LinearLayout strip = (LinearLayout) photos.getChildAt(0).findViewById(R.id.photo_strip);
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		// targetSdk 23 的 file:// 地址在 Android 11 起先经媒体库登记，Robolectric 没有媒体库：让地址原样交给相机
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		// 相机把照片写进 EXTRA_OUTPUT 给的文件，结果不带 "data"
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		// EXTRA_OUTPUT holds a file URI, so its path is written to directly, and the result
		// carries no data intent.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream photo = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		shadowOf(photos).populateItems();
		strip = (LinearLayout) photos.getChildAt(0).findViewById(R.id.photo_strip);
		// Two children: the new photo alongside the add entry.
		assertEquals(2, strip.getChildCount());
	}

	@Test
	public void listLoadsMoreWithTheFirstPagesKeys() throws Exception {
		for (int i = 0; i < 10; i++)
			Ui.post(in.url + app.getString(R.string.url_illegal_create), in.sess,
					"the_no=WT" + i + "&car_no=A" + i + "&illegal_time=2019-05-02+10:00&illegal_location=x");
		IllegalParkingList list = openList();
		ListView lv = rows(list);
		// The ten posted records fill the first page; its ten rows plus the load-more footer make
		// 11.
		assertEquals(11, lv.getAdapter().getCount());
		// The footer sits at position 10; clicking its relativeLayout2 asks for the next page.
		lv.getAdapter().getView(10, null, lv).findViewById(R.id.relativeLayout2).performClick();
		// Advances the main looper's clock two seconds so delayed work from the click can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Ui.until(() -> lv.getAdapter().getCount() == 12);
		assertEquals(12, lv.getAdapter().getCount());
		TextView last = (TextView) lv.getAdapter().getView(10, null, lv).findViewById(R.id.create_userText);
		// Position 10, where the footer was, now shows a record numbered outside the WT0 to WT9
		// posted above.
		assertEquals("WT201905010001", last.getText().toString());
	}
}
