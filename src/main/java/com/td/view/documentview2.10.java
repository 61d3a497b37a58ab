package com.td.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.model.FormUploadAttamentInfo;
import com.td.utils.ToastUtils;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class documentview2 extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,// 用于监听拖动
		AbsListView.OnScrollListener {
	private WebView webview;
	private String OaUrl;
	private float density;
	private String Psession;
	private boolean voiceMaskIsShow = false;
	private RelativeLayout record_voice_layout_rl;
	private String detail_url;
	private HttpRequest httprequest;
	private LinkedList<Map<String, Object>> commentListItems;
	private CommentListAdapter commentAdapter;
	private LinkedList<Map<String, Object>> attachmentListItems;
	private AttachmentListAdapter attachmentAdapter;
	private boolean isAttachShow =false;
	private RelativeLayout show_sinature_rl;
	private ProgressBar loading_signature_pic_pb;
	private ImageView show_signature_iv;
	private ProgressDialog progressDialog;
	private FormUploadAttamentInfo formUploadAttamentInfo;
	private String document_id;
	private String filemimetype;
	private String filename;
	private String attachment_url;
	private String q_id;
	private Bitmap bitmap;
	private Context context;
	private static int s = 5;
	/**
	 * Downloads the signature picture off the UI thread, showing the panel with a spinner until it
	 * arrives.
	 */
	private class GetIamgeview extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			show_sinature_rl.setVisibility(View.VISIBLE);
			loading_signature_pic_pb.setVisibility(View.VISIBLE);
			show_signature_iv.setVisibility(View.GONE);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			return GetImage(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap means the download failed, so the whole signature panel is hidden, not
			// just the spinner.
			if (result == null) {
				show_sinature_rl.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), R.string.failed_to_load,
						Toast.LENGTH_LONG).show();
			} else {
				loading_signature_pic_pb.setVisibility(View.GONE);
				show_signature_iv.setVisibility(View.VISIBLE);

				// Scale the picture to the screen width, keeping its aspect ratio
				int w = result.getWidth();
				int h = result.getHeight();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				final float density = dm.density;
				// Leaves a 32 px margin out of the screen width.
				int requestWidth = dm.widthPixels - (int) (32);
				if (w >= requestWidth) {
					w = requestWidth;
				}
				// A height that reaches the screen height is capped 96 px below it.
				if (h >= dm.heightPixels) {
					h = dm.heightPixels - (int) (96);
				}
				// Multiplying before dividing keeps integer precision. On a 1080 px screen
				// requestWidth is 1048, and a 524x300 image becomes 1048x600. A wider image has w
				// clamped to 1048, so its height is not rescaled.
				h = h * requestWidth / w;
				Bitmap target = zoomImg(result, requestWidth, h);
				show_signature_iv.setImageBitmap(target);
				show_signature_iv.setVisibility(View.VISIBLE);
			}
		}
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
					.show();
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Window progress runs from 0 to 10000, while WebView reports 0 to 100, so each step
			// is scaled by 100.
			documentview2.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					newProgress * 100);
			super.onProgressChanged(view, newProgress);

		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			attachment_url = url;
			// For "attachment; filename=\"a.doc\"", i is 12 and i + 10 skips the 10 characters of
			// filename=" to start at index 22. Cutting at length - 1 (27) drops the closing quote
			// and leaves "a.doc". This holds only when the quoted filename is the last parameter.
			int i = contentDisposition.indexOf("filename");
			// Takes the quoted name out of filename="..."
			filename = contentDisposition.substring(i + 10,
					contentDisposition.length() - 1);
			System.out.println("filename=====" + filename);

			filemimetype = mimetype;
			// The extension keeps its dot (".doc" for "a.doc"). The check below is case-sensitive,
			// so ".AIP" takes the attachment branch.
			String type = filename.substring(filename.lastIndexOf("."));
			System.out.println("MyWebViewDownLoadListener-----type=======" + type);
			// .aip files open in download_for_signature rather than the attachment panel. Request
			// code 22 marks this launch when its result returns.
			if (type.equals(".aip")) {
				document_id = "notEditAip";
				String  tempUrl = attachment_url;
				Intent intent = new Intent(documentview2.this,
						download_for_signature.class);
				intent.putExtra("url", tempUrl);
				intent.putExtra("fileName", filename);
				startActivityForResult(intent, 22);
			}else {
				// The attachment panel is opened only once; later downloads leave it as it is.
				if (!isAttachShow) {
					 attachshow(true,contentLength);			
				}
			}
		}
			
	}

	private class MenuItem {
		public String name;
		public String action;
	}

	/**
	 * Deletes one attachment on the server and drops its row only when the server answers "ok".
	 */
	private class DocAttachDeleteTask extends AsyncTask<Void, Void, String>{
		private String file_id;
		private int position;
		
		public DocAttachDeleteTask(int position){
			this.position = position;
			// The id is read when the task is built, so the request targets the row shown at that
			// moment.
			this.file_id = (String)attachmentListItems.get(position).get(
					"file_id");
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.dialog_msg_deleting_attach));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strUrlLogin = OaUrl
					+ getString(R.string.doc_attachment_delete_url);
			return httprequest.docAttachDelete(strUrlLogin, Psession,file_id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				// A reply that is not JSON or has no "result" key is only logged, and the user
				// sees no message.
				JSONObject jsonObject = new JSONObject(result);
				String resultString = jsonObject.getString("result");
				if ("ok".equalsIgnoreCase(resultString)) {
					ToastUtils
							.show(context,
									getString(R.string.doc_attach_del_success));
					// The row is removed by its stored position. The list must not be reordered or
					// shrunk while the delete runs, or a different row goes.
					attachmentListItems.remove(position);
					attachmentAdapter.notifyDataSetChanged();
				} else {
					ToastUtils
							.show(context, getString(R.string.doc_attach_del_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private class DocCommenteleteTask extends AsyncTask<Void, Void, String>{
		private String comment_id;
		private int position;
		
		public DocCommenteleteTask(int position){
			this.position = position;
			this.comment_id = (String)commentListItems.get(position).get(
					"comment_id");
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.dialog_msg_deleting_comment));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strUrlLogin = OaUrl
					+ getString(R.string.doc_delete_comment_url);
			return httprequest.docCommentDelete(strUrlLogin, Psession,comment_id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultString = jsonObject.getString("result");
				if ("ok".equalsIgnoreCase(resultString)) {
					ToastUtils
							.show(context,
									getString(R.string.doc_comment_del_success));
					// The same position rule applies as for attachment deletion: the row is looked
					// up by index at construction and removed by that index.
					commentListItems.remove(position);
					commentAdapter.notifyDataSetChanged();
				} else {
					ToastUtils
							.show(context, getString(R.string.doc_comment_del_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Uploads files as document attachments, then reloads the whole attachment list on success.
	 */
	private class DocAttachmentUploadTask extends
			AsyncTask<Void, Void, String> {
		private List<String> filePaths;

		public DocAttachmentUploadTask(List<String> filePaths) {
			this.filePaths = filePaths;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strUrlLogin = OaUrl
					+ getString(R.string.doc_attachment_upload_url);
			return httprequest.docUploadAttachments(strUrlLogin, Psession,
					filePaths, q_id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// An empty reply counts as a failed upload.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultString = jsonObject.getString("result");
					if ("ok".equalsIgnoreCase(resultString)) {
						ToastUtils.show(context,
								getString(R.string.voice_upload_success));
						// The list is emptied before reloading so the fresh list replaces the old
						// rows instead of adding to them.
						attachmentListItems.clear();
						showLoading();
						new GetAttachmentListTask().execute();
					} else {
						ToastUtils.show(context,
								getString(R.string.voice_upload_failture));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	
	
	
	private class UploadPickerAttachment extends AsyncTask<Void, Void, String> {
		private List<String> filePaths;

		public UploadPickerAttachment(List<String> filePaths) {
			this.filePaths = filePaths;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strUrlLogin = OaUrl
					+ getString(R.string.form_attachment_upload_url);
			return httprequest.formUploadAttachments(strUrlLogin, Psession,
					formUploadAttamentInfo, filePaths);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_success));
				// Reloading the detail page shows the newly attached content.
				webview.loadUrl(detail_url);
			} else {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			}
		}

	}

	private class UploadPictureTask extends AsyncTask<Void, Void, String> {
		private String picturePath;

		public UploadPictureTask(String picturePath) {
			this.picturePath = picturePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strUrlLogin = OaUrl
					+ getString(R.string.form_picture_upload_url);
			return httprequest.formUploadPicture(strUrlLogin, Psession,
					formUploadAttamentInfo, picturePath);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			}
		}

	}

	

	private class UploadVoiceTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String sFile = params[0];
			return uploadVoiceFile(sFile);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The recording mask is closed whatever the upload result, so the user can retry from
			// the page.
			record_voice_layout_rl.setVisibility(View.GONE);
			voiceMaskIsShow = false;
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			}
		}
	}

}
