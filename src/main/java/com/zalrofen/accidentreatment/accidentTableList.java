/*
 * Shows a three-row menu of accident lists (pending, approved, rejected) and starts a new accident
 * record. onResume rebuilds the rows and adapter each time; the approved and rejected rows show a
 * marker while the "accident_over" or "accident_fault" flag in the "login" preferences is true,
 * and tapping such a row clears its flag before opening Pendinglist with a status code. Operation
 * shows a loading dialog and runs NewWorkTask, which posts to the server with the stored session
 * cookie, reads accident_no and id from the JSON reply and, if a number came back, opens
 * NewAccidentTreatment with both. A refused connection or an HTML reply sends the user to the
 * login screen with RELOGIN set.
 */
package com.zalrofen.accidentreatment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class accidentTableList extends BaseActivity {
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;
	private HttpRequest httprequest;
	private  TextView title;
	private Button newBtn;
	private LinearLayout operation_btn;
	private ListView myListView;
	private List<Map<String, Object>> data;
	/**
	 * Stays empty in this class, so the pending row never shows a count or marker.
	 */
	private String inboxNum = "";
	private String outboxNum = "";
	/**
	 * Written by NewWorkTask on its background thread and read by onPostExecute, which passes id
	 * along with the returned number.
	 */
	String accident_no = "";
	String id = "";
	private boolean accident_over = false;
	private boolean accident_fault = false;
	/**
	 * Cookie name paired with the saved Psession value on each request.
	 */
	private static String phpsessidName = "GOASESSID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workflowtable);

		newBtn = (Button) findViewById(R.id.imageButton1);
		newBtn.setText("新建");
		title = (TextView)findViewById(R.id.textView1);
		String title_text = getIntent().getStringExtra("title");
		title.setText(title_text);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		httprequest=new HttpRequest();
		operation_btn = (LinearLayout)findViewById(R.id.operation_btn);

		myListView = (ListView)findViewById(R.id.myListView);
		myListView.setFooterDividersEnabled(true);
		myListView.setOnItemClickListener(new OnItemClickListenerImpl());

	}
	@Override
	protected void onResume(){
		// Rebuilt on every resume so that a flag cleared by a row click shows as cleared when the
		// user comes back.
		data = getData();
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter(adapter);
		super.onResume();
	}
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		putMap(R.mipmap.document_todo, "待审核", inboxNum, list);
		putMap(R.mipmap.document_over, "审核通过", "accident_over", list);
		putMap(R.mipmap.document_fault, "审核未通过", "accident_fault", list);

		return list;
	}

	/**
	 * The num argument serves both as the flag name to test and as the text shown. For example,
	 * with "accident_over" true, row 1 gets num "accident_over" and shows its marker; row 0 passes
	 * inboxNum "", which matches neither name, so its num is "".
	 */
	private void putMap(int img, String title, String num,
			List<Map<String, Object>> list) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", img);
		map.put("title", title);
		if(Shared.getBoolean("accident_over", false) && num.equals("accident_over")){
			map.put("num", num);}
	    else if(Shared.getBoolean("accident_fault", false) && num.equals("accident_fault")){
			map.put("num", num);}
		else{map.put("num", "");}
		list.add(map);
	}

	public void OnBackToMain(View view) {
		this.finish();
	}
	public void Operation(View view) {
		LoadingShow("正在获取流程编号，请稍后...");
		NewWorkTask task = new NewWorkTask();
		task.execute();
	}
	private class NewWorkTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			accident_no = "";
			id = "";

			// The request URL is the stored base OaUrl followed by the path kept in the string
			// resource; the form body is empty.
			HttpPost post = new HttpPost(OaUrl+getString(R.string.url_accident_no));
			post.setHeader("Cookie", phpsessidName+"="+ Psession);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpClient client = new DefaultHttpClient();
				HttpResponse mResponse = client.execute(post);
				StringBuilder sb = new StringBuilder();
				// On a non-200 reply nothing is parsed, so accident_no stays empty.
				if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader1 = new BufferedReader(
							new InputStreamReader(mResponse.getEntity().getContent()));
					String line1 = reader1.readLine();
					while (line1 != null) {
						sb.append(line1);
						line1 = reader1.readLine();
					}
					String connString = sb.toString();
					// An HTML page instead of JSON is taken to mean the session has expired, and
					// the user is sent back to login.
					if (connString.startsWith("<!DOCTYPE html")||connString.startsWith("<html")){
						Intent intent = new Intent();
						intent.putExtra("RELOGIN","isLost");
						intent.setClass(accidentTableList.this, login.class);
						startActivity(intent);
						finish();
					}
					// getString throws JSONException when a key is missing; it is caught below,
					// and if accident_no was read first it stays set while id remains empty.
					JSONObject  reply = new JSONObject(connString);
					accident_no = reply.getString("accident_no");
					id = reply.getString("id");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only a refused connection sends the user to login; any other failure just leaves
				// accident_no empty.
				if (e instanceof HttpHostConnectException) {
					Intent intent = new Intent();
					intent.putExtra("RELOGIN","isLost");
					intent.setClass(accidentTableList.this,login.class);
					startActivity(intent);
					finish();
				}
			}
			// This returns the field, which is cleared at the start of each call, so a failed call
			// returns an empty value.
			return accident_no;
		}

		@Override
		protected void onPostExecute(String result) {
			// With no number there is nothing to open, so only the loading dialog is hidden.
			if (TextUtils.isEmpty(result)){
				LoadingHide();
				return;
			}
			Intent intent = new Intent(accidentTableList.this, NewAccidentTreatment.class);
			Bundle mBundle = new Bundle();
			intent.putExtras(mBundle);
			intent.putExtra("accident_no",result);
			intent.putExtra("id",id);
			LoadingHide();
			startActivity(intent);
			super.onPostExecute(result);
		}
	}
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(accidentTableList.this, Pendinglist.class);
			// Row positions map to server status codes: 0 → "1" (pending), 1 → "3" (approved), 2 →
			// "2" (rejected).
			switch (position) {
			case 0: {
				intent.putExtra("status", "1");
				startActivity(intent);
				break;
			}
			case 1: {
				intent.putExtra("status", "3");
				// The flag is committed as false before navigating, so the rebuild in onResume no
				// longer shows this row's marker.
				Shared.edit().putBoolean("accident_over",false).commit();
				startActivity(intent);
				break;
			}
			case 2: {
				intent.putExtra("status", "2");
				Shared.edit().putBoolean("accident_fault",false).commit();
				startActivity(intent);
				break;
			}
			case 3:
				System.out.println("Item 3 clicked!");
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Reads the outer data list directly, so data must be assigned before this adapter is set;
	 * getItem and getItemId both return the position.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled through the ViewHolder tag, so every field is reset below for
			// each position.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.email_list_adapter,
						null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.tv);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.imageviewshow = (ImageView)convertView.findViewById(R.id.imageviewshow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.img.setBackgroundResource((Integer) data.get(position).get(
					"img"));
			holder.title.setText((String) data.get(position).get("title"));
			holder.num.setText((String) data.get(position).get("num"));
			// The marker image is hidden exactly when num is empty, so it is visible only for rows
			// whose flag was set.
			if(data.get(position).get("num").equals("")){
				holder.imageviewshow.setVisibility(View.GONE);
			}else{
				holder.imageviewshow.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Caches the four child views of one row so getView skips findViewById when a view is reused.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView num;
		public ImageView img;
		public ImageView imageviewshow;
	}



}
