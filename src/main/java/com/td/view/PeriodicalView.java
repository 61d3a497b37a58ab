/*
 * Opens a document's details by downloading the file and handing it to a viewer screen, then
 * closing itself. onCreate reads the session, user id and server address from the "login"
 * preferences, picks a line image and text color from the current theme, and at once starts
 * download_for_signature for OaUrl plus the detail_url extra. onActivityResult then routes by
 * request code: a finished signature download opens OpenFileActivity in non-editable mode, a plain
 * download opens the file in another app, and a chosen save path starts a download into that path.
 */
package com.td.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.DialogUtils;
import com.td.lib.HttpRequest;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.lib.PreferenceHelper;

import java.util.LinkedList;
import java.util.Map;

/**
 * 公文详情，下载公文后交由 OpenFileActivity 打开
 *
 */
public class PeriodicalView extends BaseActivity {
	private LinearLayout commentLayout;
	private LinearLayout flowLayout;
	private LinearLayout downloadLayout;
	private Button btnLeft;
	private Button btnRight;
	private TextView textTitle;
	private LinearLayout linearLayoutAttachment;
	private LinearLayout linearLayoutMaintext;
	private RelativeLayout titleItemsLayout;
	private int textColorID = 0;
	private int lineImageID = 0;
	private String leftbtnfunc;
	private String rightbtnfunc;
	private String rightbtnname;
	private WebView webview;
	private String OaUrl; //OA服务器地址
	private String Psession; //Session id
	private HttpRequest httprequest; //网络请求类
	private SharedPreferences Shared;
	private String Uid; //用户id
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private String detail_url;
	private String title;
	private String item_id;
	private String taskPk;
	private String document_id;
	private String form_id;
	private String data_id;
	private Handler mHandler = new Handler();
	private ListView flowList;
	private ListView commentList;
	private EditText commentEditText;
	private boolean isbtnrightvisible = false;
	private TextView tabtext1;
	private TextView tabtext2;
	private TextView tabtext3;
	private TextView tabtext4;
	private float density;
	private LinkedList<Map<String, Object>> flowListItems;
	private LinkedList<Map<String, Object>> commentListItems;
	private String[] itemstring;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int FILE_DOWNLOAD_CODE = 0;

	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private static final int DOWNLOAD_SIGNATURE_CODE = 2; // 下载用于上传的公文的code
	private static final int WRITESIGNATURE_RESULT_CODE = 3;
	private static final int REQUEST_DOWNLOAD_PATH = 6; // 更新保存地址
	private String attachment_url; // 公文下载地址
	private String filename;
	private String filemimetype;

	private String phpsessidName; // session id 键
	private View mSelectedItem;
	private int mItemWidth = 0;
	private int startX = 0;
	private boolean isAttachShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periodicalview); //布局

		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		OaUrl = Shared.getString("OaUrl", "");
		httprequest = new HttpRequest();

		detail_url = getIntent().getStringExtra("detail_url");

		/** 可换肤部分处理 **/
		int theme = PreferenceHelper.getTheme(getApplicationContext()); //获取当前应该使用的主题
		// Red and black themes share the brown text color (165, 42, 42) and differ only in line
		// image; every other theme falls back to the blue set.
		if (theme == R.style.AppTheme_Red) { // 主题颜色为红时，设置 文本颜色和图片
			lineImageID = R.mipmap.line_red;
			textColorID = Color.rgb(165, 42, 42);
		} else if (theme == R.style.AppTheme_Black) { // 主题颜色为黑时
			lineImageID = R.mipmap.line_black;
			textColorID = Color.rgb(165, 42, 42);
		} else { //主题颜色为蓝时
			lineImageID = R.mipmap.line_blue;
			textColorID = Color.rgb(18, 136, 192);
		}

		// 添加进入编辑文档
		Intent intent = new Intent(PeriodicalView.this, download_for_signature.class);
		// The result arrives in the DOWNLOAD_SIGNATURE_CODE branch of onActivityResult, which
		// opens the file and closes this screen.
		intent.putExtra("url", OaUrl + detail_url);
		startActivityForResult(intent, DOWNLOAD_SIGNATURE_CODE);// 下载档案，自动打开

	}

	/**
	 * Takes a View so it can serve as a layout onClick handler.
	 */
	public void OnBackToMain(View v) {
		finish();
	}

	/**
	 * Annotated so a WebView page can call it through a registered JavaScript interface to close
	 * the screen.
	 */
	@JavascriptInterface
	public void backToList() {
		finish();
	}

	/**
	 * The session id is sent as the download cookie; the saved path comes back through the
	 * FILE_DOWNLOAD_CODE branch.
	 */
	public void downloadfile(String url, String filename) { // 核心下载档案

		Intent intent = new Intent(PeriodicalView.this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("cookie", Psession);
		System.out.println("downloadfile-------url===" + url + "---filename===="
				+ filename);
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
	}

	/**
	 * Started without a request code, so onActivityResult never receives its result; the file name
	 * comes from the filename field, not a parameter.
	 */
	public void downloadfile2(String url, String editPath) { // 核心下载档案，可指定下载地址

		Intent intent = new Intent(PeriodicalView.this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("editPath", editPath);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 下载存放成功之后处理 */
		if (requestCode == FILE_DOWNLOAD_CODE) {
			String filepath = data.getStringExtra("filepath");
			// An empty path returned by downloadprogress is treated as a failed download.
			if (filepath.equals("")) {
				Toast.makeText(PeriodicalView.this, R.string.download_failed,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						PeriodicalView.this,
						getText(R.string.download_success) + filepath,
						Toast.LENGTH_LONG).show();

				OpenFileUseOtherAPP.openFile(
						PeriodicalView.this,
						filepath);
			}
		}

		// The error result code shows a dialog and keeps the screen open; any other result with
		// data opens the file.
		if (requestCode == DOWNLOAD_SIGNATURE_CODE) { // 下载用于签批的公文返回，resultCode传递结果信息
			if (resultCode == download_for_signature.DOWNLOAD_SIGNATURE_ERROR_CODE) { // 打开文件失败的情况
				DialogUtils.showDialog(this, "抱歉！", "文件读取失败，请联系系统管理员!");
			} else if (data != null) {
				String filepath = data.getStringExtra("filepath");
				// upload_url is only built and logged; the intent below always sends the fixed
				// "notEditAip" value.
				String upload_url = document_id; // 上传文档的服务器地址
				if (document_id != null && document_id.equals("notEditAip")) {
					upload_url = document_id;
				} else {
					upload_url = OaUrl + getString(R.string.url_upload_document)
							+ document_id;
				}
				System.out
						.println("PeriodicalView--onActivityResult--upload_url===" + upload_url);
				Intent intent = new Intent();
				intent.setClass(this, OpenFileActivity.class);
				intent.putExtra("filePath", filepath);
				// 不可编辑和打印的公文，不传实际的upload_url过去
				intent.putExtra("upload_url", "notEditAip");
				intent.putExtra("Psession", Psession);
				intent.putExtra("isFromPeriodical", true); /* 从公文过去的 */
				startActivity(intent);
				// Closing here means the user returns past this screen when leaving the viewer.
				finish(); // finish this tab

			}

		}

		// Receives a save location chosen by the user and downloads attachment_url into it.
		if (requestCode == REQUEST_DOWNLOAD_PATH) {
			System.out.println("requestCode == REQUEST_DOWNLOAD_PATH");
			if (data != null) {
				String saveFilePath = data.getStringExtra("path");
				System.out.println("emailview---onActivity--保存路径为=="
						+ saveFilePath);
				downloadfile2(attachment_url, saveFilePath);
			}
		}

	}

}
