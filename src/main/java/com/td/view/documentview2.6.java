package com.td.view;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.td.lib.BaseActivity;
import com.td.lib.ImageAnimation;
import com.td.model.DocRelationsInfo;
import com.td.model.DocTabConfigInfo;
import com.td.ui.adapter.DocRelationsAdapter;
import com.td.utils.GsonUtils;
import com.td.utils.MyHttpUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document detail screen with tabs for the form, the document file, flow, comments, attachments
 * and related documents. It also pages the related-documents list on scroll.
 */
public class documentview2 extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener {

	private String tag;
	// 用户登陆session
	private String phpsessidName;
	private String Psession;
	private String document_id;
	private String data_id;
	private String q_id;
	private String OaUrl;
	private String ftype;
	// 是否可以加盖电子印章
	private boolean isCanSeal;
	// 是否可以编辑
	private boolean isCanEdit;

	// 附件下载地址
	private String attachment_url;

	// 移动手机在线编辑参数是否开启
	private String mobile_online_edit;

	private Context context;

	long docFileSize;
	final Handler handler;

	private String filename;

	private WebView webview;

	private RelativeLayout show_sinature_rl;
	private RelativeLayout aipLayout;

	private LinearLayout nodataLayout;
	private RelativeLayout titleItemsLayout;
	private RelativeLayout layout1;

	private TextView titleText, tabtext1, tabtext2, tabtext3, tabtext4,
			tabtext5, tabtext6;

	private LinearLayout downloadLayout, flowLayout, commentLayout,
			attachmentLayout, relation_ll;

	private int mItemWidth, startX;

	private ImageView imageView01, imageView02, imageView03, imageView04,
			imageView05, imageView06;

	private View mSelectedItem;

	private float density;
	// 文档中的按钮
	private Button readDocumentBtn, writeDocumentBtn;

	private Button ntko_open_btn, downloadDocumentBtn;

	private int textColorID, lineImageID;
	// 文档关联
	private boolean relationsIsLoaded;

	private DocRelationsAdapter docRelationsAdapter;

	private String fileName;

	private String fileExtension;

	private String fileUrl;

	private boolean isHasAip;

	private boolean isAipCanWrite;

	private String uploadUrl;
	private boolean isCanDownloadZhengWenFile;
	private boolean isMoreThan1102;

	private List<DocTabConfigInfo> docTabConfigInfos;
	private String webVersion;
	private static int defaultTabIndex = 5;


	/**
	 * Lets the user pick a date and time, starting from now, and passes the choice to the page
	 * script for data_id.
	 */
	private void showEditCalendarTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View datetimepicker = View.inflate(this, R.layout.date_time_picker,
				null);
		final DatePicker datePicker = (DatePicker) datetimepicker
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) datetimepicker
				.findViewById(R.id.time_picker);

		builder.setView(datetimepicker);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选择具体时间:");

		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 月份是从0开始所以此处需要+1
						StringBuffer sb = new StringBuffer();
						// The result is year-MM-dd HH:mm with zero padding. A picker month of 0
						// becomes "01".
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						sb.append(" ");
						sb.append(String.format("%02d:%02d",
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute()));
						
						System.out.println("datetime==------------==============" + sb);
						// data_id and the chosen time are placed inside single-quoted JavaScript
						// string arguments.
						final String jsfunc = "javascript:M.page.setDate('"
								+ data_id + "'" + "," + "'" + sb+ "'"+ ")";
						// The script is posted to the WebView's queue, so it runs after this click
						// handler finishes.
						webview.post(new Runnable() {
							@Override
							public void run() {
								webview.loadUrl(jsfunc);
							}
						});
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sizes the sliding tab indicator for the fixed five-tab layout, then selects the first tab.
	 */
	public void Initchooseview(){
		DisplayMetrics dm = new DisplayMetrics();
		density = (float) getResources().getDisplayMetrics().density;
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();


		mSelectedItem = new View(this);
		if(isMoreThan1102 == false){
			mSelectedItem.setBackgroundResource(lineImageID);
			// Five tabs share the screen width minus four 1 dp separators. At 1080 px and density
			// 3 that is (1080 - 12) / 5 = 213 px wide and 24 px tall.
			RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(
					(int) ((screenWidth - 1.0f * density * 4) / 5),
					(int) (8 * density));
			lineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			// For "alreadysign" the indicator is never attached, so the slide animations on it
			// have no visible effect.
			if(!ftype.equals("alreadysign")){
				titleItemsLayout.addView(mSelectedItem, lineLp);
			}
		}

		// This goes through onClick, so the first tab is set up the same way as a user tap.
		layout1.performClick();
	}

	/**
	 * Handles tab switching and the signature and upload controls. Newer servers route tabs
	 * through docTabConfigInfos; otherwise a fixed five-tab layout with a sliding indicator is
	 * used.
	 */
	@Override
	public void onClick(View view) {
		// The width is re-read on every click. Before layout1 has been laid out it is 0, so
		// offsets collapse to separator widths only.
		mItemWidth = layout1.getWidth();
		int itemID = view.getId();
		switch (itemID) {
		case R.id.layout1:
			if ("alreadysign".equals(ftype)) {
				ImageAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
				startX = 0;
				tabtext1.setTextColor(textColorID);
				tabtext2.setTextColor(Color.BLACK);
				tabtext3.setTextColor(Color.BLACK);
				tabtext4.setTextColor(Color.BLACK);
				tabtext5.setTextColor(Color.BLACK);
				webview.setVisibility(View.VISIBLE);
				downloadLayout.setVisibility(View.GONE);
				flowLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
				attachmentLayout.setVisibility(View.GONE);
				nodataLayout.setVisibility(View.GONE);
			} else {
				// The config-driven path expects docTabConfigInfos to hold an entry for each tab
				// index used: 0 here, up to 4 for layout5 and 5 for layout6.
				if(isMoreThan1102 && docTabConfigInfos.size() > 0){
					viewVivibleOrInvisible(imageView01, tabtext1);
					tabOerate(docTabConfigInfos.get(0).getKey());
				}else{
					ImageAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
					startX = 0;
					tabtext1.setTextColor(textColorID);
					tabtext2.setTextColor(Color.BLACK);
					tabtext3.setTextColor(Color.BLACK);
					tabtext4.setTextColor(Color.BLACK);
					tabtext5.setTextColor(Color.BLACK);
					webview.setVisibility(View.VISIBLE);
					downloadLayout.setVisibility(View.GONE);
					flowLayout.setVisibility(View.GONE);
					commentLayout.setVisibility(View.GONE);
					attachmentLayout.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.layout2:
			if(isMoreThan1102 && docTabConfigInfos.size() > 0){
				viewVivibleOrInvisible(imageView02, tabtext2);
				tabOerate(docTabConfigInfos.get(1).getKey());
			}else {
				// A tab's offset is its index times (item width + 1 dp separator). With mItemWidth
				// 213 and density 3, tab 2 starts at 216 px and tab 3 at 432 px.
				ImageAnimation.SetImageSlide(mSelectedItem, startX,
						(int) (mItemWidth + 1.0f * density), 0, 0);
				startX = (int) (mItemWidth + 1.0f * density);
				tabtext1.setTextColor(Color.BLACK);
				tabtext2.setTextColor(textColorID);
				tabtext3.setTextColor(Color.BLACK);
				tabtext4.setTextColor(Color.BLACK);
				tabtext5.setTextColor(Color.BLACK);
				webview.setVisibility(View.GONE);
				downloadLayout.setVisibility(View.VISIBLE);
				flowLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
				attachmentLayout.setVisibility(View.GONE);
				supportDownloadLayout();
			}
			break;
		case R.id.layout3:
			if(isMoreThan1102 && docTabConfigInfos.size() > 0){
				viewVivibleOrInvisible(imageView03, tabtext3);
				tabOerate(docTabConfigInfos.get(2).getKey());
			}else {
				ImageAnimation.SetImageSlide(mSelectedItem, startX,
					(int) (mItemWidth * 2 + 2.0f * density), 0, 0);
			startX = (int) (mItemWidth * 2 + 2.0f * density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(textColorID);
			tabtext4.setTextColor(Color.BLACK);
			tabtext5.setTextColor(Color.BLACK);
			webview.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.GONE);
			supportFlowLayout();
			}
			break;
		case R.id.layout4:
			if(isMoreThan1102 && docTabConfigInfos.size() > 0){
				viewVivibleOrInvisible(imageView04, tabtext4);
				tabOerate(docTabConfigInfos.get(3).getKey());
			}else {
			ImageAnimation.SetImageSlide(mSelectedItem, startX,
					(int) (mItemWidth * 3 + 3.0f * density), 0, 0);
			startX = (int) (mItemWidth * 3 + 3.0f * density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(textColorID);
			tabtext5.setTextColor(Color.BLACK);
			webview.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			attachmentLayout.setVisibility(View.GONE);
			supportCommentLayout();
			}
			break;
		case R.id.layout5:
			if(isMoreThan1102 && docTabConfigInfos.size() > 0){
				viewVivibleOrInvisible(imageView05, tabtext5);
				tabOerate(docTabConfigInfos.get(4).getKey());
			}else {
			ImageAnimation.SetImageSlide(mSelectedItem, startX,
					(int) (mItemWidth * 4 + 4.0f * density), 0, 0);
			startX = (int) (mItemWidth * 4 + 4.0f * density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(Color.BLACK);
			tabtext5.setTextColor(textColorID);
			webview.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.VISIBLE);
			supportAttachmentList();
			}
			break;
		case R.id.layout6:
			// This is a plain lexicographic String comparison. It orders versions correctly only
			// while both sides have this same dotted shape with equal-length parts.
			if(webVersion.compareTo("2.0.20181226") >= 0){
				viewVivibleOrInvisible(imageView06, tabtext6);
				tabOerate(docTabConfigInfos.get(5).getKey());
			}
			break;
		case R.id.show_sinature_rl:
			show_sinature_rl.setVisibility(View.GONE);
			break;
		case R.id.upload_attach_btn:
			showUploadDocAttachDialog();
			break;

		default:
			break;
		}
	}


	/**
	 * Clears all six indicators and labels before highlighting the chosen one, so exactly one tab
	 * appears selected.
	 */
	private void viewVivibleOrInvisible(ImageView imageView, TextView textView){
		imageView01.setVisibility(View.GONE);
		imageView02.setVisibility(View.GONE);
		imageView03.setVisibility(View.GONE);
		imageView04.setVisibility(View.GONE);
		imageView05.setVisibility(View.GONE);
		imageView06.setVisibility(View.GONE);

		tabtext1.setTextColor(getResources().getColor(R.color.black));
		tabtext2.setTextColor(getResources().getColor(R.color.black));
		tabtext3.setTextColor(getResources().getColor(R.color.black));
		tabtext4.setTextColor(getResources().getColor(R.color.black));
		tabtext5.setTextColor(getResources().getColor(R.color.black));
		tabtext6.setTextColor(getResources().getColor(R.color.black));

		textView.setTextColor(textColorID);
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * An unrecognised key changes nothing beyond the highlight already applied.
	 */
	private void tabOerate(String key){
		if("form".equals(key)){
			formOperate();
		}else if("doc".equals(key)){
			docOperate();
		}else if("flow".equals(key)){
			flowOperate();
		}else if("comment".equals(key)){
			commentOperate();
		}else if("attachment".equals(key)){
			attachmentOperate();
		}else if("relations".equals(key)){
			relationOperate();
		}

	}

	private void formOperate(){
		// startX is kept in step with the selected tab so that a later slide animation starts from
		// the right place.
		startX = 0;
		webview.setVisibility(View.VISIBLE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.GONE);
	}

	private void docOperate(){
		startX = (int) (mItemWidth + 1.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.VISIBLE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.GONE);
		supportDownloadLayout();
	}

	private void flowOperate(){
		startX = (int) (mItemWidth * 2 + 2.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.VISIBLE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.GONE);
		supportFlowLayout();
	}

	private void commentOperate(){
		startX = (int) (mItemWidth * 3 + 3.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.VISIBLE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.GONE);
		supportCommentLayout();
	}

	private void attachmentOperate(){
		startX = (int) (mItemWidth * 4 + 4.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.VISIBLE);
		relation_ll.setVisibility(View.GONE);
		supportAttachmentList();
	}

	private void relationOperate(){
		startX = (int) (mItemWidth * 5 + 5.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.VISIBLE);
		nodataLayout.setVisibility(View.GONE);
		// Relations are fetched only while relationsIsLoaded is false. Switching back to this tab
		// does not reload them.
		if (relationsIsLoaded != true) {
			new GetRelationsListTask(true).execute();
		}
	}

	/**
	 * Returns a list, never null. A non-array top level gives an empty list. Any exception,
	 * including one from malformed or null input, is swallowed, and elements parsed before the
	 * failure are kept.
	 */
	private List<DocRelationsInfo> parseJsonData(String json) {
		List<DocRelationsInfo> tdRelationsList = new ArrayList<DocRelationsInfo>();
		try {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(json);
			if (element.isJsonArray()) {
				JsonArray array = element.getAsJsonArray();

				Gson gson = GsonUtils.getInstance();
				for (JsonElement jsonElement : array) {
					DocRelationsInfo tdRelations = gson.fromJson(jsonElement,
							DocRelationsInfo.class);
					tdRelationsList.add(tdRelations);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tdRelationsList;
	}

	private int lastVisibleIndex;// 最后一个可见项
	private boolean isLoadingMore;// 是否正在加载更多数据

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// For a list with no visible rows this gives firstVisibleItem - 1.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging fires only when the list settles idle and the last visible position equals the
		// adapter count. isLoadingMore blocks a second request from being queued during the 500 ms
		// delay.
		if (lastVisibleIndex == docRelationsAdapter.getCount()
				&& !isLoadingMore && scrollState == SCROLL_STATE_IDLE) {
			isLoadingMore = true;
			// 500ms后加载更多数据
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						new GetRelationsMoreTask().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 500);
		}
	}

	private void supportDownloadLayout() {
		nodataLayout.setVisibility(View.GONE);
		// A null fileName means the document info has not been loaded yet. A successful response
		// sets it, so later visits to this tab skip the request. After a failure it stays null, so
		// selecting the tab again retries.
		if (fileName == null) {
			aipLayout = (RelativeLayout) findViewById(R.id.aipLayout);
			titleText = (TextView) findViewById(R.id.titleText);
			readDocumentBtn = (Button) findViewById(R.id.readDocumentBtn);
			writeDocumentBtn = (Button) findViewById(R.id.writeDocumentBtn);

			String path = OaUrl + "/mobile/document/downloadurl?P=" + Psession
					+ "&id=" + q_id;


			// On newer servers, documents opened from the to-do list ask for the handling variant
			// of the download URL.
			if(isMoreThan1102 && "todo".equals(ftype)) {
				path += "&type=handle";
			}

			HttpUtils httpUtils = MyHttpUtils.getHttpUtilsInstance();

			RequestParams rp = new RequestParams();
			// 根据P参数（session）获得相关的cookie数据
			rp.setHeader("Cookie", phpsessidName + "=" + Psession);

			com.lidroid.xutils.http.client.HttpRequest.HttpMethod method = com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET;

			httpUtils.send(method, path, rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							showLoading();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							stopLoading(false);
							String results = responseInfo.result;
							// The no-data marker is compared with its surrounding double quotes,
							// as a JSON string literal. The lost-session marker is compared bare.
							if (results.equals("\"NODATA\"")) {
								aipLayout.setVisibility(View.GONE);
								nodataLayout.setVisibility(View.VISIBLE);
							} else if (results.equals("IsLost")) {
								// 如果session在服务端过期，跳转至用户登陆界面
								Intent intent = new Intent();
								intent.putExtra("RELOGIN", "isLost");
								intent.setClass(context, login.class);
								startActivity(intent);
								finish();
							} else {
								if(isMoreThan1102){
									try {
										JSONObject jsonObject = new JSONObject(results);
										// getBoolean and getString throw if a key is missing,
										// which abandons the rest of this block. Fields assigned
										// before the missing key keep their values; once file_name
										// has been read, the tab is not fetched again.
										isCanEdit = jsonObject.getBoolean("edit_priv");
										fileExtension = jsonObject.getString("file_ext");
										fileName = jsonObject.getString("file_name");
										fileUrl = jsonObject.getString("file_url");
										isHasAip = jsonObject.getBoolean("has_aip");
										isCanSeal = jsonObject.getBoolean("seal_priv");
										uploadUrl = jsonObject.getString("upload_url");
										isAipCanWrite = jsonObject.getBoolean("write_priv");
										String downloadPriv = jsonObject.optString("download_priv");


										// file_size and download_priv are only honoured for web
										// versions at or above this string, compared
										// lexicographically. On older versions, docFileSize and
										// isCanDownloadZhengWenFile keep their previous values.
										if(webVersion.compareTo("2.0.20170731") >= 0){
											docFileSize = Long.valueOf(jsonObject.getString("file_size"));
											// Only the literal "false" turns download off. A
											// missing key yields an empty string from optString,
											// which allows download.
											if ("false".equals(downloadPriv)){
												isCanDownloadZhengWenFile = false;
											}else{
												isCanDownloadZhengWenFile = true;
											}
										}


										if (!TextUtils.isEmpty(fileName)
												&& fileName.contains(":")) {
											filename = fileName.replace(':', '-');
										} else {
											filename = fileName;
										}
										filename = fileName;
										attachment_url = OaUrl + fileUrl;
										if (isHasAip) {
											titleText.setVisibility(View.VISIBLE);
											titleText.setText(fileName);
											readDocumentBtn.setVisibility(View.VISIBLE);
											downloadDocumentBtn.setVisibility(View.VISIBLE);
											ntko_open_btn.setVisibility(View.GONE);
											// document_id is set only for documents that carry a
											// signable file.
											document_id = q_id;
										} else {
											titleText.setVisibility(View.VISIBLE);
											titleText.setText(fileName);
											readDocumentBtn.setVisibility(View.VISIBLE);
											downloadDocumentBtn.setVisibility(View.VISIBLE);
											ntko_open_btn.setVisibility(View.VISIBLE);
											aipLayout.setVisibility(View.GONE);
											// 是否显示在线编辑按钮
											if ("0".equals(mobile_online_edit)){
												ntko_open_btn.setVisibility(View.GONE);
											}else{
												ntko_open_btn.setVisibility(View.VISIBLE);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}



								}else{
									try {
										JSONObject jsonObject = new JSONObject(
												results);
										fileName = jsonObject.getString("doc_title");
										String has_aip = jsonObject.getString("has_aip");
										// In the legacy response, "0" means a plain file. Any
										// other value is treated as a signable document and handed
										// to download_for_signature under request code 2.
										if (has_aip.equals("0")) {
											fileUrl = jsonObject.getString("main_url");
											titleText.setVisibility(View.VISIBLE);
											titleText.setText(fileName);
											readDocumentBtn.setVisibility(View.VISIBLE);
											aipLayout.setVisibility(View.GONE);
										} else {
											readDocumentBtn.setVisibility(View.GONE);
											aipLayout.setVisibility(View.VISIBLE);
											fileUrl = jsonObject.getString("aip_url");
											document_id = q_id;
											Intent signatureIntent = new Intent(documentview2.this, download_for_signature.class);
											signatureIntent.putExtra("url", OaUrl + fileUrl);
											signatureIntent.putExtra("fileName", fileName);
											startActivityForResult(signatureIntent, 2);
										}
									} catch (JSONException e) {
										Log.w(tag, e.getMessage());
									}
								}


							}
						}

						@Override
						public void onFailure(HttpException error,
											  String msg) {
							System.out.println(msg);
							downloadLayout.setVisibility(View.GONE);
							// The document area is hidden on failure. fileName stays null, so
							// reselecting the tab requests again.
							stopLoading(true);
						}
					});
		}
	}

}
