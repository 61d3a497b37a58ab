/*
 * Downloads one contact's details from the server and builds the detail screen from whichever
 * fields come back. onCreate loads a localized label for each known server field, reads the server
 * base URL and session from the "login" preferences, and starts GetContactsDataTask. That task
 * posts the request through getJsonData off the main thread, then walks the returned JSON object's
 * keys. It shows the avatar and appends one label/value row plus a divider line for each non-empty
 * field. Mobile numbers open the call-or-message chooser in txtphone, work and home numbers dial
 * at once, and a remote avatar is fetched on a second background task with loadImageFromUrl.
 */
package com.td.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class contactview extends BaseActivity {
	
	// UI references
	private ImageView imageAvatar;
	/**
	 * Container that receives every dynamically built row and divider, in the order the JSON keys
	 * are visited.
	 */
	private LinearLayout linearlayout;
	
	/**
	 * Request path appended to OaUrl to form the detail endpoint.
	 */
	private String weburl;//请求网址
	private String q_id;//传递此页面的id
	
	/**
	 * Server base URL from the preferences; it is also the source of the host used for remote
	 * avatar images.
	 */
	private String OaUrl;
	/**
	 * Session value sent as a cookie on the detail request and appended to avatar URLs as the P
	 * parameter.
	 */
	private String Psession;
	private Context context;
	
	// * 部門名稱 DEPT_LONG_NAME
	private String department;
	// * 聯絡人姓名 PSN_NAME
	private String contactname;
	// * 聯絡人群組 GROUP_NAME
	private String contactgroup;
	// * 聯絡人單位 DEPT_NAME
	private String unit;
	// * 郵政編號(家庭) POST_NO_HOME
	private String family;
	// * 職位 MINISTRATION
	private String job;
	// * 出生日期 BIRTHDAY
	private String birthday;
	// * QQ號碼 QICQ_NO
	private String qq;
	// * 性別 SEX
	private String sex;
	// * 工作電話 TEL_NO_DEPT
	private String workphone;
	// * 聯絡電話 MOBILE_NO
	private String phone;
	// * E-mail EMAIL
	private String email;
	// * 公司傳真 FAX_NO_DEPT
	private String businessfax;
	// * 家庭電話 TEL_NO_HOME
	private String homephone;
	// * 暱稱 NICK_NAME
	private String nickname;
	// * MSN ICQ_NO
	private String msn;
	// * 配偶 MATE
	private String spouse;
	// * 子女 CHILD
	private String children;
	// * 公司住址 ADD_DEPT
	private String unitaddress;
    // * 郵政編號(公司) POST_NO_DEPT
	private String zipcode;
	// * 家庭住址 ADD_HOME
	private String homeaddress;
	// * 備註 NOTES
	private String remark;
	
	/**
	 * Cookie name paired with Psession in the request header.
	 */
	private String phpsessidName;
	private SharedPreferences Shared;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactview);
		
		context=contactview.this;
		// * 部門名稱 DEPT_LONG_NAME
      		department=getString(R.string.department);
		// * 聯絡人姓名 PSN_NAME
		contactname=getString(R.string.contactname);
		// * 聯絡人群組 GROUP_NAME
		contactgroup=getString(R.string.contactgroup);
		// * 聯絡人單位 DEPT_NAME
		unit=getString(R.string.unit);
		// * 郵政編號(家庭) POST_NO_HOME
		family=getString(R.string.family);
		// * 職位 MINISTRATION
		job=getString(R.string.job);
		// * 出生日期 BIRTHDAY
		birthday=getString(R.string.birthday);
		// * QQ號碼 QICQ_NO
		qq=getString(R.string.qq);
		// * 性別 SEX
		sex=getString(R.string.sex);
		// * 工作電話 TEL_NO_DEPT
		workphone=getString(R.string.workphone);
		// * 聯絡電話 MOBILE_NO
		phone=getString(R.string.phone);
		// * E-mail EMAIL
		email=getString(R.string.Email);
		// * 公司傳真 FAX_NO_DEPT
		businessfax=getString(R.string.businessfax);
		// * 家庭電話 TEL_NO_HOME
		homephone=getString(R.string.homephone);
		// * 暱稱 NICK_NAME
		nickname=getString(R.string.nickname);
		// * MSN ICQ_NO
		msn=getString(R.string.msn);
		// * 配偶 MATE
		spouse=getString(R.string.spouse);
		// * 子女 CHILD
		children=getString(R.string.children);
		// * 公司住址 ADD_DEPT
		unitaddress=getString(R.string.unitaddress);
		// * 郵政編號(公司) POST_NO_DEPT
		zipcode=getString(R.string.zipcode);
		// * 家庭住址 ADD_HOME
		homeaddress=getString(R.string.homeaddress);
		// * 備註 NOTES
		remark=getString(R.string.remark);
		phpsessidName=getString(R.string.sessid_name);
		Shared = getSharedPreferences("login",MODE_PRIVATE);
		weburl=getString(R.string.url_contact_view);
		// Both preference values default to empty, in which case the request goes to weburl alone
		// with an empty session.
		OaUrl =Shared.getString("OaUrl", "");
		Psession =Shared.getString("Psession", "");

		Intent contactViewIntent = getIntent();
		q_id=contactViewIntent.getStringExtra("q_id");
		linearlayout=(LinearLayout)findViewById(R.id.linearLayout1);
		imageAvatar = (ImageView)findViewById(R.id.imageAvatar);
		// 執行背景異步
		new GetContactsDataTask().execute();
	}
	
	/**
	 * doInBackground does only the network call, and onPostExecute, on the main thread, builds all
	 * views; a failed request returns null, which the empty check treats like an empty body.
	 */
	private class GetContactsDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String JSON=getJsonData();
			return JSON;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(contactview.this, "无数据");
			} else {
				try {
					JSONObject json_data=new JSONObject(result);
		            // Rows are added in whatever order keys() returns, so the screen order follows
		            // the server response rather than a fixed layout.
		            Iterator it = json_data.keys();

		            while (it.hasNext()) {
		                // 獲得key
		                String key = (String) it.next();
		                // Any JSON value, including numbers and JSON null, is turned into its text
		                // form here; JSON null becomes the four-letter string "null", which passes
		                // the non-empty check below.
		                String value = json_data.get(key).toString();
						// The avatar is handled before the length check, so even an empty avatar
						// value makes the image and its separator visible.
						if(key.equals("avatar")) {
							imageAvatar.setVisibility(View.VISIBLE);
                            findViewById(R.id.View1).setVisibility(View.VISIBLE);
							// "0" and "1" pick bundled images, and continue skips row building for
							// the avatar key.
							if(value.equals("0")){
								imageAvatar.setImageResource(R.mipmap.avatar0);
								continue;
							} else if (value.equals("1")) {
                                imageAvatar.setImageResource(R.mipmap.avatar1);
								continue;
                            } else {
                                // 頭像地址使用去掉端口的主機
                                if(OaUrl.startsWith("http://")){
									String realurl = OaUrl.substring(7);
									int portIndex = realurl.indexOf(":");
									realurl="http://" + (portIndex >= 0 ? realurl.substring(0, portIndex) : realurl);
									value = realurl + value + "&P=" + Psession;
						
								}else if(OaUrl.startsWith("https://")){
									String realurl = OaUrl.substring(8);
									int portIndex = realurl.indexOf(":");
									realurl="https://" + (portIndex >= 0 ? realurl.substring(0, portIndex) : realurl);
									value = realurl + value + "&P=" + Psession;
								}
								// A final copy is needed so the anonymous task can capture the
								// finished URL.
								final String avatarUrl = value;
								new AsyncTask<Void, Void, Drawable>() {
									@Override
									protected Drawable doInBackground(Void... params) {
										// Runs off the main thread; the result may be null when
										// loading failed, and it is set on the image view as is.
										return loadImageFromUrl(avatarUrl);
									}

									@Override
									protected void onPostExecute(Drawable avatar_src) {
										imageAvatar.setImageDrawable(avatar_src);
									}
								}.execute();
							}
						}
                        else if(value.length()>0) {
							// Empty values produce no row; each known server key is replaced by
							// its localized label, while unknown keys keep the raw key text as
							// their label.
							if(key.equals("dept_long_name")) {
								// * 部門名稱 DEPT_LONG_NAME
								key = department;
							}
							else if(key.equals("psn_name")) {
								// * 聯絡人姓名 PSN_NAME
								key = contactname;
							}
							else if(key.equals("group_name")) {
								// * 聯絡人群組 GROUP_NAME
								key = contactgroup;
							}
							else if(key.equals("post_no_home")) {
								// * 郵政編號(家庭) POST_NO_HOME
								key = family;
							}
							else if(key.equals("dept_name")) {
								// * 聯絡人單位 DEPT_NAME
								key = unit;
							}
							else if(key.equals("ministration")) {
								// * 職位 MINISTRATION
								key = job;
							}
							// * 出生日期 BIRTHDAY
							else if(key.equals("birthday")) {
								// The birthday row is skipped when the value equals this literal.
								if(value.equals("1970-01-01")){
									continue;	
								}
								key = birthday;
							}
							else if(key.equals("qicq_no")) {
								// * QQ號碼 QICQ_NO
								key = qq;
							}
							else if(key.equals("sex")) {
								// * 性別 SEX
								key = sex;
							}
							// * 工作電話 TEL_NO_DEPT
							else if(key.equals("tel_no_dept")) {
								key = workphone;
							}
							// * 聯絡電話 MOBILE_NO
							else if(key.equals("mobile_no")) {
								key = phone;
							}
							else if(key.equals("email")) {
								// * E-mail EMAIL
								key = email;
							}
							else if(key.equals("fax_no_dept")) {
								// * 公司傳真 FAX_NO_DEPT
								key = businessfax;
							}
							// * 家庭電話 TEL_NO_HOME
							else if(key.equals("tel_no_home")) {
								key = homephone;
							}
							else if(key.equals("nick_name")) {
								// * 暱稱 NICK_NAME
								key = nickname;
							}
							// * MSN ICQ_NO
							else if(key.equals("icq_no")) {
								key = msn;
							}
							// * 配偶 MATE
							else if(key.equals("mate")) {
								key = spouse;
							}
							// * 子女 CHILD
							 else if(key.equals("child")) {
								key = children;
							}
							 else if(key.equals("add_dept")) {
								// * 公司住址 ADD_DEPT
								key = unitaddress;
							}
							// * 郵政編號(公司) POST_NO_DEPT
							else if(key.equals("post_no_dept")) {
								key = zipcode;
							}
							// * 家庭住址 ADD_HOME
							else if(key.equals("add_home")) {
								key = homeaddress;
							}
							else if(key.equals("notes")) {
								// * 備註 NOTES
								key = remark;
							}
							
							// The divider is full width and one pixel high, and each row gets
							// 5-pixel side margins and 10-pixel top and bottom margins.
							LinearLayout.LayoutParams lps_line; 
							// 設置線條長，為填滿父控件，高度為1
							lps_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1);
							LinearLayout.LayoutParams lps; 
							// 設置寬度填滿，高度自適應
							lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							// 設置上下左右邊距
							lps.setMargins(5, 10, 5, 10);
							
							LinearLayout ll = new LinearLayout(context);
							ll.setPadding(0, 10, 0, 10);
							TextView tvKey = new TextView(context);
							tvKey.setTextColor(Color.rgb(51, 51, 51));
							tvKey.getPaint().setFakeBoldText(true);
							tvKey.setTextSize(16);
							tvKey.setText(key);
							ll.addView(tvKey);
     
							// The mapped label, not the server key, decides how the value behaves,
							// so only the mobile number gets the call-or-message chooser.
							if(key.equals(phone)) {
								TextView tvVal = new TextView(context);
								tvVal.setTextColor(Color.rgb(127, 127, 127));
								tvVal.setTextSize(16);
	
								// The number is rendered blue and underlined to show it can be
								// tapped.
								tvVal.setText(Html.fromHtml("<font color=blue><u>"+value+"</u></font>"));
								final String phonenum = value;
								tvVal.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 打開選擇彈窗
										txtphone(phonenum);
									}
								});

								ll.addView(tvVal);

							}
							else if(key.equals(workphone)||key.equals(homephone)) {
								TextView tvVal = new TextView(context);
								tvVal.setTextColor(Color.rgb(127, 127, 127));
								tvVal.setTextSize(16);
	
								tvVal.setText(Html.fromHtml("<font color=blue><u>"+value+"</u></font>"));
								final String phonenum = value;
								tvVal.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 直接撥打電話
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phonenum));
										startActivity(intent);
	
									}
								});

								ll.addView(tvVal);
							}
							else {
								// Every other field is shown as plain grey text that does not
								// respond to taps.
								final TextView tvVal = new TextView(context);
								tvVal.setTextSize(16);
								tvVal.setTextColor(Color.rgb(127, 127, 127));
								tvVal.setText(value);
								ll.addView(tvVal);
							}
							ll.setLayoutParams(lps);
							linearlayout.addView(ll);
							// 新增文字后新增线条
							View line = new View(context);
							line.setLayoutParams(lps_line);
							line.setBackgroundColor(Color.rgb(200, 207, 212));
							linearlayout.addView(line);
						}
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Called only from doInBackground. It posts ATYPE=getDetail and Q_ID with the session cookie
	 * and returns the response body only on HTTP 200; any other status or any exception returns
	 * null.
	 */
	private String getJsonData() {
		HttpPost httpRequest =new HttpPost(OaUrl+weburl);
		httpRequest.setHeader("Cookie",phpsessidName+"="+Psession);
		String strResult = null;
		//Post运作传送变量必须用NameValuePair[]数组存储
		List<NameValuePair> paramets =new ArrayList<NameValuePair>();
		paramets.add(new BasicNameValuePair("ATYPE", "getDetail"));
		paramets.add(new BasicNameValuePair("Q_ID",q_id));
		try {
			// Form fields are URL-encoded as UTF-8 so a non-ASCII id survives the post.
			httpRequest.setEntity(new UrlEncodedFormEntity(paramets,"UTF-8"));
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				strResult=EntityUtils.toString(httpResponse.getEntity());
			}else{
				strResult=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			strResult=null;
		}
		return strResult;
	}

	/**
	 * Opens the URL's content as a stream and decodes it into a Drawable; on a malformed URL or an
	 * I/O error the stream stays null and is still passed to createFromStream.
	 */
	public static Drawable loadImageFromUrl(String url){
		URL m;
		InputStream i = null ;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(i, "src");
		return d ;
	}

	public void OnBack(View v) {
		finish();
	}

	// 电话选择弹出信息
	public void txtphone(final  String number) {

		// The dialog title uses the localized telephone label.
		String phone=getString(R.string.telephone);
  		  AlertDialog.Builder  builder = new AlertDialog.Builder  (contactview.this);  
  		  builder.setTitle(phone);
  		  // The order of these labels must match the switch cases below, since the listener
  		  // receives only the tapped index.
  		  String[] str = { 
  				  getString(R.string.str_phonecall).toString(), 
  				  getString(R.string.str_message).toString() 
  				  };  
  		  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
  		    @Override
  		    public void onClick(DialogInterface dialog, int which) {
  		      switch (which) {
  		      case 0:
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
			  startActivity(intent);
			break;
  		      case 1:
			// An smsto URI with ACTION_SENDTO opens a messaging app with the number already filled
			// in.
			Uri uri = Uri.parse("smsto:"+number);
  		    	Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);
			break;
  		      default:
  		        break;
  		      }
  		    }
  		  };
  		  builder.setItems(str, listener);
  		  builder.setIcon(android.R.drawable.ic_dialog_info);
  		  AlertDialog  alertdialog = builder.create();
  		  alertdialog.show();
	}

}
