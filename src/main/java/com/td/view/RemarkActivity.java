/*
 * Lets the user type a remark and posts it to the attendance remark endpoint of the OA server.
 * onCreate reads the session, user id and server base URL from the "login" preferences, and the
 * record's type and id from the launching intent. onMyRecord starts getSignIn, which sends the
 * remark as a form post and then shows the reply message and closes the screen.
 */
package com.td.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RemarkActivity extends BaseActivity{
	private EditText content_edittex;
	private Button button1;
	private SharedPreferences Shared;
	private String Psession;
	private String Uid;
	private String OaUrl;
	private String attendance_url;
	private Map<String,String> map;
	private TextView user_nameText;
	private String type;
	private String id;
	/**
	 * Name of the session cookie. Its value is the stored Psession.
	 */
	private static String phpsessidName="GOASESSID";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason);
		Shared=getSharedPreferences("login", Context.MODE_PRIVATE); 
		Psession=Shared.getString("Psession", "");
		Uid=Shared.getString("UID", "");
		OaUrl=Shared.getString("OaUrl", "");
		attendance_url=this.getString(R.string.add_signremarks_url);
		Intent intent = this.getIntent();
		type=intent.getStringExtra("type");
		id=intent.getStringExtra("id");
		content_edittex=(EditText) findViewById(R.id.reason);
		user_nameText=(TextView)findViewById(R.id.user_nameText);
		user_nameText.setText("提交备注");
		button1=(Button) findViewById(R.id.button1);
		button1.setText("提交");
		
		map=new HashMap<String,String>();
	}
	public void onMyRecord(View view){
			new getSignIn().execute();
	}
    /**
     * Posts type, id and remark as a UTF-8 form with the session cookie. A 200 reply whose JSON
     * code is "ok" gives the success text, and any other code gives the server's "tips" message. A
     * non-200 status or any exception, including a reply without those keys, gives an empty
     * string.
     */
    public String sendResult(String url,String remark){	
    	String result = "";
		HttpPost post = new HttpPost(url);	
		post.setHeader("Cookie", phpsessidName+"="+Psession);
		// 添加请求参数到请求对象
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("remark", remark));
		try {
			// 设置请求参数
			post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			HttpClient client = new DefaultHttpClient();
			// 发送请求并接收返回数据
			HttpResponse response = client.execute(post);// 发送Post,并返回一个HttpResponse对象
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 如果状态码为200,就是正常返回
				result = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("code").equals("ok")) {
					return "提交成功";
				} else {
					return jsonObject.getString("tips");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	public void OnBackToMain(View view) {
		finish();
	}
	/**
	 * Sends the typed remark in the background. sendResult never returns null, so onPostExecute
	 * always shows a toast, possibly empty, and then closes the activity.
	 */
	public class getSignIn extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String	content=content_edittex.getText().toString();	
			return sendResult(OaUrl+attendance_url, content);

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				finish();
			}
		
			super.onPostExecute(result);
		}

	}
}
