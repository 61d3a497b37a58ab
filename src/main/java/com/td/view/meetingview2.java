/*
 * Shows one meeting's details and handles actions on them. onCreate reads the server base URL,
 * session cookie, web version and attachment root from the "login" preferences, and the detail
 * path from the intent. Each onStart clears the content area and runs getMessageTask, which POSTs
 * to OaUrl+detail_url with the session cookie. onPostExecute hands the JSON text to
 * showMeetingDetail, which adds one titled row per non-empty field, with special handling for
 * avatar, sign-in flag, attachments, votes and phone numbers. Tapping an attachment stores its
 * name and URL in fields before attachshow reads them to open a local copy or start a download.
 */
package com.td.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.CaptureActivity;
import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.JSONObject;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

//会议详情
public class meetingview2 extends BaseActivity {
	
	/**
	 * OaUrl is the server base that is prefixed to every relative path used here: detail_url,
	 * avatar paths and attachment urls.
	 */
	private String OaUrl,  detail_url ,user_name ,meeting_id;
	/**
	 * The attachment click listener sets this just before calling attachshow, so the dialog and
	 * downloadfile2 always act on the attachment tapped last.
	 */
	private String attachmentName;
	private String attachmentUrl;


	/**
	 * Request code for the "read" download; onActivityResult handles only this code.
	 */
	private final static int FILE_DOWNLOAD_CODE=0;

	private AnimationDrawable anim;
	private LinearLayout  loadingLayout;
	private ImageView loadingImage;
	private Button  signinButton,getBoardButton,voteButton;
	private LinearLayout linearlayout;
	private ImageView imageAvatar; 
	private static final int SIGNIN_VIEW = 7 ;
	private SharedPreferences Shared;
	
	/**
	 * Static because the static loadImageFromUrl also needs it; with phpsessidName it forms the
	 * Cookie header as name=value.
	 */
	private static String    Psession;//cookie信息
    private static String phpsessidName;
	/**
	 * Display labels. After renaming, showMeetingDetail compares each row key against these labels
	 * to choose how the row is drawn, so two labels must not share the same text.
	 */
	String  avatars,name ,topic ,start_time ,end_time,meeting_address,desc,hotel,phone,
	workphone,individuality_signature,job ,attachment,vote;
	private String   vote_url;

	private String   allAttachmentBaseDir;//所有附件的根目录
	private static final int REQUEST_DOWNLOAD_PATH = 6;

	/**
	 * Only ever set to true, when the detail JSON has sign_flag "1"; once true, onSignIn refuses
	 * to scan again.
	 */
	private Boolean hasSigned=false;

	/**
	 * Compared as a plain string in attachshow to pick the toast shown when a saved copy already
	 * exists.
	 */
	private String webVersion;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetingview2);

		// Read before any request, since both getMessageTask and loadImageFromUrl build the cookie
		// from it.
		phpsessidName=getString(R.string.sessid_name);

		Shared = getSharedPreferences("login", MODE_PRIVATE);  
		OaUrl=Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");   // 得到phpssid ,储存在Shared
		webVersion =Shared. getString("Web_version", "");
		allAttachmentBaseDir =Shared. getString("AttachmentRoot", "");

		// detail_url is a path relative to OaUrl; getMessageTask joins the two.
		Intent intent = getIntent();
		meeting_id = intent.getStringExtra("meeting_id");
		detail_url = intent.getStringExtra("detail_url");

		// Each label is the title text of a row; the JSON keys are replaced with these before
		// drawing.
		avatars= getString(R.string.avatars);
		name= "会议名称：";
		topic= "会议主题：";
		start_time= "开始时间：";
		end_time= "结束时间：";
		meeting_address= "会议地点：";
		desc= "会议详情：";
		hotel= "食宿安排：";
		phone= getString(R.string.phone);
		workphone= getString(R.string.workphone);
		individuality_signature= getString(R.string.individuality_signature);
		job= getString(R.string.job);
		attachment= "附件：";
		vote= "会议表决：";

		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		signinButton= (Button) findViewById(R.id.signin_button);
		getBoardButton=(Button) findViewById(R.id.getboard_button);
		voteButton=(Button) findViewById(R.id.vote_button);
		linearlayout = (LinearLayout) findViewById(R.id.linearLayout1);//layoutContent的layout

		imageAvatar = (ImageView) findViewById(R.id.imageAvatar);


	}

	@Override
	protected void onStart() {
		super.onStart();
		loadingLayout.setVisibility(View.VISIBLE);
		// onStart runs again whenever the screen comes back, for example after a sign-in scan, so
		// the details are fetched again; clearing first keeps the rows from appearing twice.
		linearlayout.removeAllViews();//必须在此方法里写!
		anim = (AnimationDrawable) loadingImage.getBackground();
		// Stopping first makes start() restart the animation from its first frame, even if it was
		// still running.
		anim.stop();
		anim.start();
		new getMessageTask().execute();// 获取会议详情json

	}
	private void  showMeetingDetail(String detailString){
		// 编写JsonObj获得的值
		try {
			JSONObject jasonObject = new JSONObject(detailString);

			// Rows are added in the order this iterator yields the keys.
			Iterator it = jasonObject.keys();
			while (it.hasNext()) {
				String key = it.next().toString();// 获得key
				System.out.println("key=====" + key);
				String value = jasonObject.get(key).toString();// 获得value


				// The avatar is checked before the empty-value test, so it never becomes a text
				// row. "0" and "1" pick bundled pictures; any other value is treated as a path
				// under OaUrl.
				if(key.equals("avatar")){
					// The default picture is set first so something shows while a remote picture
					// is still loading.
					imageAvatar.setImageResource(R.mipmap.avatar0);			
					
					System.out.println("avatar--value=========" + value);
					
					if(value.equals("0")){
						imageAvatar.setImageResource(R.mipmap.avatar0);
						
					}else if(value.equals("1")){
						imageAvatar.setImageResource(R.mipmap.avatar1);
					}else{		
						
						// The picture is fetched on its own thread and shown back on the UI thread.
						new Thread(){
							public void run(){
								final Drawable drawable = loadImageFromUrl(OaUrl+value);				
								runOnUiThread(new Runnable(){
									public void run(){
										imageAvatar.setImageDrawable(drawable);	
									}
								});
							}
						}.start();
					}
					continue;
				}

				// Fields with empty values get no row and no divider.
				if(value.length()>0){
					if(key.equals("attachment")){
						// Replacing the key with its label both sets the row title and selects the
						// branch below, since those tests compare against the labels.
						key=attachment;
					}else if(key.equals("sign_flag")){
						if(value.equals("1")){
							hasSigned=true;
							signinButton.setText("已签到");
						}
						// The continue sits inside this branch because every other key must go on
						// to build its row; sign_flag only updates the button.
						continue;//不能放在此if 的outer
					}else if(key.equals("vote")){
						key=vote;
					}else if(key.equals("name")){
						key=name;
					}else if(key.equals("topic")){
						key=topic;
					}else if(key.equals("start_time")){
						key=start_time;
					}else if(key.equals("end_time")){
						key=end_time;
					}else if(key.equals("meeting_address")){
						key=meeting_address;
					}else if(key.equals("desc")){
						key=desc;
					}else if(key.equals("meeting_hotel")){
						key=hotel;
					}else if(key.equals("tel_no_dept")){
						key=workphone;
					}else if(key.equals("mobile_no")){
						key=phone;
					}else if(key.equals("signature")){
						key=individuality_signature;
					}else if(key.equals("priv_name")){
						// Keys not listed here keep their raw JSON name as the row title.
						key=job;
					}

					// 分割线
					LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
					lLayoutParams.setMargins(0, 10, 0, 0);			
					// 标题+内容
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(5, 10, 5, 0);
					// 内容
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams2.setMargins(5, 0, 5, 10);
					// 按钮
					TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT); 
					layoutParams3.setMargins(5, 0, 5, 10);		

					LinearLayout layout = new LinearLayout(this);	
					layout.setPadding(0, 10, 0, 10);

					// 消息标题
					TextView title = new TextView(this);
					title.setTextColor(Color.rgb(51, 51, 51));
					title.setTextSize(16);
					title.getPaint().setFakeBoldText(true);// 粗体
					title.setText(key);
					layout.addView(title);

					// 消息内容
					if(key.equals(attachment)){// 附件
						LinearLayout layout_attach = new LinearLayout(this);					
						layout_attach.setOrientation(LinearLayout.VERTICAL);		
						final JSONArray jArray = new JSONArray(value);
						// 遍历jArray
						for (int i = 0; i < jArray.length(); i++) {
							org.json.JSONObject subJson = jArray.getJSONObject(i);
							final String fileName = subJson.getString("fileName");
							final String url = subJson.getString("url");
							// fileSize arrives as a string and is parsed into a byte count, which
							// attachshow compares with the length of any local copy.
							final long fileSize = Long.valueOf(subJson.getString("fileSize"));

							TextView contentTextView = new TextView(this);
							contentTextView.setTextColor(Color.rgb(127, 127, 127));
							contentTextView.setTextSize(16);							
							contentTextView.setLayoutParams(layoutParams2);		
							contentTextView.setText(Html.fromHtml("<font color=blue><u>" + fileName + "</u></font>"));
							final TextView filetxt=contentTextView;	

							filetxt.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {					
									// getName keeps only the last path part, e.g. "docs/a.pdf"
									// gives "a.pdf", which becomes the local file name.
									attachmentName=new File(fileName).getName();
									attachmentUrl=OaUrl+url;
									System.out.println("attachmentUrlattachmentUrlattachmentUrl======"+attachmentUrl);
									attachshow(fileSize);
								}
							});
							layout_attach.addView(filetxt);
						}


						layout.addView(layout_attach);

					}
					else if(key.equals(vote)){
						// 按钮
						HorizontalScrollView scrollView = new HorizontalScrollView(this);

						scrollView.setHorizontalScrollBarEnabled(false);// 取消滚动条显示
						TableLayout tableLayout = new TableLayout(this);					
						TableRow tableRow = new TableRow(this);

						final JSONArray jArray = new JSONArray(value);
						// 遍历jArray
						for (int i = 0; i < jArray.length(); i++) {
							org.json.JSONObject subJson = jArray.getJSONObject(i);
							// This local name hides the label field inside the loop, so here it is
							// the vote entry's own title.
							final String name = subJson.getString("name");
							final String url = subJson.getString("url");
							if(i==0) vote_url=url;// the fixed vote button (onVote) opens the first vote

							Button btn = new Button(this);
							btn.setLayoutParams(layoutParams3);
							btn.setPadding(15, 10, 15, 10);
							btn.setBackgroundResource(R.drawable.btn_redback);
							btn.setText(name);
							btn.setTextColor(Color.WHITE);
							btn.setTextSize(17);
							btn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(meetingview2.this,meetingVote2.class);
									intent.putExtra("vote_url", url);
									startActivity(intent);
								}
							});
							tableRow.addView(btn);
							// Rows of three: a row is attached when its first button is placed
							// (i%3==0), and a new row is started after its third (i%3==2). For
							// five votes, i=0 attaches row 1, i=2 starts row 2, i=3 attaches it
							// and i=4 joins it, giving 3+2 buttons. Later buttons still show
							// because their row is already attached.
							if (i % 3 == 0) {// 控制换行
								tableLayout.addView(tableRow);
							} else if (i % 3 == 2) {
								tableRow = new TableRow(this);

							}
						}
						scrollView.addView(tableLayout);
						layout.addView(scrollView);





					}else if(key.equals(phone)){
						TextView contentTextView = new TextView(this);
						contentTextView.setTextColor(Color.rgb(127, 127, 127));
						contentTextView.setTextSize(16);											
						contentTextView.setText(Html.fromHtml("<font color=blue><u>" + value + "</u></font>"));
						final TextView phonetxt=contentTextView;	

						phonetxt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								txtphone(value);
							}
						});
						layout.addView(phonetxt);				
					}else if(key.equals(workphone)){
						TextView contentTextView = new TextView(this);
						contentTextView.setTextColor(Color.rgb(127, 127, 127));
						contentTextView.setTextSize(16);											
						contentTextView.setText(Html.fromHtml("<font color=blue><u>" + value + "</u></font>"));
						final TextView workphonetxt=contentTextView;	

						workphonetxt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_CALL dials without a confirmation step, and Android
								// requires the CALL_PHONE permission for it.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ value));																						
								startActivity(intent);}
						});
						layout.addView(workphonetxt);


					}else{
						TextView contentTextView = new TextView(this);
						contentTextView.setTextColor(Color.rgb(127, 127, 127));
						contentTextView.setTextSize(16);
						contentTextView.setText(value);
						layout.addView(contentTextView);
					}


					layout.setLayoutParams(layoutParams);
					linearlayout.addView(layout);

					// A divider is added only while more keys remain. If the remaining keys are
					// all skipped (empty or sign_flag), a divider can still end the list.
					if (it.hasNext()) {
						View lineView = new View(this);
						lineView.setLayoutParams(lLayoutParams);
						lineView.setBackgroundColor(Color.rgb(200, 207, 212));// 设置线颜色
						linearlayout.addView(lineView);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * "read" mode is started for a result, so onActivityResult can open the file once it is
	 * downloaded.
	 */
	public void downloadfile(String url,String filename) {
		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "read");
		startActivityForResult(intent,FILE_DOWNLOAD_CODE);
	}

	/**
	 * "download" mode only saves the file; no result is awaited, and the name comes from the
	 * attachmentName field.
	 */
	public void downloadfile2(String url) {
		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", attachmentName);
		intent.putExtra("attachOperate", "download");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {

		// The returned filepath alone decides the outcome, whatever resultCode is: empty means the
		// download failed and shows a toast, otherwise the file is handed to another app.
		if(requestCode==FILE_DOWNLOAD_CODE){
			String filePath=data.getStringExtra("filepath");
			if(filePath.equals("")){
				Toast.makeText(this,R.string.download_failed, Toast.LENGTH_LONG).show();
			}else{
				OpenFileUseOtherAPP.openFile(this,filePath);			
			}

		}
	}


	/**
	 * Dialog items come from R.array.itemstring: index 0 opens the attachment, index 1 saves it. A
	 * local copy is reused only if it exists and its length equals the server size. For example,
	 * 20480 bytes on both sides opens the copy, while a local 20000 means it is fetched again.
	 */
	public void attachshow(final long contentLength)
	{		
		String packageName_wps=getString(R.string.packagename_wps);
		final String attachoperate[]=getResources().getStringArray(R.array.itemstring);//普通手机
		String title=getString(R.string.attachweb_tosee);
		AlertDialog.Builder builder=new AlertDialog.Builder(meetingview2.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setItems(attachoperate,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:

						// Files opened for reading are looked up in the ReadDownloadFiles folder,
						// separate from the AttachmentRoot folder used for saving.
						String ReadDownloadFiles_Path = Shared.getString("ReadDownloadFiles", "");
						File file = new File(ReadDownloadFiles_Path,attachmentName);
						long fileSize = file.length(); // 文件大小(字节)

						if (file.exists() && fileSize == contentLength)
						{
							OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, MyFileUtils.getFileExtensionName(attachmentName), file.getAbsolutePath());
						}
						else
						{

							downloadfile(attachmentUrl, attachmentName);
						}

						break;
					case 1:
						String AttachmentRoot_Path = Shared.getString("AttachmentRoot", "");
						File file2 = new File(AttachmentRoot_Path, attachmentName);
						if (file2.exists() && file2.length() == contentLength)
						{
							// String.compareTo compares character by character, not as version
							// numbers, so this only orders versions correctly while they share the
							// same layout.
							if (webVersion.compareTo("2.0.20170731") >= 0)
							{
								ToastUtils.show(context, getString(R.string.toast_file_download_success));

							}
							else
							{
								ToastUtils.show(context, getString(R.string.file_exit_toast_text));

							}

						}
						else
						{
							downloadfile2(attachmentUrl);
						}
						break;
					default:
						break;
				}
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();	
	}


	/***  将以"{"开头、以"}"结尾的键值对格式json字符串拆分为键值对列表
		 * @param jsonString
		 * @return list*/
	private ArrayList<Map<String, String>> decodeJSON(String jsonString){
		ArrayList<Map<String, String>> json=new ArrayList<Map<String,String>>();
		jsonString=jsonString.replace("{", "").replace("}", "").replace("\"", "");
		String[] keyValues=jsonString.split(",");
		for (int i = 0; i < keyValues.length; i++) {
			Map<String,String> key_values_map=new TreeMap<String, String>();
			String[] key_value=keyValues[i].split(":");
			if (key_value.length==1) {
				key_values_map.put("key",key_value[0]);
				key_values_map.put("value","");
			}else {
				key_values_map.put("key", key_value[0]);
				//将unicode码 转换成汉字
				String u2c=key_value[1];
				Pattern pattern= Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
				Matcher matcher=pattern.matcher(u2c);
				char ch;
				while (matcher.find()){
					ch=(char)Integer.parseInt(matcher.group(2),16);
					u2c=u2c.replace(matcher.group(1),ch+"");
				}
				key_values_map.put("value",u2c);
			}
			json.add(key_values_map);
		}
		return  json;
	}

	/**
	 * Blocking network call, so showMeetingDetail runs it on its own thread. The session cookie is
	 * sent because the server serves the picture only to a logged-in session. If connecting fails,
	 * the stream stays null and is still passed to createFromStream.
	 */
	public static Drawable loadImageFromUrl(String url) {
		InputStream i = null;
		System.out.println("loadImageFromUrl------url===="+url);
		try {
			HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("Cookie",phpsessidName+"="+Psession);       //因获取图片为下载所以要设置cookie头信息
			conn.setDoInput(true);		
			conn.connect();
			i = conn.getInputStream();
		} catch (MalformedURLException e1) {e1.printStackTrace(); } 
		catch (IOException e) { e.printStackTrace();
		}
		return Drawable.createFromStream(i, "src");
	}


	/**
	 * Closes this screen and returns to the one below.
	 */
	public  void OnBack(View v){
		finish();
	}

	/*
	 * 选择拨打电话或发送短信
	 * @param smsphone手机
	 */
	public  void txtphone(final String smsphone){


		String str_choice =  getString(R.string.telephone);
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setTitle(str_choice);													
		builder.setItems(new CharSequence[] {getString(R.string.str_phonecall).toString(),getString(R.string.str_message).toString() },
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						//拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ smsphone));																						
						startActivity(intent);
						break;
					case 1:
						// The smsto: scheme with ACTION_SENDTO opens a messaging app with the
						// number already filled in.
						Uri uri = Uri.parse("smsto:"+smsphone);
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO,uri);
						startActivity(sendIntent);
						break;  
					default:
						break;
				}
			}  
		});  	
		builder.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/*
	 * 签到
	 * */
	public void onSignIn(View v) {

		// hasSigned reflects only the last loaded detail; otherwise the QR scanner is opened to
		// sign in.
		if(hasSigned){		
			Toast.makeText(this, "您已签到，无需再次签到", Toast.LENGTH_SHORT).show();			
			
		}else{
			
			Intent intent = new Intent(this,
					CaptureActivity.class);
			
			startActivity(intent);	
		}
	}
	/*
	 * 获取白板
	 * */
	public void onGetBoard(View v) {
		String url="http://img32.ddimg.cn/92/25/1355447702-1_e.jpg";
		
		// A fixed picture address and display name, shown through the same image viewer that
		// ShowPic uses.
		ShowPic(url,"同步白板.png");
	}
	/*
	 * 投票
	 * */
	public void onVote(View v) {
		// vote_url comes from the first vote entry; it is still null if no votes were loaded. This
		// opens meetingVote, while the per-vote buttons open meetingVote2.
		Intent intent = new Intent(this, meetingVote.class);
		intent.putExtra("vote_url", vote_url);
		startActivity(intent);
	}

	/**
	 * Marked for calls from JavaScript in a WebView, and also called directly by onGetBoard.
	 */
	@JavascriptInterface//支持js
	public void ShowPic(String url,String filename){   
		Intent intent=new Intent(this,imageview.class);
		intent.putExtra("picurl", url);
		intent.putExtra("filename", filename);
		startActivity(intent);
	}
	/**
	 * Fetches the detail JSON off the UI thread and hands the text to showMeetingDetail on the UI
	 * thread.
	 */
	private class getMessageTask extends AsyncTask<Void, Void,String> {
		@Override
		protected String doInBackground(Void... params) {
			// 向url发送POST请求
			HttpPost httpRequest;

			httpRequest = new HttpPost(OaUrl+detail_url);			


			httpRequest.setHeader("Cookie",phpsessidName+"="+Psession); 
			String result = "";

			// 使用NameValuePair来保存要传递的Post参数
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			try {
				// 设置字符集
				httpRequest.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
				// 发送请求并等待响应
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出响应字符串
					// result stays empty unless the status is 200 and the body was read without an
					// exception; showMeetingDetail then shows no rows.
					result = EntityUtils.toString(httpResponse.getEntity());
					System.out.println("result================"+result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			showMeetingDetail(result);
			
			// The loading view is hidden after the rows are built, whatever the parse outcome,
			// because showMeetingDetail handles JSONException itself.
			anim.stop();
			loadingLayout.setVisibility(View.GONE);
		}
	}
}
