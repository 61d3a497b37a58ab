/*
 * Shows one picture full-screen and lets the user zoom it and save it to a chosen folder. onCreate
 * reads the session cookie from the "login" preferences and the picture URL and file name from the
 * intent, starts the loading animation, then runs GetIamgeview. GetIamgeview decodes the file from
 * the local cache if it is there and otherwise downloads it through GetImage, all on a background
 * thread. When the bitmap is ready, the UI thread hides the loader and shows the PhotoView. The
 * save button opens MyFilePathChooser, and onActivityResult writes the shared bitmap into the
 * folder it returns once isInsideDir accepts the file name.
 */
package com.td.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.MyFilePathChooser;
import com.td.lib.MySDcardFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @ClassName : imageview.java
 * @Description : 图片预览窗口
 * @Info :
 * 显示图片时应优先在本地查找，本地没有时才去服务器上请求数据。
 * 请求图片服务时也应提交session
 * 左上角的返回键用于退出当前页面，右上角保存键负责把图片保存到选择的目录
*/
public class imageview extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Name and value of the session cookie, sent as "name=value" in the Cookie header of the image
	 * request in GetImage.
	 */
	private String phpsessidName;/* 后台用于验证的sessid名 */
	private String Psession;/* 后台用于验证的sessid值 */
	private SharedPreferences Shared;
	private PhotoView imageView;/* 用于展示图片的view */
	private PhotoViewAttacher mAttacher;/* 特殊的imageview的辅助类，用于捕获操作行为，让图片能移动缩放 */
	private LinearLayout layout;/* 装载loading动画的布局 */
	private ImageView loadinggif;/* loading动画的imageview */
	private Button returnl;/* 顶部左边的返回按钮 */
	private Button save; /* 顶部右边的保存按钮 */
	private AnimationDrawable anim;/* loading的动画 */
	private String picurl; /* 需要显示的图片的地址 */
	private String filename; /* 需要显示的图片的名字，用于在本地搜寻图片时使用 */
	/**
	 * Static and filled in onCreate from the default display; GetImage uses it for the fit ratio
	 * and layoutToCenter uses it for centering.
	 */
	public static int screenWidth, screenHeight; /* 屏幕的宽高 */
	private Bitmap bitmap;/* 图片转换得到的bitmap */
	public ProgressDialog mpDialog;/* 加载等待的弹出框 */
	private int imageWidth, imageHeight;/* 实际的图片的宽高 */
	/**
	 * Largest scale, capped at 1, at which the whole image fits the screen; for example, a
	 * 2160x1440 image on a 1080x1920 screen gives 0.5.
	 */
	private float scaleRate;/* 缩小后恰好能在屏幕内完全显示的倍率 */
	private RelativeLayout toplayout;/* 顶部布局，里面有返回和保存的按钮 */
	private static final int REQUEST_DOWNLOAD_PATH = 6;/* 确认下载地址的请求码 */
	
	/**
	 * Gesture states for onTouch: a first finger moves to DRAG, a second finger far enough away
	 * moves to ZOOM, and lifting any finger returns to NONE.
	 */
	static final int NONE = 0;/*No touch */
	static final int DRAG = 1;/* One finger touch */
	static final int ZOOM = 2;/*Two finger touch */
	float oldDist;/*Touch distance between the two points*/
	private float currentscale;
	int mode = NONE;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);

		phpsessidName = getString(R.string.sessid_name);

		// The same "login" preferences also receive the last chosen save folder in
		// onActivityResult.
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		toplayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		returnl = (Button) findViewById(R.id.returnl);
		returnl.setOnClickListener(this);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		imageView = (PhotoView) findViewById(R.id.imageView1);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		// The attacher takes over the PhotoView's touch handling; GetIamgeview calls update on it
		// after setting the bitmap so it recomputes for the new drawable.
		mAttacher = new PhotoViewAttacher(imageView);

		Intent intent = getIntent();
		picurl = intent.getStringExtra("picurl");
		filename = intent.getStringExtra("filename");

		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);

		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		InitProgress();
		// 进入activity先显示图片加载动画
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		// Loading runs off the main thread because it may read a file or open a network
		// connection.
		new GetIamgeview().execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnl:
			// Recycling frees the pixel memory before the activity closes; the isRecycled check
			// prevents recycling the same bitmap twice.
			if (bitmap != null && !bitmap.isRecycled()) { bitmap.recycle(); }
			finish();
			break;
		case R.id.save:
			saveImage();
			break;
		}

	}

	Matrix matrix = new Matrix();/*Photo of Matrix*/
	Matrix savedMatrix = new Matrix();/*Matrix saved before the move or zoom */
	/*Start point and middle point of the touch*/
	PointF start = new PointF();
	PointF mid = new PointF();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The switch below masks the action with ACTION_MASK so that POINTER_DOWN and POINTER_UP
		// match whichever finger index caused them.
		ImageView imageView = (ImageView) v;

		// When the touch event MotionEvent
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// When a point is registered
		case MotionEvent.ACTION_DOWN:
			// Start assignments
			matrix.set(imageView.getImageMatrix());
			// savedMatrix is the baseline each later move restarts from, so transforms are
			// measured from the start of the gesture and not added up event by event.
			savedMatrix.set(matrix);
			// Assign to the start point
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;

		// A point has been lifted
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

		// Another point has been detected
		case MotionEvent.ACTION_POINTER_DOWN:
			// Distance between Two points detected at the starting point to determine the distance
			oldDist = spacing(event);
			// Fingers closer than 10 px are ignored, so a near-zero distance can't become the
			// divisor of the zoom ratio.
			if (oldDist > 10f) {
				// Starting as a scaling, save matrix
				savedMatrix.set(matrix);
				// Calculate the middle point of the two points
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		// movement occurs
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				if (currentscale < scaleRate) { // 缩小状态下不允许拖动
				} else { // The current mode. Sub. Minus the start point start
					// Resetting to the baseline first makes the translation the total finger
					// offset since ACTION_DOWN.
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y);
				}
			} else if (mode == ZOOM) {// Pinch zoom amount goes through the two distance divided
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio is relative to the distance when the second finger landed; for
					// example, 100 px growing to 150 px gives 1.5, applied around the midpoint
					// saved at that moment.
					currentscale = newDist / oldDist;
					matrix.postScale(currentscale, currentscale, mid.x, mid.y);// Set the scaling ratio
				}
			}
			break;
		}

		// Set the ImageView diagram of the matrix transform
		imageView.setImageMatrix(matrix);
		// Returning true consumes the event, so the view keeps receiving the MOVE and UP events of
		// the same gesture.
		return true;
	}

	// Distance between the two touch points
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1 only, so callers must have at least two fingers down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculates the center of the drawing of the two points */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * @Title: InitProgress
	 * @Description: 设置等待弹出框 
	 * @param 无
	 * @return void 返回类型 
	 * @throws
	 */
	public void InitProgress() {
		// Builds a spinner dialog with the "saving" message; SaveIamgeview cancels it when
		// insertion finishes.
		String barstring = getString(R.string.saving_please_wait);

		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(barstring);
		mpDialog.setIndeterminate(false);
	}

	/**
	 * @Title: saveImage
	 * @Description: 跳转到下载目录选择界面
	 * @param 无
	 * @return void 返回类型
	 * @throws
	 */
	private void saveImage() {
		Intent downloadsetting = new Intent();
		downloadsetting.putExtra("isChooseFile", false);
		downloadsetting.setClass(this, MyFilePathChooser.class);
		// The chooser's answer arrives in onActivityResult under REQUEST_DOWNLOAD_PATH with the
		// folder in the "path" extra.
		startActivityForResult(downloadsetting, REQUEST_DOWNLOAD_PATH);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_DOWNLOAD_PATH:
			// data is null when the chooser closes without returning a result, and then nothing is
			// saved.
			if (data != null) {
				String downloadpath = data.getStringExtra("path");
				System.out.println("emailview---onActivity--保存路径为=="
						+ downloadpath);
				if (downloadpath != null) {
					// The chosen folder is remembered under "weixun_save_pic_path" even when the
					// check below rejects the file name.
					SharedPreferences.Editor editor = Shared.edit();
					editor.putString("weixun_save_pic_path", downloadpath);
					editor.commit();
				}
				// The bitmap is written only when the file name stays inside the chosen folder;
				// the success toast is shown only in that case.
				if (isInsideDir(downloadpath, filename)) {
					MySDcardFile sdcardFile = new MySDcardFile();
					sdcardFile.SetFullPath(downloadpath);
					sdcardFile.saveBitMap(filename, bitmap);
					Toast.makeText(this, R.string.pictures_saved_successfully,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/** 判断文件名在指定目录下解析后是否仍位于该目录内 */
	private static boolean isInsideDir(String dir, String name) {
		// Without a name there is no target to resolve, so the answer is false.
		if (name == null) {
			return false;
		}
		try {
			// Canonical paths resolve "..", "." and symbolic links; a null dir becomes the
			// process's working directory.
			File base = new File(dir == null ? "" : dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			// The trailing separator stops a sibling such as "/a/bc" from passing as inside
			// "/a/b"; for example, base "/a/b" and name "../x.png" resolve to "/a/x.png", which
			// fails, while "x.png" gives "/a/b/x.png", which passes.
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that can't be resolved counts as outside.
			return false;
		}
	}

	/**
	 * 把图片插入系统相册并通知媒体库刷新
	 */
	private class SaveIamgeview extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Adds the current bitmap to the system media store, then broadcasts
			// ACTION_MEDIA_MOUNTED for a fixed file name under external storage so the media
			// scanner is prompted to refresh.
			MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
					null, null);
			Intent picintent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + Environment.getExternalStorageDirectory()
							+ File.separator + "同步白板.png"));
			sendBroadcast(picintent);

			return "imageView";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so it can dismiss the progress dialog and show the toast
			// directly.
			mpDialog.cancel();
			Toast.makeText(imageview.this, R.string.pictures_saved_successfully,
					Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * @ClassName : GetIamgeview.java
	 * @Description : 先在本地寻找所需图片，没找到再下载
	 *
	 */
	private class GetIamgeview extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// The cache file is the cache folder plus the intent's file name; isInsideDir must
			// accept the name before the file is used, or the picture is downloaded instead.
			String mFileCache_Path = MyConstans.WEI_XUN_FILE_CACHE + "/"
					+ filename;
			File mFile = new File(mFileCache_Path);
			if (isInsideDir(String.valueOf(MyConstans.WEI_XUN_FILE_CACHE), filename)
					&& mFile.exists()) {
				// This branch decodes only the bitmap; imageWidth, imageHeight and scaleRate are
				// filled only by GetImage.
				bitmap = BitmapFactory.decodeFile(mFileCache_Path);
			} else {
				GetImage();
			}

			return "imageView";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// bitmap may still be null here if loading failed, in which case the view is shown
			// with no image.
			anim.stop();
			layout.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);

			imageView.setImageBitmap(bitmap);
			mAttacher.update();
		}
	}

	/**
	 * @Title: layoutToCenter
	 * @Description: 恢复图片位置到正中间
	 * @param 无
	 * @return void 返回类型
	 * @throws
	 */
	public void layoutToCenter() {
		// Maps the bitmap's bounds through the current matrix to get where the image sits on
		// screen now.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		final float viewHeight = imageView.getHeight();

		if (height < viewHeight) {
			// A dimension smaller than the view is centered; for example, view height 1000, image
			// height 600 and top 100 give deltaY 100, moving the top to 200. A larger image is
			// only pulled back to close a gap at one edge.
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = imageView.getHeight() - rect.bottom;
		}

		final float viewWidth = imageView.getWidth();

		if (width < viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}

		matrix.postTranslate(deltaX, deltaY);

		// A second shift centers the fitted size, imageWidth by imageHeight times scaleRate, in
		// the screen below the top bar; for example, a fitted width of 800 on a 1080-wide screen
		// adds 140 on x.
		float w = imageWidth * scaleRate;
		float h = imageHeight * scaleRate;
		float remainX = screenWidth - w;
		float remainY = screenHeight - toplayout.getHeight() - h;
		deltaX = 0;
		deltaY = 0;
		if (remainX > 0) {
			deltaX = remainX / 2;
		}
		if (remainY > 0) {
			deltaY = remainY / 2;
		}

		matrix.postTranslate(deltaX, deltaY);
		imageView.setImageMatrix(matrix);
	}

	/** 在本地未找到相关文件的时候获取服务器的资源，失败则显示相关提示即可 */
	public void GetImage() {
		try {
			URL urlconnect = null;
			urlconnect = new URL(picurl);
			HttpURLConnection urlconn = (HttpURLConnection) urlconnect
					.openConnection();
			// Sends the stored session as a cookie so the server sees the logged-in user.
			urlconn.setRequestProperty("Cookie", phpsessidName + "="
					+ Psession);
			urlconn.setRequestMethod("GET");
			urlconn.setConnectTimeout(5000);
			urlconn.connect();

			InputStream is = urlconn.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] byteBuffer = new byte[1024];
			byte[] byteData = null;
			int readCount = 0;

			// Copies the whole response into memory in 1 KB chunks, because
			// BitmapFactory.decodeByteArray needs the full byte array.
			while ((readCount = is.read(byteBuffer)) != -1) {
				outputStream.write(byteBuffer, 0, readCount);
			}

			byteData = outputStream.toByteArray();
			outputStream.close();

			is.close();

			// decodeByteArray returns null for bytes it can't decode; the getWidth call below then
			// throws, which lands in the catch and shows the failure toast.
			bitmap = BitmapFactory.decodeByteArray(byteData, 0,
					byteData.length);
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();

			float xScaleRate = (float) screenWidth / imageWidth;
			float yScaleRate = (float) screenHeight / imageHeight;
			// 如果宽高这恰好能够完全显示，则把倍率设为1（避免变大）

			if (xScaleRate > 1.0 && yScaleRate > 1.0) {
				scaleRate = 1f;
			} else {
				// 取倍率较小一方，保证显示完全
				scaleRate = Math.min(xScaleRate, yScaleRate);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// GetImage runs on the AsyncTask's background thread, so the toast has to be posted to
			// the UI thread.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							R.string.failed_to_load, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}
}
