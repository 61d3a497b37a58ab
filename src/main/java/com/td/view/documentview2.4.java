package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.bigkoo.alertview.AlertView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.td.lib.BaseActivity;
import com.td.lib.CommonUtils;
import com.td.lib.HttpRequest;
import com.td.utils.MyHttpUtils;
import com.td.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class documentview2 extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener {

	private static int s = 5;
	private String phpsessidName, Psession, OaUrl;
	private String filename;
	private File audioRecFile;
	private MediaRecorder mediaRecorder;
	private String downloadVoicePath;
	private ImageView dialog_img;
	private Dialog dialog;
	private Thread recordThread;
	private Context context;
	private ProgressDialog loadingDialog;
	private TextView player_text_tv;
	private RelativeLayout player_voice_rl;
	private RelativeLayout show_sinature_rl;
	private ImageView signatureIv;
	private Bitmap bitmap;
	private RelativeLayout record_voice_layout_rl;
	private String voice_dataId;
	private String voice_formId;
	private String voice_itemId;
	private String voice_module;
	private String voice_dataValue;
	private String voiceUploadUrl;
	private Handler mHandler;
	private HttpHandler<File> playerVoiceHttpHandler;
	private MediaPlayer mp;
	private boolean voiceMaskIsShow;
	private String ALBUM_PATH;
	private String Second_PATH;
	private float density;
	private int RECORD_ING;
	private int RECODE_ED;
	private int RECODE_STATE;
	private int btn_popwindowID;
	private boolean playerVoiceMaskIsShow;
	private AlertView alertView;
	private View mask;
	private LinearLayout operation_btn;
	private Runnable ImgThread;
	private HttpRequest httprequest;
	private WebView webview;

	@JavascriptInterface
	public void ShowVoice(final String partialPath, final String voiceName) {

		// Called from the page's script on a non-UI thread, so all view changes are posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playerVoiceMaskIsShow = true;
				player_voice_rl.setVisibility(View.VISIBLE);
				player_text_tv.setText(getString(R.string.loading_please_wait));

				File file = new File(downloadVoicePath + voiceName);
				// The name is checked before any read or download uses it, so a script-supplied
				// name cannot place the file outside the voice directory.
				if (!isInVoiceDir(file)) {
					ToastUtils.show(context, "无法播放该音频");
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					return;
				}
				// A file already at the target path is played directly; otherwise it is downloaded
				// to that same path, which acts as the cache for later calls.
				if (file.isFile() && file.exists()) {
					playerVoice(downloadVoicePath + voiceName);
				} else {
					HttpUtils httpUtils = MyHttpUtils.getHttpUtilsInstance();
					playerVoiceHttpHandler = httpUtils.download(OaUrl + partialPath, downloadVoicePath + voiceName, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> info) {
							String savePath = info.result.getAbsolutePath();
							playerVoice(savePath);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.show(context, "无法播放该视频！");
							Log.e("---document2---", error.getMessage());
							player_voice_rl.setVisibility(View.GONE);
							playerVoiceMaskIsShow = false;
						}
					});
				}
			}
		});
	}

	/**
	 * Accepts a file only if its canonical path lies under downloadVoicePath, so names with "../"
	 * or symlinks that resolve elsewhere are refused. The separator is appended so "/a/voice" does
	 * not also admit "/a/voice2/x". An IOException counts as outside.
	 */
	private boolean isInVoiceDir(File file) {
		try {
			String base = new File(downloadVoicePath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void playerVoice(String voiceName) {
		player_text_tv.setText(getString(R.string.voice_playing_text));
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				player_voice_rl.setVisibility(View.GONE);
				playerVoiceMaskIsShow = false;
			}
		});
		try {
			FileInputStream fis = new FileInputStream(voiceName);
			mp.setDataSource(fis.getFD());
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(context, "无法播放该音频");
			player_voice_rl.setVisibility(View.GONE);
			playerVoiceMaskIsShow = false;
		}
	}

	private void startRecording() {
		if (CommonUtils.isSdCardAvailable() && (!CommonUtils.isSdCardReadOnly())) {
			// mkdir creates one level only, so the parent album directory must exist before
			// Second_PATH is made.
			File albumDir = new File(ALBUM_PATH);
			if (!albumDir.exists())
				albumDir.mkdir();
			File Second_Dir = new File(Second_PATH);
			if (!Second_Dir.exists())
				Second_Dir.mkdir();
			try {
				if (CommonUtils.isSdCardStorageAvailable()) {
					String timeStr = String.valueOf(System.currentTimeMillis());
					// The millisecond timestamp gives each recording its own name, e.g.
					// R_6_1700000000000.amr.
					audioRecFile = new File(Second_Dir.getPath() + "/R_6_" + timeStr + ".amr");
					audioRecFile.createNewFile();
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					// MediaRecorder requires this order: source, format, encoder, output file,
					// prepare, start. Calling them out of order throws IllegalStateException.
					mediaRecorder.setOutputFormat(3);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mediaRecorder.setOutputFile(audioRecFile.getAbsolutePath());
					mediaRecorder.prepare();
					mediaRecorder.start();
					mythread();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			sdcardalert();
		}
	}

	private void stopRecording() {
		// A null audioRecFile means recording never started, so there is no recorder to stop.
		if (audioRecFile != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			final String uploadUrl = audioRecFile.getAbsolutePath();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The state leaves RECORD_ING before the upload prompt appears.
			RECODE_STATE = RECODE_ED;
			uploadDialog(uploadUrl);
		}
	}

	private void uploadDialog(final String uploadUrl) {
		new AlertDialog.Builder(documentview2.this).setTitle(getString(R.string.voice_upload_title)).setMessage(getString(R.string.voice_upload_message))
				.setNegativeButton(getString(R.string.voice_upload_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.voice_upload_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The upload runs only on confirmation, and inside a task, because
						// uploadVoiceFile does blocking network I/O.
						new UploadVoiceTask().execute(uploadUrl);
					}
				}).create().show();
	}

	/**
	 * Sends a hand-built multipart body. Each part is "--" plus the boundary, a header line, a
	 * blank line, the value and CRLF. Returns null on any exception.
	 */
	private String uploadVoiceFile(final String srcPath) {
		String response = null;
		try {
			URL url = new URL(OaUrl + voiceUploadUrl);
			HttpURLConnection con;
			con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "---------------------------11538186919912");
			con.setRequestProperty("Cookie", phpsessidName + "=" + Psession);

			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"DATA_ID\"" + "\r\n");
			// Concatenating with "" turns a null field into the text "null" rather than throwing.
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_dataId, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"FORM_ID\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_formId, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"ITEM_ID\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_itemId, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"MODULE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_module, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"DATA_VALUE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_dataValue, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			// The file field name is built from the item id, e.g. itemId "12" gives "12[12][]".
			// The filename is the text after the last "/".
			dos.writeBytes("Content-Disposition: form-data; " + "name=\"" + voice_itemId + "[" + voice_itemId + "][]\"" + ";filename=\""
					+ srcPath.substring(srcPath.lastIndexOf("/") + 1) + "\"" + "\r\n");
			dos.writeBytes("\r\n");

			FileInputStream fis = new FileInputStream(srcPath);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();

			dos.writeBytes("\r\n");
			// The closing boundary needs the trailing "--", or the server may not see the body as
			// complete.
			dos.writeBytes("--" + "---------------------------11538186919912" + "--" + "\r\n");

			dos.flush();
			dos.close();
			InputStream is = con.getInputStream();
			// The response is decoded as GBK. readLine strips line breaks, so the returned text is
			// one joined line.
			InputStreamReader isr = new InputStreamReader(is, "GBK");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	void mythread() {

		// The state is set before the thread starts, so the thread sees recording as in progress
		// from its first pass.
		RECODE_STATE = RECORD_ING;
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	void showVoiceDialog() {
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.my_dialog);
		// dialog_img is assigned only here, so setDialogImage needs this dialog to be shown first.
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog.show();
	}

	/**
	 * A volume exactly on a boundary such as 200, 400 or 28000 matches no branch, so the previous
	 * image stays. Anything below 200, negatives included, shows the lowest level.
	 */
	private void setDialogImage(int volume) {
		if (volume < 200.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_1);
		} else if (volume > 200.0 && volume < 400) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (volume > 400.0 && volume < 800) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (volume > 800.0 && volume < 1600) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (volume > 1600.0 && volume < 3200) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (volume > 3200.0 && volume < 5000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (volume > 5000.0 && volume < 7000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (volume > 7000.0 && volume < 10000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (volume > 10000.0 && volume < 14000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (volume > 14000.0 && volume < 17000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (volume > 17000.0 && volume < 20000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (volume > 20000.0 && volume < 24000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (volume > 24000.0 && volume < 28000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (volume > 28000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_6);
		}
	}

	public void sdcardalert() {
		String strtitle = getString(R.string.recordingfailed);
		String strsdcard = getString(R.string.checkSD);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(strtitle);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(strsdcard);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

	/**
	 * Back closes overlays in a fixed priority: record mask, player mask, signature, alert view.
	 * Only when none is open does the default back run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (voiceMaskIsShow) {
				record_voice_layout_rl.setVisibility(View.GONE);
				voiceMaskIsShow = false;
				return true;
			} else if (playerVoiceMaskIsShow) {
				player_voice_rl.setVisibility(View.GONE);
				playerVoiceMaskIsShow = false;
				// Cancels a pending voice download and stops playback so nothing resumes after the
				// player is hidden.
				if (playerVoiceHttpHandler != null) {
					playerVoiceHttpHandler.cancel();
				}
				if (mp != null && mp.isPlaying()) {
					mp.stop();
					mp.release();
				}
				return true;
			} else if (show_sinature_rl.isShown()) {
				show_sinature_rl.setVisibility(View.GONE);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK && alertView != null && alertView.isShowing()) {
				alertView.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The single dialog instance is reused and reconfigured but not shown. The caller must call
	 * show().
	 */
	private ProgressDialog showLoadingDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
		}
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(msg);
		return loadingDialog;
	}

	/**
	 * Blocking network call, so it must not run on the UI thread. Only the connect timeout is set.
	 * Returns null on failure or undecodable data.
	 */
	public Bitmap GetImage(String imgUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(imgUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(data)) != -1) {
				outputStream.write(data, 0, len);
			}
			byte[] bytes = outputStream.toByteArray();
			// 关闭流
			outputStream.close();
			inputStream.close();
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Width and height are scaled independently, so the aspect ratio can change: 200x100 to
	 * 100x100 gives scales 0.5 and 1.0.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) newWidth / width);
		float scaleHeight = ((float) newHeight / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbmp;
	}

	private void showSignatureDialog() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// Density is truncated, e.g. 2.75 becomes 2.
		int density = (int) metric.density;// 屏幕密度
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Size is clamped to the screen minus 12 px. A 600x400 bitmap at density 2 on 1080x1920
		// gives 1200, which becomes 1068, and 800.
		int widthTemp = bitmap.getWidth() * density;
		int heightTemp = bitmap.getHeight() * density;
		if (heightTemp >= height) {
			heightTemp = height - 12;
		}
		if (widthTemp >= width) {
			widthTemp = width - 12;
		}
		lp.width = widthTemp;
		lp.height = heightTemp;
		dialogWindow.setAttributes(lp);
		signatureIv.setImageBitmap(bitmap);
		dialog.show();
	}

	// 签收确认对话框
	public void OnSign() {
		new AlertDialog.Builder(documentview2.this).setTitle(R.string.prompt).setMessage("确定要签收吗？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming closes the activity. Cancel does nothing.
				finish();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create().show();
	}

	@JavascriptInterface
	public void showTips(final String strtips) {
		// Posted through mHandler because the script calls this off the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				dm = getResources().getDisplayMetrics();
				float density = dm.density; // 屏幕密度（像素比例）
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);

				TextView textView = (TextView) view.findViewById(R.id.toastinfo);
				textView.setText(strtips);
				textView.setTextColor(Color.WHITE);
				// The toast sits 50 dp below the top, e.g. 150 px at density 3.
				toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, (int) (50 * density));
				toast.show();

			}
		});
	}

	private class MenuItem {
		public String action;
		public String name;
	}

	private ArrayList<MenuItem> menuItems;

	@SuppressLint("ResourceAsColor")
	private void initMenu() {
		// 40dp 转换为像素
		int menuItemHeight = (int) (context.getResources().getDisplayMetrics().density * 40.0f + 0.5f);
		operation_btn.removeAllViewsInLayout();
		System.out.println("initMenu------menuItems.size()===" + menuItems.size());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, menuItemHeight);

		// Starts at index 1, so the first menu entry never gets a row.
		for (int i = 1; i < menuItems.size(); i++) {
			final MenuItem item = menuItems.get(i);

			RelativeLayout rl = new RelativeLayout(context);
			rl.setLayoutParams(relParams);
			rl.setBackgroundResource(btn_popwindowID);
			rl.setGravity(Gravity.CENTER);

			TextView text = new TextView(context);
			text.setText(item.name);
			text.setTextColor(Color.WHITE);
			rl.addView(text);

			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mask's click handler runs before the action is sent to the page.
					mask.performClick();
					javascript(item.action);
				}
			});

			View v = new View(context);
			v.setLayoutParams(layoutParams);
			v.setBackgroundColor(Color.rgb(200, 207, 212));
			// Each row is preceded by a 1 px divider line.
			operation_btn.addView(v);
			operation_btn.addView(rl);
		}
	}

	private void javascript(String action) {
		getCookie("javascript()");
		// The action is placed unescaped inside a single-quoted script string, so it must not
		// contain a quote or backslash.
		String url = "javascript:M.page.run('" + action + "')";
		httprequest.setCookie(context, url, Psession);
		webview.loadUrl(url);
		switchFormTab2();
	}

	public void downloadfile(String urlpath, String filename) {
		Intent download_intent = new Intent(this, downloadprogress.class);
		download_intent.putExtra("url", urlpath);
		download_intent.putExtra("filename", filename);
		download_intent.putExtra("cookie", Psession);
		download_intent.putExtra("attachOperate", "read");
		System.out.println("downloadfile-------url===" + urlpath + "---filename====" + filename);
		// Request code 101 identifies this download's result in onActivityResult.
		startActivityForResult(download_intent, 101);
	}

	public void downloadfile2(String urlpath) {
		Intent download_intent = new Intent(this, downloadprogress.class);
		download_intent.putExtra("url", urlpath);
		// This uses the field filename, not a parameter, and passes no cookie.
		download_intent.putExtra("filename", filename);
		download_intent.putExtra("attachOperate", "download");
		startActivity(download_intent);
	}

}
