/*
 * Builds test inputs at runtime instead of shipping data files. pdf writes one A4 page per text
 * into the cache dir, and png writes a blue image with a white centre rectangle there. await pumps
 * the main looper until a condition holds or the time runs out.
 */
package com.evtania.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** 测试用文档（在测试中生成，不放数据文件）与等待工具 */
public final class TestDocs {

	private TestDocs() {
	}

	/** 每个参数一页，页上写该行文字 */
	public static File pdf(Context context, String name, String... pageTexts) throws IOException {
		// PDFBox on Android must be initialised with a context before its fonts can be used.
		PDFBoxResourceLoader.init(context);
		File file = new File(context.getCacheDir(), name);
		PDDocument doc = new PDDocument();
		for (String text : pageTexts) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			PDPageContentStream content = new PDPageContentStream(doc, page);
			content.beginText();
			content.setFont(PDType1Font.HELVETICA, 24);
			// 72 points from the left and 700 up, near the top left of the 842-point-tall A4 page.
			content.newLineAtOffset(72, 700);
			content.showText(text);
			content.endText();
			content.close();
		}
		doc.save(file);
		doc.close();
		return file;
	}

	public static File png(Context context, String name, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.rgb(30, 120, 200));
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// The rectangle covers the middle half of each axis: for 120 by 80 that is x 30 to 90 and
		// y 20 to 60.
		new Canvas(bitmap).drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
		File file = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** 反复处理主线程消息，直到条件成立（后台线程的结果经主线程送达） */
	public static void await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Idling before the check lets a condition that is already true return without
			// sleeping; the timeout is tested only after a failed check.
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			Thread.sleep(20);
		}
	}
}
