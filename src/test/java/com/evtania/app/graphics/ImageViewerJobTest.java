/*
 * Opens ImageViewer with the extras a document component passes, pointing at a generated 120 by 80
 * PNG. It checks the decoded size and the title, then rotates left once. It then saves and waits
 * until a copy of the same length appears at the external storage root. Storage is set as mounted
 * and write permission is granted first, so that the save target can be reached.
 */
package com.evtania.app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evtania.app.R;
import com.evtania.app.TestDocs;
import com.evtania.app.graphics.viewer.ImageViewer;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** 图片查看：按文档组件传入的参数打开本地图片，旋转并另存到存储卡 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerJobTest {

	@Test
	public void showsRotatesAndSavesLocalImage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File png = TestDocs.png(app, "seal", 120, 80);

		Intent intent = new Intent(app, ImageViewer.class);
		intent.putExtra("filePath", png.getAbsolutePath());
		intent.putExtra("fileName", "印章图片");
		intent.putExtra("fileType", Params.RawFileType.PNG.name());
		intent.putExtra("sessionId", new SessionImpl(this));
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();

		final SubsamplingScaleImageView image = viewer.findViewById(R.id.rhmo_basic_image_viewer);
		assertTrue(image.hasImage());
		assertEquals(120, image.getSWidth());
		assertEquals(80, image.getSHeight());
		assertEquals("印章图片", viewer.getSupportActionBar().getTitle());

		// Each button is a compound view, and the click goes to its inner label view.
		viewer.findViewById(R.id.rhmo_image_rotation_left).findViewById(R.id.rhmo_button_label).performClick();
		// One left rotation must report ORIENTATION_90.
		assertEquals(SubsamplingScaleImageView.ORIENTATION_90, image.getOrientation());

		// The expected copy name adds .png to the source name, since the source was written as
		// seal with no extension.
		final File copy = new File(Environment.getExternalStorageDirectory(), "seal.png");
		viewer.findViewById(R.id.rhmo_image_save).findViewById(R.id.rhmo_button_label).performClick();
		// Saving is asynchronous; a length equal to the source is taken as a finished copy, and
		// the wait gives up after five seconds.
		TestDocs.await(() -> copy.length() == png.length(), 5000);
	}
}
