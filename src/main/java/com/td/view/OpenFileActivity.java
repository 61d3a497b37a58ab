/*
 * Opens a local document in a DJContentView for handwritten annotation, then writes the edited
 * content back to the same file and uploads it. Toolbar handlers only switch the view's current
 * action or page. The pop-up writer returns its strokes through onActivityResult. Saving decodes
 * the view's Base64 content, writes it with DocOperate and posts it on a background task. The view
 * is created once in onCreate and released in onDestroy.
 */
package com.td.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.caltemex.showpdf.DJContentView;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.DocOperate;
import com.td.lib.UploadFile;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import dallaVex.Base64;

/**
 * 签批公文正文（AIP）：手写、弹出手写框、橡皮、撤销、翻页，保存后回传服务器 upload_url。
 * upload_url 为 "notEditAip" 或来自期刊时只能阅读。
 */
public class OpenFileActivity extends BaseActivity {

	private static final int POP_WRITE_CODE = 1;
	private DJContentView contentView;
	private LinearLayout contentLayout, edit_tools_ll;
	private String filePath, upload_url, Psession;
	/**
	 * True means the next tap on the handwriting button turns writing on; false means that tap
	 * turns it off.
	 */
	private boolean isShouxie = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openfile);
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filePath");
		upload_url = intent.getStringExtra("upload_url");
		Psession = intent.getStringExtra("Psession");
		boolean isFromPeriodical = intent.getBooleanExtra("isFromPeriodical", false);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout1);
		edit_tools_ll = (LinearLayout) findViewById(R.id.edit_tools_ll);
		// 不可编辑的公文只留翻页
		if (isFromPeriodical || upload_url == null || "notEditAip".equals(upload_url)) {
			edit_tools_ll.setVisibility(View.GONE);
		}
		contentView = new DJContentView(this);
		contentView.setValue("SET_FONTFILES_PATH", MyConstans.CALTEMEX_FOLDER_PATH);
		contentView.openTempFile(filePath);
		// 画笔：沿用设置里保存的线宽和颜色
		SharedPreferences pen = getSharedPreferences("djsignDemo", MODE_PRIVATE);
		// Pen width and color come from saved preferences, defaulting to width 6 and pure blue (0,
		// 0, 255).
		contentView.setPenProp(pen.getInt("penWidth", 6), pen.getInt("penColor", Color.rgb(0, 0, 255)));
		SharedPreferences verify = getSharedPreferences("VERIFY", MODE_PRIVATE);
		contentView.verifyLic(verify.getString("STRING_KEY", "none"));
		// Finger writing stays on unless the saved preference turns it off.
		contentView.setUseFingerWrite(verify.getBoolean("RADIOHANDWRITE", true));
		contentView.login("HWSEALDEMO1", 4, "");
		contentLayout.addView(contentView);
	}

	/** 手写：在书写与不操作之间切换 */
	public void onShouxie(View v) {
		// Starting from true, the first tap sets WRITE and flips the flag to false; the second tap
		// sets NONE and flips it back.
		contentView.setCurrAction(isShouxie ? DJContentView.OperType.WRITE : DJContentView.OperType.NONE);
		isShouxie = !isShouxie;
	}

	/** 弹出手写框，写好的字回到 onActivityResult */
	public void onTanchu(View v) {
		// The page action is cleared before the pop-up opens, but isShouxie is left as it is, so
		// the next handwriting tap may set NONE again.
		contentView.setCurrAction(DJContentView.OperType.NONE);
		startActivityForResult(new Intent(this, PopWriteActivity.class), POP_WRITE_CODE);
	}

	/** 橡皮擦 */
	public void onXiangpi(View v) {
		// Resetting the flag means the next handwriting tap switches from erasing straight to
		// writing.
		isShouxie = true;
		contentView.setCurrAction(DJContentView.OperType.ERASER);
	}

	/** 撤销 */
	public void onChexiao(View v) {
		contentView.undoAll(true);
	}

	public void previousPage(View v) {
		contentView.changePage(-1);
	}

	public void nextPage(View v) {
		contentView.changePage(1);
	}

	public void back(View v) {
		finish();
	}

	/** 保存：写回本地文件后上传 */
	public void onBaocun(View v) {
		// saveDoc reports success as the string "true". Any other value shows the failure toast
		// and skips the upload.
		byte[] b = Base64.decode(contentView.getTempFileBase64());
		if ("true".equals(DocOperate.saveDoc(filePath, b))) {
			LoadingShow(getString(R.string.saveing));
			new upload().execute();
		} else {
			Toast.makeText(this, R.string.opeFailed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 手写框确定（1）：逐字贴到当前页，"-2" 换行；取消（2）不处理
		if (requestCode == POP_WRITE_CODE && resultCode == 1 && data != null) {
			ArrayList<String> writeDataList = data.getStringArrayListExtra("writeDataList");
			int x = 0, y = 0;
			// Trace: ["a", "b", "-2", "c"] pastes a at (0,0), b at (100,0), then c at (0,100).
			for (String nodes : writeDataList) {
				if ("-2".equals(nodes)) {
					x = 0;
					y += 100;
				} else {
					contentView.pasteNodesEx(nodes, 0, 0, x, y, 0);
					x += 100;
				}
			}
		}
	}

	// 文档上传
	private class upload extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return UploadFile.document_signature(upload_url, Psession, filePath);
		}

		@Override
		protected void onPostExecute(String result) {
			LoadingHide();
			boolean ok = false;
			try {
				// The upload counts as successful only when the reply parses as JSON with code
				// "ok". A non-JSON reply is logged and reported as a failure.
				ok = "ok".equals(new JSONObject(result).getString("code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(OpenFileActivity.this, ok ? R.string.opeSuccess : R.string.opeFailed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentView != null) {
			contentView.disposeResource();
		}
	}
}
