/*
 * Downloads an organization tree as XML, keeps it on storage as "org.xml", shows it as a checkable
 * tree, and then either returns the checked people to the caller or posts them to the server to
 * create or extend a group. onCreate reads the session and server address from the "login"
 * preferences and the request code from the intent, then starts getUpDateAsync. That task sends
 * the cached file's MD5 to the server and passes the returned "type" to getDateAsync. getDateAsync
 * downloads the file again only when that type is "update", then parses it and builds the adapter.
 * OnOK reads the checked nodes into mChoosedItems and branches on requestcode; group_uid is the
 * comma-joined member string that both server posts send.
 */
package com.zalrofen.tree_structure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.FileUtil;
import com.td.lib.HttpRequest;
import com.td.list.humanchooselist;
import com.td.utils.Md5Utils;
import com.td.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Tree_Structure_Activity extends BaseActivity {

	private static final int ADD_COPY_CODE = 2;
	/**
	 * Request code used when launching humanchooselist from the name field.
	 */
	private static final int ADD_RECEIVER_CODE =1;

	/**
	 * Replaced by the parser's output each time getDateAsync runs.
	 */
	private List<FileBean> mDatas = new ArrayList<FileBean>();
	private SimpleTreeAdapter<FileBean> mAdapter;
	private EditText editname;
	private ListView mTree;
	
	/**
	 * weburl is a path appended to OaUrl, the server base from preferences; Psession is sent as
	 * the session cookie value on every request.
	 */
	private String weburl, OaUrl, Psession, actType;
	private SharedPreferences Shared;
	private getDateAsync getDateAsync;
	/**
	 * Starts as a copy of the caller's selection, so OnOK appends new picks after the ones already
	 * chosen.
	 */
	private ArrayList<Map<String, Object>> mChoosedItems;
	/**
	 * Selection passed in by the caller; may be null when the extra is absent.
	 */
	private ArrayList<Map<String, Object>> choosed;
	/**
	 * Cookie name paired with Psession in the GET requests.
	 */
	private static String phpsessidName;
	private HttpRequest httpRequest;
	/**
	 * The intent's "request" extra, 0 if missing; it picks the title, the OnOK branch and the
	 * result code sent back.
	 */
	private int requestcode = 0;
	/**
	 * Comma-terminated list of user_uid values, e.g. uids 7 and 9 give "7,9,".
	 */
	private String group_uid = "";
	private String group_name = "未定义的群组名";
	private String group_id = "";
	private TextView title;
	private Button buttonok;

	private ProgressDialog progressDialog;
	
	private LinearLayout layout,nodata_layout;
	private ImageView loadinggif;
	private AnimationDrawable anim; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_structure_activity);
		
		// Same object as mpDialog, which the group tasks show and dismiss.
		progressDialog = mpDialog;
		
		httpRequest = new HttpRequest();
		buttonok =(Button) findViewById(R.id.button_ok);
		editname = (EditText) findViewById(R.id.editname);
		title = (TextView) findViewById(R.id.textView1);

		mTree = (ListView) findViewById(R.id.id_tree);

		phpsessidName = getString(R.string.sessid_name);

		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = getString(R.string.org_url);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		
		layout = (LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif = (ImageView)findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout)findViewById(R.id.nodata_layout);
		
		Intent intent = getIntent();
		requestcode = intent.getIntExtra("request", 0);
		choosed = new ArrayList<Map<String, Object>>();
		choosed = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("choosed");
		group_id = intent.getStringExtra("group_id");
		actType = intent.getStringExtra("type");
		mChoosedItems = new ArrayList<Map<String, Object>>();
		
		// Codes 3 and 4 set the create-group or add-to-group title; any other code keeps the
		// layout's title.
		if (requestcode == 3) {
			title.setText(getString(R.string.create_group_message));
		} else if (requestcode == 4) {
			title.setText(getString(R.string.add_group_message));
		}

		if (choosed != null) {
			// ArrayList.clone is shallow: the list object is new, so appends here leave choosed
			// unchanged, but the maps inside are shared.
			mChoosedItems = (ArrayList<Map<String, Object>>) choosed.clone();
		}
		
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		// The ImageView's background from the layout is cast and used; stopping before starting
		// restarts the loading animation. The overlay is hidden in getDateAsync.onPostExecute.
		anim = (AnimationDrawable)loadinggif.getBackground();
		anim.stop();
		anim.start();
		
		//初始化组织数据(网络获取)
		initDatas();
		
		//确定按钮
		buttonok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 OnOK();
			}
		});

		// Opens humanchooselist with the original selection, request code, type and group_id when
		// one was given.
		editname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("choosed", choosed);
				intent.putExtras(bundle);
				intent.putExtra("request", requestcode);
				intent.putExtra("type", actType);
				if (group_id != null) {
					intent.putExtra("group_id", group_id);
				}
				intent.setClass(Tree_Structure_Activity.this, humanchooselist.class);
				startActivityForResult(intent, ADD_RECEIVER_CODE);
			}
		});
	}

	/**
	 * Loading happens in two steps: a version check, then parsing in getDateAsync.
	 */
	private void initDatas() {

		new getUpDateAsync().execute();
	}

	/**
	 * Cancels the loader only while it runs; a cancelled AsyncTask does not reach onPostExecute.
	 */
	public void OnBackToMain(View v) {

		if(getDateAsync!=null&&getDateAsync.getStatus()== AsyncTask.Status.RUNNING){
			getDateAsync.cancel(true);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if(getDateAsync!=null&&getDateAsync.getStatus()== AsyncTask.Status.RUNNING){
			getDateAsync.cancel(true);
		}
		super.onBackPressed();
	}

	
	/**
	 * Description：选择确认
	 */
	public void OnOK() {
		// mAdapter stays null until getDateAsync builds it, so OK does nothing before loading
		// finishes or if parsing failed.
		if (mAdapter == null) {
			return;
		}
		List list = mAdapter.getCheckNode();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
		  	Node node = (Node)list.get(i);
			// For node id 15 under parent 3 named "Sales", this gives user_uid "15", user_id "3"
			// and dept_name "Sales"; a node with no parent gets empty strings.
			item.put("user_name", node.getName());
			item.put("user_id", node.getParent() != null ? node.getParent().getId() + "" : "");
			item.put("user_uid", node.getId() + "");
			item.put("dept_name", node.getParent() != null ? node.getParent().getName() : "");
			mChoosedItems.add(item);
			
				// A collapsed checked node also adds its direct children, one level only. These
				// entries store the child's id under user_id and the parent's id under user_uid as
				// raw values, not strings, and have no dept_name.
				if (node.isExpand()==false) {
					for (int j = 0; j < node.getChildren().size(); j++) {
						Node childNode = node.getChildren().get(j);
						Map<String, Object> itemchild = new HashMap<String, Object>();
						itemchild.put("user_name", childNode.getName());
						itemchild.put("user_id", childNode.getId());
						itemchild.put("user_uid", childNode.getParent().getId());
						mChoosedItems.add(itemchild);
				}
			}
		}
		// Code 1 returns result 2. For the "calendar" type, entries are deduplicated by user_uid
		// into a new list; otherwise equal maps are removed in place.
		if (requestcode == 1) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			if ("calendar".equals(actType)) {
				bundle.putSerializable("mChoosedItems",removeRepeatUser( mChoosedItems));
			} else {
				removeDuplicateWithOrder(mChoosedItems);
				bundle.putSerializable("mChoosedItems", mChoosedItems);
			}
			data.putExtras(bundle);
			setResult(2, data);
			finish();
		}

		// Same as code 1, but the result code is 3.
		if (requestcode == 2) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			if ("calendar".equals(actType)) {
				bundle.putSerializable("mChoosedItems", removeRepeatUser(mChoosedItems));
			} else {
				removeDuplicateWithOrder(mChoosedItems);
				bundle.putSerializable("mChoosedItems", mChoosedItems);
			}
			data.putExtras(bundle);
			setResult(3, data);
			finish();
		}
		
		// Code 8 always uses whole-map deduplication and returns result 8.
		if (requestcode == 8) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			removeDuplicateWithOrder(mChoosedItems);
			bundle.putSerializable("mChoosedItems", mChoosedItems);
			data.putExtras(bundle);
			setResult(8, data);
			finish();
		}

		// Code 3 asks for a group name prefilled with a default. Confirm stores it and starts
		// onCreateGroupTask; cancel leaves the screen open.
		if (requestcode == 3) {
			final EditText editText =new EditText(this);
			editText.setText("新建群组");
			editText.selectAll();
			AlertDialog.Builder inputDialog =new AlertDialog.Builder(this);
			inputDialog.setTitle("请输入群组名：").setIcon(android.R.drawable.ic_dialog_info)
			.setView(editText).setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							group_name = editText.getText().toString();
							new onCreateGroupTask().execute();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
		}

		// Code 4 builds group_uid on the UI thread and posts only when at least one item is
		// selected.
		if (requestcode == 4) {
			for (int i = 0; i < mChoosedItems.size(); i++) {
				group_uid += mChoosedItems.get(i).get("user_uid") + ",";
			}
			if (!TextUtils.isEmpty(group_uid)) {
				//调用添加群成员
				new AddGroupTask().execute();
			}
		}
	}

	/**
	 * Runs on AddGroupTask's background thread and posts A=adduser with group_uid and group_id.
	 * Returns the body with line breaks dropped, null when the host refuses the connection, and ""
	 * for a non-200 status or any other exception.
	 */
	public String addGroupJson(String url) {
		String result = "";
		StringBuilder sb = new StringBuilder();
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		httpPost.addHeader("Cookie", getString(R.string.sessid_name) + "=" + Psession);
		params.add(new BasicNameValuePair("A", "adduser"));
		params.add(new BasicNameValuePair("group_uid", group_uid));
		params.add(new BasicNameValuePair("group_id", group_id));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse execute = client.execute(httpPost);
			if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						execute.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				result = sb.toString();
			}
		} catch(HttpHostConnectException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Creates a new group from the current selection, then closes with result 4 on success.
	 */
	private class onCreateGroupTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog that is already showing is dismissed before its message is replaced.
			if (mpDialog != null && mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
			mpDialog.setMessage(getString(R.string.creating_group_text));
			mpDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// group_uid is built here on the background thread, from the same mChoosedItems that
			// OnOK filled.
			for (int i = 0; i < mChoosedItems.size(); i++) {
				group_uid += mChoosedItems.get(i).get("user_uid") + ",";
			}
			System.out.println("=====================" + group_uid);
			return createGroupJson(OaUrl + getString(R.string.url_group_manage));
		}

		@Override
		protected void onPostExecute(String result) {
			if (mpDialog != null) {
				mpDialog.dismiss();
			}
			// Anything other than "ok" is shown as a toast: the server's tips text, or an empty
			// result.
			if (!TextUtils.isEmpty(result) && result.equals("ok")) {
				Intent data = new Intent();
				setResult(4, data);
				Tree_Structure_Activity.this.finish();
			} else {
				Toast.makeText(Tree_Structure_Activity.this, result, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Adds the selection to an existing group; on success it closes with result 4.
	 */
	private class AddGroupTask extends AsyncTask<Void, Void, String> {


		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			mpDialog.setMessage(getString(R.string.dialog_addgroup_success));
			mpDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return addGroupJson(OaUrl + getString(R.string.url_group_manage));
		}
		 
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			mpDialog.dismiss();
			// no response when the server could not be reached
			if (result == null) {
				return;
			}
			try {
				// An empty body from addGroupJson throws JSONException here; it is caught, and no
				// message is shown.
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String tips = null;
				if (status != null && status.equals("ok")) {
					ToastUtils.show(context, getString(R.string.toast_addgroup_success));
					Intent data = new Intent();
					setResult(4, data);
					Tree_Structure_Activity.this.finish();
				}else if (status != null && status.equals("failed")) {
					tips = jsonObject.getString("tips");
					ToastUtils.show(context, tips);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 去重 保留原来的顺序
	public static void removeDuplicateWithOrder(List list) {
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {		
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}	
		list.clear();
		list.addAll(newList);
	}

	/**
	 * Works on a shallow copy and returns it, leaving the argument unchanged. For each index it
	 * scans later entries from the end and removes matching user_uid values, so a removal never
	 * shifts an entry not yet checked. For uids [5, 7, 5, 5], i=0 removes index 3 and then index
	 * 2, giving [5, 7]. An empty list returns an empty copy.
	 */
	public  ArrayList<Map<String, Object>> removeRepeatUser(ArrayList<Map<String, Object>> list){
		
		ArrayList<Map<String, Object>> newlist=new ArrayList<Map<String, Object>>() ;
		newlist=(ArrayList<Map<String, Object>>) list.clone();
		for (int i = 0; i < newlist.size() -1; i++) {
			String string = (String) newlist.get(i).get("user_uid");
			for (int j = newlist.size() -1; j > i; j--) {
				if (string.equals((String)newlist.get(j).get("user_uid"))){
					newlist.remove(j);
				}
			}
		}
	 return newlist;	
		
	}

	/**
	 * Parses the reply itself and returns "ok", the server's tips on "failed", null on a refused
	 * connection, or "" otherwise, including on non-200 and JSON errors.
	 */
	public String createGroupJson(String url) {
		String result = "";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		httpPost.addHeader("Cookie", getString(R.string.sessid_name) + "=" + Psession);
		params.add(new BasicNameValuePair("A", "create"));
		params.add(new BasicNameValuePair("group_uid", group_uid));
		params.add(new BasicNameValuePair("group_name", group_name));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse execute = client.execute(httpPost);
			if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						execute.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				String jsondata =  sb.toString();
				JSONObject jsonObject = new JSONObject(jsondata);
				String status = jsonObject.getString("status");
				if (status != null && status.equals("ok")) {
					return status;
				} else if (status != null && status.equals("failed")) {
					return jsonObject.getString("tips");
				}
			}
		} catch(HttpHostConnectException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Branches on the field requestcode, the code this screen was launched with, not on the
	 * requestCode parameter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestcode == ADD_RECEIVER_CODE) {
			ArrayList<Map<String, Object>> receiverlist = new ArrayList<Map<String, Object>>();
			// The returned list replaces the local selection and is passed straight back with
			// result 2.
			if (data != null) {
				receiverlist =(ArrayList<Map<String, Object>>) data.getSerializableExtra("mChoosedItems");
				mChoosedItems = (ArrayList<Map<String, Object>>) receiverlist
						.clone();

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("mChoosedItems", mChoosedItems);
				intent.putExtras(bundle);
				setResult(2, intent);
				finish();
			}
		}
		if (requestcode == 2) {
			if (data != null) {
				ArrayList<Map<String, Object>> receiverlist = new ArrayList<Map<String, Object>>();
				receiverlist = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("mChoosedItems");
				mChoosedItems = (ArrayList<Map<String, Object>>) receiverlist
						.clone();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("mChoosedItems", mChoosedItems);
				intent.putExtras(bundle);
				setResult(3, intent);
				finish();
			}
		}
		// Code 8 returns the current selection whether or not data came back.
		if (requestcode == 8) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("mChoosedItems", mChoosedItems);
				intent.putExtras(bundle);
				setResult(8, intent);
				finish();
		}

		// Group-related codes finish with result 4 whatever the chosen screen returned.
		if (requestcode == 3) {
			setResult(4);
			Tree_Structure_Activity.this.finish();
		}
		if (requestcode == 4) {
			Intent intent = new Intent();
			setResult(4, intent);
			Tree_Structure_Activity.this.finish();
		}
	}

	/**
	 * Optionally refreshes org.xml, then always parses the copy on storage, so a skipped or failed
	 * download falls back to the previous file.
	 */
	private class getDateAsync extends AsyncTask<String, Void, List<FileBean>> {

		@Override
		protected List<FileBean> doInBackground(String... params) {
			// The download runs only when the version check returned "update".
			if(params!=null && params[0].equals("update")){
				try {
					// The type suffix is appended to weburl itself.
					if ("email".equals(actType)) {
						weburl = weburl+"?type=email";
					} else if ("message".equals(actType)) {
						weburl = weburl + "?type=message";
					}
					
					URL url = new URL(OaUrl + weburl);
					HttpURLConnection conn;
					
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
						// Gives up connecting after 5000 ms; the exception is caught below, and
						// parsing still runs.
						conn.setConnectTimeout(5000);
						conn.setRequestMethod("GET");
						Log.i("CONN", conn.toString());
						FileUtil.write2SDFromInput("org.xml",
								conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : null);
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			try {
				mDatas = PullParser.parseXML(Tree_Structure_Activity.this, actType, FileUtil.readDataFromSD("org.xml"));
				// The adapter is built on the background thread but attached to the list only in
				// onPostExecute, on the UI thread.
				mAdapter = new SimpleTreeAdapter<FileBean>(mTree, Tree_Structure_Activity.this, mDatas, 10);					
			} catch (Exception e) {
				e.printStackTrace();
			} 	
			return mDatas;
		}
		@Override
		protected void onPostExecute(List<FileBean> result) {

			// 为listview设置适配器   
			mTree.setAdapter(mAdapter);
			anim.stop();
			layout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Asks the server whether the cached org.xml is current, sending the file's MD5 or an empty
	 * md5 when no file exists.
	 */
	private class getUpDateAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			File file = FileUtil.getFile("org.xml");
			// 判断本地是否有数据
			boolean flag = file.exists();

			String md5 = "";
			if (flag) {
				md5 = Md5Utils.getFileMD5(file);
			}
			String responseJSONString = "";
			String path;

			path = OaUrl + "/mobile/default/xml?md5=" + md5;

			HttpGet get = new HttpGet(path);
			get.setHeader("Cookie", phpsessidName + "=" + Psession);
			
			if ("email".equals(actType)) {
				path = path+"&type=email";
			} else if ("message".equals(actType)) {
				path = path + "&type=message";
			}
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(get);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					
					// Returns the body on 200; otherwise, or on any exception, returns "".
					responseJSONString = EntityUtils.toString(response.getEntity());
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return responseJSONString;
		}

		@Override
		protected void onPostExecute(String result) {

			String type = "";
			String url;

			try {
				JSONObject jsonObj = new JSONObject(result);
				// If the reply is empty or malformed, type stays "", so getDateAsync skips the
				// download and parses the cached file.
				type = jsonObj.getString("type");
				url = OaUrl + jsonObj.getString("url");

			} catch (Exception e) {
				e.printStackTrace();
			}

			//开始获取数据
			getDateAsync = new getDateAsync();
			getDateAsync.execute(type);
		}
	}
}
