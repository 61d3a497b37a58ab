/*
 * Runs the scan flow: on first creation it sends the camera a content URI for a fixed cache file,
 * and onActivityResult loads that file, or the thumbnail if the file is empty. The result goes
 * through onPicture to decode and then to handleResult, which sends the text back to the caller,
 * opens meetingSignInView or shows it on screen. pictureFile is the one piece of state shared
 * between takePicture and onActivityResult.
 */
package com.android.TongDagov;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.td.lib.BaseActivity;
import com.td.view.meetingSignInView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：相机把拍下的图片经本应用的FileProvider写入后交给本界面，用zxing解出其中的二维码。
 * 会议签到码（含"Meeting_Sign_In:"）转到会议签到界面；以startActivityForResult打开时，
 * 把扫描结果放在"scanningResult"中返回。
 */
public class CaptureActivity extends BaseActivity {

	/**
	 * Request code; onActivityResult ignores results that come back with any other code.
	 */
	private static final int TAKE_PICTURE = 1;

	private ImageView pictureView;
	private TextView resultText;
	/**
	 * Null after the activity is recreated, so onActivityResult rebuilds it from the same cache
	 * path before reading it.
	 */
	private File pictureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		TextView title = (TextView) findViewById(R.id.textView1);
		String titleText = getIntent().getStringExtra("title");
		title.setText(titleText != null ? titleText : "扫一扫");
		pictureView = (ImageView) findViewById(R.id.pictureView);
		resultText = (TextView) findViewById(R.id.resultText);

		// On recreation (for example after rotation) the bundle is non-null, so the camera is not
		// launched a second time while its first result is still on the way.
		if (savedInstanceState == null) {
			takePicture();
		}
	}

	public void OnBack(View v) {
		finish();
	}

	// 重新扫描
	public void OnScan(View v) {
		takePicture();
	}

	// 打开相机拍下二维码
	private void takePicture() {
		pictureFile = new File(getCacheDir(), "capture.jpg");
		// The old capture is deleted so that a file length above 0 in onActivityResult can only
		// come from the new shot.
		pictureFile.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 别的应用（相机）只能经content://地址写入本应用的文件
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".OfficeFileProvider", pictureFile));
		// Without this grant the camera app cannot write through the content URI and the file
		// stays empty.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture returns here and leaves the previous picture and result text as they
		// were.
		if (requestCode != TAKE_PICTURE || resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		if (pictureFile == null) {
			// 界面重建后字段已丢失，按takePicture中的同一路径取回
			pictureFile = new File(getCacheDir(), "capture.jpg");
		}
		// File.length() is 0 for a missing file, so an empty or absent capture falls through to
		// the thumbnail branch.
		if (pictureFile != null && pictureFile.length() > 0) {
			bitmap = load(pictureFile);
		} else if (data != null && data.getExtras() != null) {
			// 相机没有写文件时只给缩略图
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		// A null bitmap is passed on as well, and onPicture turns it into the retry message.
		onPicture(bitmap);
	}

	// 读入图片文件，读不到或不是图片时为null
	private static Bitmap load(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 相机交来的图片：解出二维码后交给handleResult，解不出时提示重新扫描
	 */
	public void onPicture(Bitmap bitmap) {
		if (bitmap == null) {
			resultText.setText("未能取得图片，请重新扫描");
			return;
		}
		pictureView.setImageBitmap(bitmap);
		String text = decode(bitmap);
		if (text == null) {
			resultText.setText("未识别到二维码，请重新扫描");
			return;
		}
		handleResult(text);
	}

	/**
	 * Copies all ARGB pixels into one array (a 640×480 picture gives 307200 ints). TRY_HARDER
	 * trades speed for a better chance of a match, and any ReaderException, such as no code found,
	 * becomes null.
	 */
	private static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * The caller check comes first, so a sign-in code scanned for a caller is returned to that
	 * caller and does not open the sign-in screen.
	 */
	private void handleResult(String text) {
		if (getCallingActivity() != null) {
			Intent data = new Intent();
			data.putExtra("scanningResult", text);
			setResult(RESULT_OK, data);
			finish();
		} else if (text.contains("Meeting_Sign_In:")) {
			Intent intent = new Intent(this, meetingSignInView.class);
			intent.putExtra("scanningResult", text);
			startActivity(intent);
			finish();
		} else {
			resultText.setText(text);
		}
	}
}
