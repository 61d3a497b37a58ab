/*
 * Shows a searchable, letter-indexed list of people loaded from a server, and can copy a
 * server-side phone directory into the device contacts. onCreate reads the server base and session
 * from the "login" preferences and starts Getlist. Getlist calls getJSONArray, sorts the rows by
 * their "py" key and keeps a full copy in alllist, and its onPostExecute then attaches
 * MyListAdapter. The search box rebuilds mListItems from alllist, and the side bar scrolls to the
 * first row whose "py" starts with the touched letter. The sync button runs GetAlllist, which
 * checks each returned number with hasContactForPhone and calls insertContact when no match is
 * found.
 */
package com.td.list;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PinyinUtils;
import com.td.lib.PreferenceHelper;
import com.td.lib.SideBar;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeamStatisticsListAct extends BaseActivity implements
		SideBar.OnTouchingLetterChangedListener {
	private String weburl;
	private String OaUrl;
	private String Psession;
	private String phpsessidName;
	private SharedPreferences Shared;
	private HttpRequest httprequest;
	/**
	 * Rows currently shown. The adapter, the item click and alphaIndexer all read this field on
	 * each call, so replacing the list object is picked up on the next notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> mListItems = new ArrayList<Map<String, Object>>();
	/**
	 * Result of the last directory sync, filled on the background thread by GetAlllist.
	 */
	private ArrayList<Map<String, Object>> mListAllItems = new ArrayList<Map<String, Object>>();
	/**
	 * Sorted copy of every row from the last Getlist run. The search filter reads it and never
	 * changes it, so clearing mListItems does not empty it.
	 */
	private ArrayList<Map<String, Object>> alllist = new ArrayList<Map<String, Object>>();
	private ListView mlistview;
	private ViewHolder holder = null;
	private SideBar sideBar;
	private TextView letterTv;
	private EditText edit;
	private LinearLayout layout, datanull;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private String searchtext = "";
	private ProgressDialog mpDialog;
	private Button btnsynchronizations = null;
	private MyListAdapter adapter;
	private int theme;
	/**
	 * Date passed in by the caller and forwarded unchanged to the detail screen.
	 */
	private String currDateYD = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_statistics);
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl = getString(R.string.team_statistics_list_url);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		getIntent();
		currDateYD = getIntent().getStringExtra("currDateYD");

		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		// Placeholder only; it is replaced further down by the ImageView's background drawable.
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		datanull = (LinearLayout) findViewById(R.id.nodata);

		mlistview = (ListView) findViewById(R.id.contactlist);
		sideBar = (SideBar) findViewById(R.id.mySideBar);
		sideBar.setOnTouchingLetterChangedListener(this);
		letterTv = (TextView) findViewById(R.id.letterTv);
		btnsynchronizations = (Button) findViewById(R.id.btnsynchronizations);
		httprequest = new HttpRequest();

		// Sync runs only when the button is pressed; opening the screen loads just the person
		// list.
		btnsynchronizations
				.setOnClickListener(new btnsynchronizationsClickListener());

		edit = (EditText) findViewById(R.id.editname);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering happens after each edit and always starts from alllist, so deleting
				// characters widens the result again.
				String keywords = s.toString();
				// An empty box restores a fresh copy of the full sorted list instead of filtering
				// it.
				if (keywords.length() == 0) {
					mListItems.clear();
					mListItems = (ArrayList<Map<String, Object>>) alllist
							.clone();
				} else {
					mListItems.clear();
					for (int i = 0; i < alllist.size(); i++) {
						Map<String, Object> maps = alllist.get(i);
						String psnname = maps.get("psn_name").toString();
						String py = maps.get("py").toString();
						py.toLowerCase();
						Boolean is_contains = py.toLowerCase()
								.contains(keywords);
						// 按姓名或拼音匹配
						if (psnname.contains(keywords) || py.contains(keywords)
								|| py.toLowerCase().contains(keywords)
								|| py.toLowerCase().contains(
										keywords.toLowerCase())) {
							mListItems.add(maps);
						}
					}
				}
				// The adapter is null until Getlist finishes with rows, so typing before then only
				// updates the list.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		// edit 事件
		mlistview.setTextFilterEnabled(true);
		mlistview.setOnItemClickListener(new ClickEvent());
		InitProgress();
		// The background drawable must be an AnimationDrawable, or this cast fails. Calling stop
		// before start restarts it from the first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();

		new Getlist().execute();

		// Read after the load starts. Getlist's onPostExecute runs on the main thread after
		// onCreate returns, so getView always sees the theme.
		theme = PreferenceHelper.getTheme(getApplicationContext());

	}

	/**
	 * 获取JsonArray
	 * 
	 * @param url
	 * @return ArrayList<Map<String, Object>>
	 * @throws Exception
	 */
	public ArrayList<Map<String, Object>> getAllJSONArray(final String url)
			throws Exception {
		// This local list is returned instead of the field; GetAlllist stores it in mListAllItems.
		ArrayList<Map<String, Object>> mListItems = new ArrayList<Map<String, Object>>();
		String psn_name = "";
		String mobil_no = "";
		String tel_no_dept = "";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The session goes in the form parameter "P" here, whereas getJSONArray sends it as a
		// cookie.
		params.add(new BasicNameValuePair("P", Psession));
		params.add(new BasicNameValuePair("ATYPE", "getAllList"));
		if (searchtext.length() > 0) {
			params.add(new BasicNameValuePair("KWORD", searchtext));
		}

		// Any failure, including a malformed entry, is logged and rethrown to the caller. A
		// non-200 reply returns an empty list.
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发出HTTP request
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			// 若状态码为200 ok
			StringBuilder builder = new StringBuilder();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出回应字串
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				// Lines are joined without their line breaks; the JSON parser does not need them.
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				String strResult = builder.toString();
				JSONArray jsonArray = new JSONArray(strResult);
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject jsonobj = jsonArray.getJSONObject(i);
					// getString throws when a key is missing, which fails the whole sync through
					// the rethrow below.
					psn_name = jsonobj.getString("psn_name");
					mobil_no = jsonobj.getString("mobil_no");
					tel_no_dept = jsonobj.getString("tel_no_dept");

					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("psn_name", psn_name);
					map1.put("mobil_no", mobil_no);
					map1.put("tel_no_dept", tel_no_dept);

					mListItems.add(map1);
				}
				return mListItems;

			} else {
				return mListItems;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 获取JsonArray
	 * 
	 * @param url
	 * @return ArrayList<Map<String, Object>>
	 * @throws Exception
	 */
	public ArrayList<Map<String, Object>> getJSONArray(final String url)
			throws Exception {
		// The rows are built locally and assigned to the shared field only by the caller.
		ArrayList<Map<String, Object>> mListItems = new ArrayList<Map<String, Object>>();
		String q_id = "";
		String psn_name = "";
		HttpPost httpPost = new HttpPost(url);
		// header
		httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 添加要传递的参数
		params.add(new BasicNameValuePair("ATYPE", "getPsnList"));
		if (searchtext.length() > 0) {
			params.add(new BasicNameValuePair("KWORD", searchtext));
		}
		// Errors are logged and the rows parsed so far, or an empty list, are returned.
		try {
			// 设置编码
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发出HTTP request
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			// 若状态码为200 ok
			StringBuilder builder = new StringBuilder();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出回应字串
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				String strResult = builder.toString();
				JSONArray jsonArray = new JSONArray(strResult);
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject jsonobj = jsonArray.getJSONObject(i);
					q_id = jsonobj.getString("q_id");
					psn_name = jsonobj.getString("psn_name");

					// All whitespace is removed before the pinyin key is made, so "Li Ming" and
					// "LiMing" give the same name and key.
					psn_name = psn_name.replaceAll(" +", "");// 替换掉空格
					psn_name = psn_name.replaceAll("\\s*", "");// 替换掉空白字符"\t\n\r"

					// Only the key is built from the punctuation-free form; the stored psn_name
					// keeps its punctuation.
					String py = PinyinUtils.getAlpha(format(psn_name));
					// 汉字转化为拼音

					Map<String, Object> map1 = new HashMap<String, Object>();

					// q_id is the value later passed as user_id to the detail screen.
					map1.put("q_id", q_id);
					map1.put("psn_name", psn_name);
					map1.put("py", py);

					mListItems.add(map1);
				}
				return mListItems;

			} else {
				return mListItems;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mListItems;
	}

	/**
	 * 从InputStream流中读取字节
	 * 
	 * @param inputStream
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both the buffer
		// and the input stream.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();
		return bout.toByteArray();
	}

	/**
	 * 点击返回，屏幕跳转
	 * 
	 * @param v
	 */
	public void OnBackToMain(View v) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before finish so it does not stay open over the next screen.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		
		finish();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		letterTv.setText(s);
		letterTv.setVisibility(View.VISIBLE);
		// Removing the pending task first means the letter hides 1000 ms after the last change
		// rather than the first.
		_handler.removeCallbacks(hideLetterTask);
		_handler.postDelayed(hideLetterTask, 1000);
		// A result of 0 means either no match or a match on the first row, and the list is not
		// moved in either case.
		if (alphaIndexer(s) > 0) {
			int position = alphaIndexer(s);
			mlistview.setSelection(position);
		}
	}

	/**
	 * 通过手指选择联系人首字母弹出的框
	 */
	private Handler _handler = new Handler();
	private Runnable hideLetterTask = new Runnable() {
		@Override
		public void run() {
			letterTv.setVisibility(View.GONE);
		}
	};

	/**
	 * 联系人listview点击事件
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long id) {
			// position indexes the filtered mListItems, so the q_id sent matches the row the user
			// tapped even while a search is active.
			holder = (ViewHolder) arg1.getTag();

			Intent intent = new Intent(TeamStatisticsListAct.this,
					kaoQinDetailListActivity.class);
			intent.putExtra("currDateYD", currDateYD);
			intent.putExtra("user_id", (String) mListItems.get(position).get("q_id"));
			intent.putExtra("isShowRightBtn", false);
			startActivity(intent);
		}
	}

	/**
	 * 得到ListView中 首字母第一次出现的索引
	 * 
	 * @param s
	 *            首字母
	 * @return 首次出现的索引
	 */
	public int alphaIndexer(String s) {
		// The scan stops at the first prefix match. Because the rows are sorted by "py", this is
		// the start of that letter's group. With py values "an","bo","bu", the letter "b" gives 1.
		int position = 0;
		for (int i = 0; i < mListItems.size(); i++) {
			String str = (String) mListItems.get(i).get("py");

			if (str.startsWith(s)) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * 将提供的数据做成listView中的一个联系人
	 */
	public final class ViewHolder {
		public TextView catalog;
		public TextView textPsn_name;
		public TextView textQid;
	}

	/**
	 * Reads the outer class's mListItems on every call and keeps no copy of its own.
	 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id is only valid for the list as it was when it was
			// handed out.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 初始化视图
			if (convertView == null) {
				// Views are inflated only when none is recycled. The holder stored in the tag
				// avoids repeated findViewById calls.
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.contact_item, null);
				// The row background follows the theme read in onCreate; any theme other than the
				// black one gets the first background.
				if (theme == R.style.AppTheme_Black) {
					convertView.setBackgroundResource(R.drawable.item_background2);
				} else {
					convertView.setBackgroundResource(R.drawable.item_background1);
				}

				holder.textPsn_name = (TextView) convertView
						.findViewById(R.id.textName);
				holder.textQid = (TextView) convertView
						.findViewById(R.id.textId);
				holder.catalog = (TextView) convertView
						.findViewById(R.id.catalogTv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String catalog = "";

			/*
			 * ** 获取当前的拼音首字母 ** 和上一个拼音的首字母做比较，如果不同就显示首字母，否则就隐藏
			 */

			if (!TextUtils.isEmpty((String) mListItems.get(position).get("py"))) {
				catalog = ((String) mListItems.get(position).get("py"))
						.substring(0, 1);
			}

			// The first row always shows its header, and later rows show one only when their
			// letter differs from the row above. For py "an","ao","bo", headers appear on rows 0
			// and 2.
			if (position == 0) {
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(catalog);
			} else {

				String lastCatalog = "";
				if (!TextUtils
						.isEmpty((String) mListItems.get(position - 1).get("py"))) {
					lastCatalog = ((String) mListItems.get(position - 1).get(
							"py")).substring(0, 1);
				}
				// A view may be recycled from a row whose header was shown, so visibility is set
				// on both branches.
				if (catalog.equals(lastCatalog)) {
					holder.catalog.setVisibility(View.GONE);
				} else {
					holder.catalog.setVisibility(View.VISIBLE);
					holder.catalog.setText(catalog);
				}
			}

			String q_id, psn_name;

			q_id = (String) mListItems.get(position).get("q_id");
			psn_name = (String) mListItems.get(position).get("psn_name");

			holder.textPsn_name.setText(psn_name);
			holder.textQid.setText(q_id);

			return convertView;
		}
	}

	/**
	 * 初始化一个对话框
	 */
	private void InitProgress() {
		// Builds the dialog once. The sync click shows it and GetAlllist.onPostExecute cancels it,
		// so this must run before the button can be pressed.
		String str = getString(R.string.synchronizing_please_wait);
		mpDialog = new ProgressDialog(this);
		mpDialog.setCanceledOnTouchOutside(false);
		// 设置进度条风格，风格为圆形，旋转的
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置 ProgressDialog 提示信息
		mpDialog.setMessage(str);
		// 设置ProgressDialog 的进度条是否不明确
		mpDialog.setIndeterminate(false);
	}

	private class btnsynchronizationsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			
			// The dialog stays up until GetAlllist finishes, whether the sync succeeds or fails.
			mpDialog.show();
			new GetAlllist().execute();
		}
	}

	private class Getlist extends
			AsyncTask<Void, Void, ArrayList<Map<String, Object>>> {

		/**
		 * 在这里是在子线程中执行的
		 */
		@Override
		protected ArrayList<Map<String, Object>> doInBackground(Void... params) {
			try {
				/**
				 * 此处的数据是从网络接口得到的
				 */
				mListItems = getJSONArray(OaUrl + weburl);
				// Sorting is skipped for an empty result, which then leads onPostExecute to show
				// the no-data view.
				if (!mListItems.isEmpty()) {
					// 设置这个比较器进行排序-ascii顺
					Collections.sort(mListItems, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							Map<String, Object> map1 = (Map<String, Object>) o1;
							String str1 = (String) map1.get("py");
							Map<String, Object> map2 = (Map<String, Object>) o2;
							String str2 = (String) map2.get("py");

							return str1.compareTo(str2);
						}
					});
				}
				// alllist is copied after the sort, so it keeps the sorted order. The search
				// box restores from this copy.
				alllist = (ArrayList<Map<String, Object>>) mListItems.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On an exception the field keeps whatever it held before, and alllist may not be
			// updated.
			return mListItems;
		}

		// 当doInBackground方法完成后，系统将自动调用此方法，并将doInBackground方法返回的值传入此方法。通过此方法进行UI的更新。
		@Override
		protected void onPostExecute(ArrayList<Map<String, Object>> result) {
			// 此处可以将分析的结果更新到UI上，如TextView
			anim.stop(); // 停止播放
			// The loading area is hidden whether or not data arrived.
			layout.setVisibility(View.GONE);
			try {
				// With no rows the list and the search box are hidden and the no-data view is
				// shown. Because of this the empty view can only appear on the first load.
				if (mListItems.size() == 0) {
					mlistview.setVisibility(View.GONE);
					datanull.setVisibility(View.VISIBLE);
					edit.setVisibility(View.GONE);

				} else {
					adapter = new MyListAdapter(getApplicationContext());
					mlistview.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

	private class GetAlllist extends
			AsyncTask<Void, Void, ArrayList<Map<String, Object>>> {

		/**
		 * 在这里是在子线程中执行的
		 */
		@Override
		protected ArrayList<Map<String, Object>> doInBackground(Void... params) {
			try {
				/**
				 * 此处的数据是从网络接口得到的
				 */
				mListAllItems = getAllJSONArray(OaUrl + weburl);

			} catch (Exception e) {
				e.printStackTrace();
				// A null result tells onPostExecute that the request failed.
				return null;
			}
			return mListAllItems;
		}

		// 当doInBackground方法完成后，系统将自动调用此方法，并将doInBackground方法返回的值传入此方法。通过此方法进行UI的更新。
		@Override
		protected void onPostExecute(ArrayList<Map<String, Object>> result) {
			try {
				if (result == null) {
					// Turns a failed request into the same failure toast that any exception during
					// the contact writes produces.
					throw new Exception();
				}
				for (int i = 0; i < result.size(); i++) {
					String psn_name = result.get(i).get("psn_name").toString();
					String mobil_no = result.get(i).get("mobil_no").toString();
					String tel_no_dept = result.get(i).get("tel_no_dept")
							.toString();
					// Entries with neither number are skipped. The mobile number is used for the
					// duplicate check, and the department number only when the mobile number is
					// empty: mobil_no "" and tel_no_dept "123" checks "123".
					if (mobil_no.equals("") && tel_no_dept.equals("")) {

					} else {
						// A contact is added only when the phone filter lookup for its number finds
						// no existing row.
						if (!hasContactForPhone(mobil_no.equals("") ? tel_no_dept : mobil_no)) {
							insertContact(psn_name, mobil_no, tel_no_dept);
						}
					}
				}
				// Success is reported even if individual insertContact calls return false, since
				// their results are not checked.
				Toast.makeText(TeamStatisticsListAct.this, R.string.synchronization_true,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(TeamStatisticsListAct.this, R.string.synchronization_false,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			mpDialog.cancel(); // 关闭对话框

			super.onPostExecute(result);
		}
	}

	public boolean insertContact(String psn_name, String mobil_no,
			String tel_no_dept) {

		try {
			ContentValues values = new ContentValues();

			// 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
			Uri rawContactUri = this.getContentResolver().insert(
					RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			// The whole name goes into the given-name field.
			values.put(StructuredName.GIVEN_NAME, psn_name);
			getContentResolver().insert(Data.CONTENT_URI, values);

			// 往data表入向联系人电话数据
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, mobil_no);
			// The mobile and department numbers are stored as separate phone rows, typed mobile
			// and home.
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			getContentResolver().insert(Data.CONTENT_URI, values);

			// 往data表入向联系人电话数据02
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, tel_no_dept);
			values.put(Phone.TYPE, Phone.TYPE_HOME);
			getContentResolver().insert(Data.CONTENT_URI, values);
			return true;
		} catch (Exception e) {
			// Rows written before the failure stay in the contacts store; only the return value
			// reports the problem.
			return false;
		}
	}

	public boolean hasContactForPhone(String phoneNum) {
		// 使用ContentProvider通过手机号查询联系人
		Uri uri = Uri
				.parse("content://com.android.contacts/data/phones/filter/"
						+ phoneNum);
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { Phone.NUMBER },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return true;
			}
			return false;
		} finally {
			// The cursor is closed on both the true and the false path.
			cursor.close();
		}
	}

	/**
	 * 正则表达式：去除名字中的特殊字符
	 * 
	 * @param name
	 * @return
	 */
	public static String format(String name) {
		// Removes every character listed in the class, both ASCII and full-width punctuation, so
		// "Li.Ming" becomes "LiMing".
		String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]";
		return name.replaceAll(regex, "");
	}
}
