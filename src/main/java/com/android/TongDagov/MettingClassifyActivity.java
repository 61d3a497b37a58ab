package com.android.TongDagov;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.td.lib.BaseActivity;
import com.td.list.ClassifyAdapter;
import com.td.list.meetinglist;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类别管理
 */
public class MettingClassifyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private String[] name;
	/**
	 * This is indexed in step with the classifyname array, so it needs at least as many entries or
	 * onCreate throws.
	 */
	private int[] drawbleID = { R.mipmap.classify11,
			R.mipmap.classify12,
			R.mipmap.classify13, R.mipmap.classify14,
			R.mipmap.classify15, R.mipmap.absent};
	private ArrayList<String> list;
	private ArrayList<ClassifyInfo> list1;
	private ClassifyAdapter adapter;
	private ListView lv;
	private SharedPreferences Shared;
	private String OaUrl, Psession,numURl;
	private static String phpsessidName;
	@SuppressWarnings("unused")
	private List<String> numList;
	private final int NewCode = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classifymetting_layout);
		phpsessidName=getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		numURl=getResources().getString(R.string.numurl);
		Psession = Shared.getString("Psession", "");
		name = this.getResources().getStringArray(R.array.classifyname);
		list = new ArrayList<String>();
		list1=new ArrayList<ClassifyInfo>();
		numList=new ArrayList<String>();
		// Every category shows a count of "0" until the server reply arrives.
		for (int i = 0; i < name.length; i++) {
			ClassifyInfo info = new ClassifyInfo();
			info.setDrawable(drawbleID[i]);
			info.setName(name[i]);
			info.setNum("0");
			list1.add(info);
		}
		adapter=new ClassifyAdapter(list1, this);
		initView();
		new getNumTask().execute();
	}

	public void OnBackToMain(View v) {
		this.finish();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	public void OnNewEmail(View v) {
		Intent intent = new Intent(MettingClassifyActivity.this,
				NewMettingActivity.class);
		this.startActivityForResult(intent, NewCode);
	}
	/**
	 * The reply must be a JSON array with one count per category, in classifyname order. On a
	 * parse error or a short array the rest keep their old counts.
	 */
	private void toNumJson(String str){
		try {
			JSONArray array=new JSONArray(str);
			for(int i=0;i<name.length;i++){
				list1.get(i).setNum(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Posts an empty form with the session cookie. On 200 it returns the body with line breaks
	 * removed; any other status or exception returns "".
	 */
	public String getNum(String path) {
		HttpPost httpPost = new HttpPost(path);
		httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			StringBuilder stringBuilder = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				InputStream inputStream = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = "";
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				return stringBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If the host cannot be reached, the user goes back to login with RELOGIN=isLost and
			// this screen closes.
			if(e instanceof HttpHostConnectException){
				Intent intent=new Intent();
				intent.putExtra("RELOGIN", "isLost");
				intent.setClass(MettingClassifyActivity.this, login.class);
				MettingClassifyActivity.this.startActivity(intent);
				MettingClassifyActivity.this.finish();
			}
		}
		return "";
	}
	public class getNumTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			// The request URL is the saved OaUrl joined directly to the numurl resource.
			return getNum(OaUrl+numURl);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result covers both failed requests and non-200 replies.
			if(result!=null && !result.isEmpty()){
				toNumJson(result);
				adapter.notifyDataSetChanged();
			}else{
				Toast.makeText(MettingClassifyActivity.this, "请求有错", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(MettingClassifyActivity.this,meetinglist.class);
		intent.putExtra("title", list1.get(position).getName());
		// Category ids are 1-based list positions: the first row sends "1".
		intent.putExtra("id", String.valueOf(position+1));
		startActivityForResult(intent, 8);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case NewCode:

			break;
		// Coming back from a meeting list refreshes the counts; a NewCode result changes nothing.
		case 8:	
				new getNumTask().execute();
			break;
		default:
			break;
		}
	}

}
