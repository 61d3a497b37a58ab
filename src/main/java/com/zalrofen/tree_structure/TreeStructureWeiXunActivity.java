/*
 * Lets the user pick people from an organization tree and hands the picks back to the calling
 * screen, or uses them to create a group or add members to one. On start, getUpDateAsync sends the
 * MD5 of the cached org.xml to the server, and the "type" field of its JSON reply goes to
 * getDateAsync. getDateAsync downloads org.xml again only when that type is "update", then parses
 * the cached file into the tree adapter. OnOK turns checked nodes into maps appended to
 * mChoosedItems, and the intent's request code picks the outcome: a returned list for requests 1,
 * 2 and 8, group creation for 3, member addition for 4. The session cookie, OaUrl and the group
 * fields are shared by the tasks and the POST helpers.
 */
package com.zalrofen.tree_structure;

import android.app.AlertDialog;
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
import com.td.view.WeiXunAllContactsDetail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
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

import org.apache.http.HttpEntity;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TreeStructureWeiXunActivity extends BaseActivity {
	private HttpRequest httpRequest;
	private Button buttonok;
	private EditText editname;
	private ImageView loadinggif;
	private LinearLayout nodata_layout,layout;
	/**
	 * List passed in by the caller under "choosed"; null when the intent lacks that extra.
	 */
	private ArrayList<Map<String, Object>> choosed;
	/**
	 * Starts as a shallow copy of choosed; OnOK appends one map per picked person, keyed
	 * user_name, user_id, user_uid and sometimes dept_name.
	 */
	private ArrayList<Map<String, Object>> mChoosedItems;
	private String weburl,Psession,OaUrl,group_id="";
	private static final int ADD_RECEIVER_CODE = 1; // 添加接受人
	private static final int ADD_COPY_CODE = 2; // 添加抄送人
	private ListView mTree;
	private SimpleTreeWeiXunAdapter mAdapter;
	private List<FileBean> mDatas = new ArrayList<FileBean>();
	private static String phpsessidName;
	/**
	 * Request code from the intent, defaulting to 0; it selects the branch in OnOK,
	 * onActivityResult and the title text.
	 */
	private int requestcode = 0;
	/**
	 * Comma-terminated list of user_uid values sent to the group service, e.g. "5,9," for two
	 * members.
	 */
	private String group_uid="",group_name="未定义的群组名";
	private AnimationDrawable anim;
	/**
	 * Tree-loading task, kept so the back actions can cancel it.
	 */
	private getDateAsync getXmlTask;
	private SharedPreferences Shared;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree_structure_weixun);
		httpRequest = new HttpRequest();
		buttonok = (Button) findViewById(R.id.button_ok);
		editname = (EditText) findViewById(R.id.editname);
		title = (TextView) findViewById(R.id.textView1);
		phpsessidName = this.getString(R.string.sessid_name);

        Shared = this.getSharedPreferences("login", MODE_PRIVATE);
		weburl = this.getString(R.string.org_url);
        OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		mTree = (ListView) findViewById(R.id.id_tree);
		Intent mintent = getIntent();
		requestcode = mintent.getIntExtra("request", 0);
		choosed = new ArrayList<Map<String, Object>>();
		// Replaces the empty list made on the line above; the result is null when no "choosed"
		// extra was sent.
		choosed = (ArrayList<Map<String, Object>>)(mintent.getSerializableExtra("choosed"));
		group_id = mintent.getStringExtra("group_id");
		
		
		mChoosedItems = new ArrayList<Map<String, Object>>();
		if(requestcode == 3){
			title.setText(getString(R.string.create_group_message));
		}
		else if(requestcode == 4){
			title.setText(getString(R.string.add_group_message));
		}
		if (choosed != null) {
			// ArrayList.clone copies the list but shares its maps, so later appends to
			// mChoosedItems leave choosed unchanged.
			mChoosedItems = (ArrayList<Map<String, Object>>) choosed.clone();
		}
		
    	anim= new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
        // The ImageView's background must be an AnimationDrawable, or this cast throws; stop then
        // start restarts the animation from its first frame.
        anim = (AnimationDrawable) loadinggif.getBackground();
        anim.stop();
        anim.start();
		initDatas();
		buttonok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnOK();// 确定按钮被点击
			}
		});
		editname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 第二次编辑框点击
				Intent mintent = new Intent();
				Bundle mBundle = new Bundle();
				// The original choosed list is forwarded, not mChoosedItems, so nodes checked in
				// this tree are not passed on.
				mBundle.putSerializable("choosed", choosed);
				mintent.putExtras(mBundle);
				mintent.putExtra("request", requestcode);
				if(group_id != null){
					mintent.putExtra("group_id", group_id);
				}
				mintent.setClass(TreeStructureWeiXunActivity.this, humanchooselist.class);
				// The answer arrives in onActivityResult, which branches on this screen's own
				// requestcode rather than on ADD_RECEIVER_CODE.
				startActivityForResult(mintent, ADD_RECEIVER_CODE);
			}
		});
	}

	/**
	 * 
	 * initDatas: 把mDatas的数据加入到mTree中
	 */
	private void initDatas() {
		new getUpDateAsync().execute();
	}

	/**
	 * 取消加载任务并关闭页面
	 * 
	 * @param v
	 */
	public void OnBackToMain(View v) {
		// Only the XML-loading task is tracked, so only it is cancelled here.
		if(getXmlTask != null && getXmlTask.getStatus() == AsyncTask.Status.RUNNING){
			getXmlTask.cancel(true);
		}
		finish();
	}

	/**
	 * 遍历checkbox的值，返回choose为true的值哈希表，传递给父Activity
	 */
	public void OnOK() {
		// The adapter is built by getDateAsync, so pressing OK before the tree has loaded does
		// nothing.
		if (mAdapter == null) {
			return;
		}
		List<Node> list = mAdapter.getCheckNode();

		for (int i = 0; i < list.size(); i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();

			Node node = list.get(i);

			map.put("user_name", node.getName());

			// user_id holds the parent's id as a String, "" for a root node; user_uid holds the
			// node's own id, e.g. node 34 under department 12 gives user_id "12", user_uid "34".
			map.put("user_id", node.getParent() != null ? "" + node.getParent().getId() : "");

			map.put("user_uid", "" + node.getId());

			map.put("dept_name", node.getParent() != null ? node.getParent().getName() : "");

			mChoosedItems.add(map);

			// A checked node that is collapsed also adds each direct child; those maps hold the
			// child's id under user_id and this node's id under user_uid, both as Integer, and
			// carry no dept_name.
			if (!node.isExpand()) {// 判断是否展开
				List<Node> childList = node.getChildren();

				for (int j = 0; j < childList.size(); j++) {
					Node mnode = childList.get(j);
					HashMap<String, Object> mmap = new HashMap<String, Object>();

					mmap.put("user_name", mnode.getName());

					mmap.put("user_id", mnode.getId());

					mmap.put("user_uid", mnode.getParent().getId());

					mChoosedItems.add(mmap);
				}
			}
		}

		// Each of requests 1, 2 and 8 drops duplicates and returns the list under "mChoosedItems",
		// with result codes 2, 3 and 8 respectively.
		if (requestcode == 1) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			removeDuplicateWithOrder(mChoosedItems);
			bundle.putSerializable("mChoosedItems", mChoosedItems);
			intent.putExtras(bundle);
			setResult(2, intent);
			finish();
		}

		if (requestcode == 2) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			removeDuplicateWithOrder(mChoosedItems);
			bundle.putSerializable("mChoosedItems", mChoosedItems);
			intent.putExtras(bundle);
			setResult(3, intent);
			finish();
		}

		if (requestcode == 8) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			removeDuplicateWithOrder(mChoosedItems);
			bundle.putSerializable("mChoosedItems", mChoosedItems);
			intent.putExtras(bundle);
			setResult(8, intent);
			finish();
		}
		
		//群组的创建
		if(requestcode == 3){
			final EditText editText = new EditText(this);
		    editText.setText("新建群组");
		    // Selecting the default name lets the first keystroke replace it.
		    editText.selectAll();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入群组名：").
									setIcon(android.R.drawable.ic_dialog_info).setView(editText).
									setPositiveButton(
			                        R.string.confirm,
			                        new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog,
		                                        int which) {
		                                	group_name = editText.getText().toString();
		                                	// Creation starts only after the dialog is confirmed;
		                                	// cancel leaves the screen open with nothing sent.
		                                	new onCreateGroupTask().execute();
		                                }
			                        }).setNegativeButton(
			                                R.string.cancel,
			                                new DialogInterface.OnClickListener() {
		                                        public void onClick(DialogInterface dialog,
		                                                int which) {
			                                    }
			                                }).create().show();
		}
		//群成员的添加
		if(requestcode == 4){
			// group_uid is appended to and never reset, so a second press of OK extends the
			// earlier list.
			for (int i = 0; i < mChoosedItems.size(); i++) {
				group_uid += mChoosedItems.get(i).get("user_uid") + ",";
			}
			// This request runs on a worker thread. Any result other than "ok" leaves the
			// screen open without a message.
			final String groupUrl = OaUrl + this.getString(R.string.url_group_manage);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return addGroupJson(groupUrl);
				}

				@Override
				protected void onPostExecute(String result) {
					if("ok".equals(result)){
						Intent intent = new Intent();
						setResult(4, intent);
						finish();
					}
				}
			}.execute();
		}

	}

	/**
	 * 移除listMap中的重复数据
	 * 
	 * 
	 */
	public static void removeDuplicateWithOrder(List list) {
		// HashSet uses HashMap.equals, so two maps count as duplicates only when all key-value
		// pairs match; [A, B, A] becomes [A, B] with first-occurrence order kept. A String "34"
		// and an Integer 34 differ, so the same person added by both paths in OnOK stays twice.
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		list.clear();
		// The caller's list is rewritten in place rather than returned.
		list.addAll(newList);
	}
	
	/**
	 * 创建群组
	 */
	public String  createGroupJson(final String urlPath) {
		// Returns "ok" on success, the server's "tips" text when status is "failed", null when the
		// host cannot be reached, and "" for a non-200 reply, any other status or an unreadable
		// body.
		HttpPost request = new HttpPost(urlPath);
		List<NameValuePair> nameValueParis = new ArrayList<NameValuePair>();
		// The session is sent as a cookie whose name comes from the sessid_name resource.
		request.addHeader("Cookie",this.getString(R.string.sessid_name) + "=" + Psession);
		//传递参数
		nameValueParis.add(new BasicNameValuePair("A", "create"));
		nameValueParis.add(new BasicNameValuePair("group_uid", group_uid));
		nameValueParis.add(new BasicNameValuePair("group_name", group_name));
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValueParis,HTTP.UTF_8);
			request.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			StringBuilder builder = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				String jsonstring = builder.toString();
				JSONObject obj = new JSONObject(jsonstring);
				// getString throws when "status" is absent; the general catch turns that into the
				// "" result.
				String status = obj.getString("status");
				if (status != null && status.equals("ok")) {
					return status;
				}
				else if(status != null && status.equals("failed")){
					return obj.getString("tips");
				}
			}
		} catch (HttpHostConnectException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 添加群组成员
	 */
	public String  addGroupJson(final String urlPath) {
		// Same request and return contract as createGroupJson, but with action "adduser" and the
		// group_id received in the intent.
		HttpPost request = new HttpPost(urlPath);
		List<NameValuePair> nameValueParis = new ArrayList<NameValuePair>();
		request.addHeader("Cookie",this.getString(R.string.sessid_name) + "=" + Psession);
		//传递参数
		nameValueParis.add(new BasicNameValuePair("A", "adduser"));
		nameValueParis.add(new BasicNameValuePair("group_uid", group_uid));
		nameValueParis.add(new BasicNameValuePair("group_id", group_id));
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValueParis,HTTP.UTF_8);
			request.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			StringBuilder builder = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				String jsonstring = builder.toString();
				JSONObject obj = new JSONObject(jsonstring);
				String status = obj.getString("status");
				if (status != null && status.equals("ok")) {
					return status;
				}
				else if(status != null && status.equals("failed")){
					return obj.getString("tips");
				}
			}
		} catch (HttpHostConnectException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 接收第二次选择状态的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// requestCode and resultCode are ignored; for request 1 the returned list replaces
		// mChoosedItems and is relayed upward as result 2.
		if (requestcode == 1) {
			ArrayList<Map<String, Object>> rList = new ArrayList<Map<String, Object>>();
			// A null intent, as when the child screen is left by back, keeps this screen open.
			if (intent != null) {
				rList = (ArrayList<Map<String, Object>>) (intent.getSerializableExtra("mChoosedItems"));
				mChoosedItems = (ArrayList<Map<String, Object>>) rList.clone();
				Intent myIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("mChoosedItems", mChoosedItems);
				myIntent.putExtras(mBundle);
				setResult(2, myIntent);
				finish();
			}

		}
		if (requestcode == 2) {
			if (intent != null) {
				ArrayList<Map<String, Object>> rList = new ArrayList<Map<String, Object>>();
				rList = (ArrayList<Map<String, Object>>) (intent.getSerializableExtra("mChoosedItems"));
				mChoosedItems = (ArrayList<Map<String, Object>>) rList.clone();
				Intent myIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("mChoosedItems", mChoosedItems);
				myIntent.putExtras(mBundle);
				setResult(3, myIntent);
				finish();
			}
		}
		// Request 8 relays the current mChoosedItems, not the list the child screen sent back.
		if (requestcode == 8) {
			Intent myIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("mChoosedItems", mChoosedItems);
			myIntent.putExtras(mBundle);
			setResult(8, myIntent);
			finish();
		}
		// Request 3 closes without setting a result.
		if(requestcode == 3){
			finish();
		}
		if(requestcode == 4){
			Intent myIntent = new Intent();
			setResult(4, myIntent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(getXmlTask != null && getXmlTask.getStatus() == AsyncTask.Status.RUNNING){
			getXmlTask.cancel(true);
		}
		super.onBackPressed();
	};
	
	private class onCreateGroupTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			// The member list is built on the worker thread from mChoosedItems as it stands after
			// OnOK.
			for (int i = 0; i < mChoosedItems.size(); i++) {
				group_uid += mChoosedItems.get(i).get("user_uid") + ",";
			}
			System.out.println("====================="+group_uid);
			return createGroupJson(OaUrl + TreeStructureWeiXunActivity.this.getString(R.string.url_group_manage));
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Only "ok" closes the screen with result 4; otherwise the tips text, "" or null from
			// createGroupJson is shown as a toast.
			if(!TextUtils.isEmpty(result) && result.equals("ok")){
				Intent intent = new Intent();
				setResult(4, intent);
				finish();
			}
			else{
				Toast.makeText(TreeStructureWeiXunActivity.this,result, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		
	}

	
	private class getDateAsync extends
			AsyncTask<String, Void, List<FileBean>> {
		@Override
		protected List<FileBean> doInBackground(String... params) {
			// params[0] is the server's "type" value; it is "" when getUpDateAsync could not parse
			// a reply, so no download happens and the cached file is used.
			if(params != null){
				if (params[0].equals("update")) {
					InputStream is = null;
					try {
						String path = OaUrl + weburl
								+ "?type=message";
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestProperty("Cookie",
								phpsessidName + "=" + Psession);
						// Five-second limit on opening the connection.
						conn.setConnectTimeout(5 * 1000);
						conn.setRequestMethod("GET");
						Log.i("CONN", conn.toString());
						// A non-200 reply leaves is null when it is passed to the file writer.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = conn.getInputStream();
						}
						FileUtil.write2SDFromInput("org.xml", is);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}


			try {
				// Parsing always reads the cached org.xml, freshly written or left from an earlier
				// run.
				mDatas = PullParser.parseXML(TreeStructureWeiXunActivity.this,"", FileUtil.readDataFromSD("org.xml"));
				mAdapter = new SimpleTreeWeiXunAdapter<FileBean>(mTree,
						TreeStructureWeiXunActivity.this, mDatas, 10);
			} catch (IllegalAccessException e) {
				// Only IllegalAccessException is caught here; on it mAdapter keeps whatever it
				// held before.
				e.printStackTrace();
			}

			return mDatas;
		}

		@Override
		protected void onPostExecute(List<FileBean> t) {
			try {
				// Everything below is wrapped in one catch, so a null adapter leaves the tree
				// empty once the loading layout is hidden.
				anim.stop();
				layout.setVisibility(View.GONE);
				mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
					@Override
					public void onClick(Node node, int position) {
						// Only leaf nodes of type "u" open the contact detail screen; other taps
						// do nothing here.
						if (node.isLeaf() && "u".equals(node.getType())) {
							int q_id = node.getId();
							String q_name = node.getName();
							Intent intent = new Intent(context,
									WeiXunAllContactsDetail.class);
							intent.putExtra("q_id", String.valueOf(q_id));
							intent.putExtra("q_name", q_name);
							startActivity(intent);
						}
					}
				});
				mTree.setAdapter(mAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	private class getUpDateAsync extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// The MD5 of the cached file lets the server decide whether a new download is needed;
			// it stays "" when no cache exists.
			File file = FileUtil.getFile("org.xml");
			String md5 = "";
			if (file.exists()) {
				md5 = Md5Utils.getFileMD5(file);
			}
			String jsonString = "";
			String url = OaUrl
					+ "/mobile/default/xml?md5=" + md5 + "&type=message";
			// 创建网络请求对象
			HttpGet request = new HttpGet(url);
			// 设置Cookie
			request.setHeader("Cookie", phpsessidName + "=" + Psession);
			// 创建HttpClient对象
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(request);
				int code = response.getStatusLine().getStatusCode();
				// A non-200 status or any exception yields "", which the JSON parse in
				// onPostExecute then fails on.
				if (code == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					// 获取服务器响应的内容,所有信息都在entity里面,解析entity即可
					jsonString = EntityUtils.toString(entity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String t) {
			String type = "";
			String url = "";
			try {
				// If parsing fails, type stays "" and getDateAsync reuses the cached XML.
				JSONObject obj = new JSONObject(t);
				type = obj.getString("type");
				url = OaUrl + obj.getString("url");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stored in a field so OnBackToMain and onBackPressed can cancel the load.
			getXmlTask = new getDateAsync();
			getXmlTask.execute(type);
		}
	}
}
