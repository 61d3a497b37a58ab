/*
 * Shows one contact's profile. onCreate reads the session from the "login" preferences and the
 * contact from the intent extras, sets which buttons are visible, then starts getUserInfoTask.
 * That task posts a getUserInfo request in the background and, back on the UI thread, turns each
 * field of the JSON reply into a labelled row inside linearLayout1. A mobile number opens a
 * call-or-SMS choice through txtphone, and a work number dials directly. The button handlers open
 * the email or message composer, or hand the contact back to the caller through a result.
 */
package com.td.view;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.newemail;
import com.android.TongDagov.sendmessage;
import com.lidroid.xutils.BitmapUtils;
import com.td.lib.BaseActivity;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class userview extends BaseActivity
{


	private LinearLayout linearlayout;
	private ImageView imageAvatar;
	private String weburl;
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;
	/**
	 * whitelist starts as "", so if the reply has no whitelist key, neither branch at the end of
	 * onPostExecute matches and the button visibility set in onCreate stays.
	 */
	private String  user_name,user_uid,user_id,is_group_mamage,whitelist="";
	private Boolean isMyInfo;
	/**
	 * These hold localized labels that onPostExecute shows in place of the raw server keys.
	 */
	private String avatars,name,department,sex,part,qq,phone,workphone,Email,individuality_signature,gangwei,job;

	private String phpsessidName;
	private Button emailButton,messageButton,deleteButton;

	BitmapUtils bitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userview);
		avatars=this.getString(R.string.avatars);
		name=this.getString(R.string.name);
		department=this.getString(R.string.department);
		sex=this.getString(R.string.sex);
		part=this.getString(R.string.part);
		qq=this.getString(R.string.qq);
		phone=this.getString(R.string.phone);
		workphone=this.getString(R.string.workphone);
		Email=this.getString(R.string.Email);
		individuality_signature=this.getString(R.string.individuality_signature);
		gangwei=this.getString(R.string.gangwei);
		job=this.getString(R.string.job);
		bitmapUtils=new BitmapUtils(this);
		phpsessidName=getString(R.string.sessid_name);
		weburl=this.getString(R.string.url_user_detail);
		// OaUrl is the base URL of every request and Psession is the cookie value. Both are read
		// from the private "login" preferences.
		Shared=getSharedPreferences("login",MODE_PRIVATE);
		OaUrl=Shared.getString("OaUrl","");
		Psession=Shared.getString("Psession","");
		Intent intent=getIntent();
		user_name=intent.getStringExtra("user_name");
		user_uid=intent.getStringExtra("user_uid");
		// The q_id extra is kept as user_id and only forwarded to the email composer. The server
		// query and the message composer use user_uid.
		user_id=intent.getStringExtra("q_id");
		isMyInfo=intent.getBooleanExtra("isMyInfo",false);
		is_group_mamage=intent.getStringExtra("is_group_mamage");
		emailButton=(Button)findViewById(R.id.email_button);
		messageButton=(Button)findViewById(R.id.message_button);
		deleteButton=(Button)findViewById(R.id.delete_button);
		// For the user's own info, email and message are hidden. The delete button is shown only
		// outside that case and only when is_group_mamage is exactly "1"; otherwise it keeps its
		// layout state.
		if (isMyInfo)
		{
			//由个人信息查看好友详情，不显示发邮件与短信按钮
			emailButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.GONE);
		}
		else
		{
			// 由通讯录发起的查看，
			if(is_group_mamage!=null&&is_group_mamage.equals("1"))
			{
				//判断人员点击列表中的是否是群主，如果为群主显示删除按钮，否则不显示
				deleteButton.setVisibility(View.VISIBLE);
			}

		}
		linearlayout=(LinearLayout)findViewById(R.id.linearLayout1);
		imageAvatar=(ImageView)findViewById(R.id.imageAvatar);
		// Started last, because onPostExecute writes into linearlayout and imageAvatar and needs
		// them already assigned.
		new getUserInfoTask().execute();

	}

	/**
	 *
	 * 方法说明 :根据头像文件URL地址获取,Drawable
	 *
	 * */
	public static Drawable loadImageFromUrl(String url)
	{
		URL m;
		InputStream i = null;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {

			e1.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(i, "src");
		return d;
	}

	/**
	 * 功能说明  ： 返回按钮
	 * */
	public void OnBack(View v)
	{
		finish();
	}

	/**
	 * Fetches the contact's details off the UI thread and builds the profile rows from the reply.
	 * doInBackground returns the raw body and onPostExecute parses it, so all view work stays on
	 * the UI thread.
	 */
	private class getUserInfoTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... arg0)
		{
			HttpPost httpPost = new HttpPost(OaUrl+weburl);
			// The session is sent as a cookie named by sessid_name, with Psession as its value.
			httpPost .setHeader("Cookie", phpsessidName+"="+Psession);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ATYPE","getUserInfo"));
			// The server identifies the contact by user_uid, sent as the form field Q_ID, and the
			// action is chosen by ATYPE.
			params.add(new BasicNameValuePair("Q_ID",user_uid));
			String strResult = null;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);

				// Only a 200 response yields a body. Any other status, or any exception, returns
				// null, and onPostExecute treats null as nothing to show.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(httpResponse.getEntity());

				}

			}

			catch (Exception e)
			{
				e.printStackTrace();
			}
			return  strResult;

		}
		protected void onPostExecute(String  strResult)
		{
			super.onPostExecute(strResult);


			JSONObject userInfo = null;
			try {
				if (strResult != null)
					userInfo = new JSONObject(strResult);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			// 请求失败或返回内容无法解析时不做处理
			if (userInfo == null)
			{
				return;
			}
			@SuppressWarnings("rawtypes")
			Iterator it = userInfo.keys();
			while (it.hasNext())
			{
				String key = it.next().toString();
				System.out.println("key" + key);
				String value = null;
				try {
					value = userInfo.get(key).toString();
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// "0" and "1" select the bundled avatars. Any other value is treated as a path
				// under OaUrl and loaded by BitmapUtils; for example "/attach/a.png" becomes OaUrl
				// + "/attach/a.png".
				if(key.equals("avatar"))
				{
					imageAvatar.setImageResource(R.mipmap.avatar0);
					System.out.println("avatar--value========="+value);
					if(value.equals("0"))
					{
						imageAvatar.setImageResource(R.mipmap.avatar0);
					}
					else if(value.equals("1"))
					{
						imageAvatar.setImageResource(R.mipmap.avatar1);
					}
					else
					{
						String avatarFlieurl=OaUrl+value;
						bitmapUtils.display(imageAvatar,avatarFlieurl);
					}

					continue;
				}
				// whitelist is never shown as a row. It is stored here and applied after the loop.
				if("whitelist".equals(key))
				{
					//是否开启邮件和短信按钮
					whitelist=value;
					continue;
				}

				// Fields with an empty value produce no row at all.
				if (value.length() > 0)
				{
					// 创建一条线分隔
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,1);
					lineParams.setMargins(0,10,0,0);
					// 横向布局
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					linearParams.setMargins(5,10,5,0);
					// 横向布局
					LinearLayout linerlayout = new LinearLayout(userview.this);
					linerlayout.setPadding(0, 10, 0, 10);
					// User＋名称 的TextView
					TextView t1 = new TextView(userview.this);
					t1.setTextColor(Color.rgb(51,51,51));
					t1.setTextSize(16);
					t1.getPaint().setFakeBoldText(true);
					// Replaces each known server key with its localized label. Unknown keys keep
					// the raw key as their label, and top_contact is skipped without a row.
					if (key.equals("avatar"))
					{
						key=avatars;
					}
					else if (key.equals("user_name"))
					{
						key=name;
					}
					else if (key.equals("dept_name"))
					{
						key=department;
					}
					else if (key.equals("sex"))
					{
						key=sex;
						if(TextUtils.isEmpty(value))
						{
							continue;
						}
					}
					else if (key.equals("user_priv"))
					{
						key=part;
					}
					else if (key.equals("oicq_no"))
					{
						key=qq;
					}
					else if (key.equals("tel_no_dept"))
					{
						key=workphone;
					}
					else if (key.equals("mobile_no"))
					{
						key=phone;
					}
					else if (key.equals("email"))
					{
						key=Email;
					}
					else if (key.equals("signature"))
					{
						key=individuality_signature;
					}
					else if (key.equals("priv_name"))
					{
						key=job;
					}
					else if ("position".equals(key))
					{
						//岗位
						key=gangwei;
					}
					else if ("top_contact".equals(key))
					{
						continue;
					}
					t1.setText(key);
					linerlayout.addView(t1);

					//特殊处理
					//电话可以拨打
					if (key.equals(phone))
					{
						TextView t2 = new TextView(userview.this);
						t2.setTextColor(Color.rgb(127, 127, 127));
						t2.setTextSize(16);
						t2.setText(Html.fromHtml("" + "<font color=blue><u>"
								+  value + "</u></font>"));
						final String number = value;

						t2.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// A value equal to the literal 不公开 opens no dialog. Any other
								// value goes to the call-or-SMS choice.
								if (!"不公开".equals(number))
								{
									txtphone(number);
								}
							}
						});
						linerlayout.addView(t2);

					}
					else if (key.equals(workphone))
					{
						TextView t2 = new TextView(userview.this);
						t2.setTextColor(Color.rgb(127, 127, 127));
						t2.setTextSize(16);
						t2.setText(Html.fromHtml("" + "<font color=blue><u>"
								+  value + "</u></font>"));
						final String number = value;

						t2.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
										.parse("tel:" + number));
								startActivity(intent);
							}
						});
						linerlayout.addView(t2);

					}
					else
					{
						TextView t2 = new TextView(userview.this);
						t2.setTextColor(Color.rgb(127, 127, 127));
						t2.setTextSize(16);
						t2.setText(value);
						linerlayout.addView(t2);
					}


					// The row, with its layout params, is attached only while the iterator still
					// has keys. A 1-pixel-high grey line then follows as a separator.
					if (it.hasNext()) {
						linerlayout.setLayoutParams(linearParams);
						linearlayout.addView(linerlayout);

						// 创建一条线
						View line = new View(userview.this);
						line.setLayoutParams(lineParams);
						line.setBackgroundColor(Color.rgb(200, 207, 212));
						linearlayout.addView(line);
					}
				}
			}
			// "0" hides email and message, and "1" shows them, overriding the onCreate choice even
			// for the user's own info. Any other value leaves visibility unchanged.
			if("0".equals(whitelist))
			{
				//隐藏按钮
				emailButton.setVisibility(View.GONE);
				messageButton.setVisibility(View.GONE);
			}
			else if("1".equals(whitelist))
			{
				//显示按钮，默认的
				emailButton.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.VISIBLE);
			}

		}

	}
	/**
	 *
	 * 说明 : 拨打电话，判断是否可以发送短信，然后显示alert提示框，选择短信或电话
	 * 参数 : @param number
	 * 返回 : void
	 *
	 * */
	public void txtphone(String number)
	{

		final String tels=number;

		String title=getString(R.string.telephone);

		AlertDialog.Builder builder =new AlertDialog.Builder(userview.this);
		builder.setTitle(title);
		builder.setItems(new String[]{getString(R.string.str_phonecall).toString(),getString(R.string.str_message).toString()}, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				switch(which)
				{

					case 0:
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tels));
						startActivity(intent);
						break;
					case 1:
						Uri smsToUri = Uri.parse("smsto:"+tels);
						Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						startActivity(mIntent);
						break;
					default:
						break;
				}

			}});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.create().show();

	}
	/**
	 * Opens the email composer with chooseintent 2, passing the q_id value under the key user_id.
	 */
	public void sendemail(View view)
	{
		Intent intent=new Intent(this,newemail.class);
		intent.putExtra("user_name",user_name);
		intent.putExtra("user_id",user_id);
		intent.putExtra("chooseintent",2);
		startActivity(intent);
	}

	/**
	 * Opens the message composer with chooseintent 1, passing user_uid rather than the q_id value.
	 */
	public void sendmessage(View view)
	{
		Intent intent=new Intent(this,sendmessage.class);
		intent.putExtra("user_name",user_name);
		intent.putExtra("user_uid",user_uid);
		intent.putExtra("chooseintent",1);
		startActivity(intent);

	}

	/**
	 * Reports the contact to the calling activity with result code 2, carrying the name and uid,
	 * then closes. No request is made here.
	 */
	public void deleteFromGroup(View view)
	{
		Intent intent=new Intent();
		intent.putExtra("user_name",user_name);
		intent.putExtra("user_uid",user_uid);
		userview.this.setResult(2,intent);
		finish();

	}

}
