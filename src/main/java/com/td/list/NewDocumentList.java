/*
 * Browses a server-side tree of personal document entries and opens a chosen non-folder entry in
 * NewDocumentView. Each level is fetched by POSTing to OaUrl + weburl with the saved session
 * cookie. Getlist loads the root level and GetFolder loads the folder named by root_id. Both
 * replace the static mListItems, which MyListAdapter draws and ClickEvent reads by position.
 * Folder responses set now_sort and parent_sort, which decide which of the two back buttons is
 * visible and where OnBack goes; the hardware back key follows the same path as those buttons.
 */
package com.td.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.view.NewDocumentView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewDocumentList extends BaseActivity {

	/**
	 * root_id is the folder GetFolder loads next. now_sort and parent_sort hold the current and
	 * parent category from the last folder response, with "0" standing for the root level.
	 */
	private String root_id, weburl, OaUrl,Psession,phpsessidName,now_sort = "0",
			parent_sort = "0";
	private SharedPreferences Shared;
	private LinearLayout layout;
	private ListView mlistview;
	private Button btnback, btnbacktomain;
	private MyListAdapter adapter;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	/**
	 * Static, so one list is shared by every instance of this activity. Each map holds q_id,
	 * file_type and name; folder loads also add org_id and org_name.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	/**
	 * Filled by getFolderArray on the background thread and moved into mListItems in onPostExecute
	 * only when it is non-null.
	 */
	private LinkedList<Map<String, Object>> folderItems;
	private float density;
	/**
	 * Lets onActivityResult recognise the return from NewDocumentView.
	 */
	private final int NEW_DOC_REQUEST_CODE = 156;
	private TextView textnull;
	private ListView actualListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_document_list);

		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", Activity.MODE_PRIVATE);
		weburl = getString(R.string.url_document_new_list);
		// Empty-string defaults are used when the login preferences lack these keys.
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		// 载入gif动图
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);

		btnbacktomain = (Button) findViewById(R.id.btnbacktomain);
		btnback = (Button) findViewById(R.id.btnback);
		textnull = (TextView) findViewById(R.id.textnull);
		mlistview = (ListView) findViewById(R.id.filelist);

		// The animation is the image's background drawable; stopping it before starting restarts
		// it from the first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		// The listener and density set below are ready before any result arrives, because
		// onPostExecute runs on the main thread, which is still inside onCreate.
		new Getlist().execute();
		new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		mlistview.setOnItemClickListener(new ClickEvent());
		mlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@SuppressWarnings("unchecked")
	public LinkedList<Map<String, Object>> getJSONArray(String urlpath,
			String root_id) throws Exception {
		// Posts FTYPE=personal, Q_ID and A=loadList, joins the body lines without line breaks, and
		// parses the result as a JSON array of objects with q_id, file_type and name. Any failure
		// (non-200 status, network error, bad JSON or a missing key) is caught and logged. The
		// method then returns the entries parsed so far, which may be none, instead of throwing.
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		HttpPost httppost = new HttpPost(urlpath);
		httppost.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("FTYPE", "personal"));
		params.add(new BasicNameValuePair("Q_ID", root_id));
		params.add(new BasicNameValuePair("A", "loadList"));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient hc = new DefaultHttpClient();
			HttpResponse httpResp = hc.execute(httppost);
			StringBuilder ret = new StringBuilder("");
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResp.getEntity();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent()));
				String line = reader.readLine();
				while (line != null) {
					ret.append(line);
					line = reader.readLine();
				}
				String datastring = ret.toString();
				JSONArray jsonlist = new JSONArray(datastring);
				for (int i = 0; i < jsonlist.length(); i++) {
					JSONObject jo = jsonlist.getJSONObject(i);
					String q_id = jo.getString("q_id");
					String file_type = jo.getString("file_type");
					String name = jo.getString("name");
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("q_id", q_id);
					item.put("file_type", file_type);
					item.put("name", name);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 获取文档 */
	public String getFolderArray(String urlpath, String root_id)
			throws Exception {
		// Sends the same request as getJSONArray but returns a status. It returns "NODATA" when
		// the body is exactly that text, and "OK" otherwise, even after a caught failure. Parsed
		// entries go into folderItems, which keeps the caller's value when the request fails
		// before parsing starts.
		HttpPost httppost = new HttpPost(urlpath);
		httppost.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("FTYPE", "personal"));
		params.add(new BasicNameValuePair("Q_ID", root_id));
		params.add(new BasicNameValuePair("A", "loadList"));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient hc = new DefaultHttpClient();
			HttpResponse httpResp = hc.execute(httppost);
			StringBuilder ret = new StringBuilder("");
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResp.getEntity();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent()));
				String line = reader.readLine();
				while (line != null) {
					ret.append(line);
					line = reader.readLine();
				}
				String datastring = ret.toString();
				if (datastring.equals("NODATA")) {
					return datastring;
				} else {
					// A new list is started before parsing, so a malformed entry leaves only the
					// entries before it.
					folderItems = new LinkedList<Map<String, Object>>();
					JSONArray jsonlist = new JSONArray(datastring);
					for (int i = 0; i < jsonlist.length(); i++) {
						JSONObject jo = jsonlist.getJSONObject(i);
						String q_id = jo.getString("q_id");
						String file_type = jo.getString("file_type");
						String name = jo.getString("name");
						String category_id = jo.optString("category_id");
						String parent_id = jo.optString("parent_id");
						String OrgId = jo.optString("org_id");
						String Orgname = jo.optString("org_name");
						// Only non-empty values overwrite the fields, so the last entry carrying
						// them wins and the old values survive when no entry has them. For
						// example, category_id "12" and parent_id "3" give now_sort "12" and
						// parent_sort "3": the back button then shows, and OnBack loads folder
						// "3".
						if (category_id.length() > 0) {
							now_sort = category_id;
						}
						if (parent_id.length() > 0) {
							parent_sort = parent_id;
						}
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("q_id", q_id);
						item.put("file_type", file_type);
						item.put("name", name);
						item.put("org_id", OrgId);
						item.put("org_name", Orgname);
						folderItems.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "OK";
	}

	private class GetFolder extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String datastring = "";
			// Clearing this first lets onPostExecute tell a load that produced no list from a
			// successful one, and keep the previous list in that case.
			folderItems = null;
			try {
				datastring = getFolderArray(OaUrl + weburl, root_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return datastring;
		}

		@Override
		protected void onPostExecute(String result) {
			// On "NODATA" only the empty-folder toast appears; the list and buttons stay as they
			// were.
			if (result.equals("NODATA")) {
				showtoast();
			} else {
				// When both values match (for example, both still "0"), only back-to-main is
				// shown; otherwise only the back button is shown.
				if (now_sort.equals(parent_sort)) {
					btnback.setVisibility(View.GONE);
					btnbacktomain.setVisibility(View.VISIBLE);
				} else {
					btnback.setVisibility(View.VISIBLE);
					btnbacktomain.setVisibility(View.GONE);
				}
				if (folderItems != null) {
					mListItems = folderItems;
				}
				// A new adapter is built each time instead of notifying the old one; the new one
				// reads mListItems directly.
				adapter = new MyListAdapter(getApplicationContext());
				mlistview.setAdapter(adapter);
			}

			super.onPostExecute(result);
		}

	}

	// 异步从服务器获取数据
	private class Getlist extends
			AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			try {
				// Q_ID "0" requests the root level. The result is stored straight into the static
				// list and also returned.
				mListItems = getJSONArray(OaUrl + weburl, "0");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			try {
				// A root level with no entries shows the textnull message instead of filling the
				// list.
				if (mListItems.size() == 0) {
					textnull.setVisibility(View.VISIBLE);
					actualListView.setVisibility(View.GONE);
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

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, closes both streams, and returns the
	 * collected bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

	public void OnBackToMain(View v) {
		finish();
	}

	public void OnBack(View v) {
		// A parent of "0" means the parent is the root. Getlist does not touch the buttons, so
		// they are reset here. Any other parent is loaded through GetFolder, whose result sets the
		// buttons.
		if (parent_sort.equals("0")) {
			new Getlist().execute();
			btnback.setVisibility(View.GONE);
			btnbacktomain.setVisibility(View.VISIBLE);
		} else {
			root_id = parent_sort;
			new GetFolder().execute();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of the back key clicks whichever button is visible, so it takes the same
		// path as the on-screen buttons. Repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (btnbacktomain.getVisibility() == View.VISIBLE) {
				btnbacktomain.performClick();
			} else {
				btnback.performClick();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showtoast() {
		String toastinfo = getString(R.string.folder_is_empty);
		View view = getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(view);
		TextView textview = (TextView) view.findViewById(R.id.toastinfo);
		textview.setTextColor(Color.WHITE);
		textview.setText(toastinfo);
		// Places the toast at the top at full width, 50dp down, converted to pixels; for example,
		// density 2.0 gives a 100-pixel offset.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
		toast.show();
	}

	private class ClickEvent implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			TextView _filetype = (TextView) view.findViewById(R.id.filetypeText);
			TextView _qid = (TextView) view.findViewById(R.id.q_idText);
			TextView _name = (TextView) view.findViewById(R.id.nameText);
			String file_type = null;
			String q_id = null;
			String item_name = null;
			String org_id = null;
			String org_name = null;

			// Type, id and name come from the row's text views, which getView filled from
			// mListItems.
			file_type = (String) _filetype.getText();
			q_id = (String) _qid.getText();
			item_name = (String) _name.getText();

			if (file_type.equals("folder")) {
				// Opening a folder makes it the current root_id and loads its contents.
				root_id = q_id;
				new GetFolder().execute();
			} else {
				// The org fields come from mListItems by position. Root-level entries from
				// getJSONArray have no such keys, so these values are null there.
				org_id = (String) mListItems.get(position).get("org_id");
				org_name = (String) mListItems.get(position).get("org_name");
				intent = new Intent(NewDocumentList.this,
						NewDocumentView.class);
				intent.putExtra("org_id", org_id);
				intent.putExtra("org_name", org_name);
				intent.putExtra("q_id", q_id);
				intent.putExtra("name", item_name);
				startActivityForResult(intent, NEW_DOC_REQUEST_CODE);
			}
		}
	}

	public void BackToRoot(View v) {
		// Does the same as the root branch of OnBack: reloads the top level and shows only
		// back-to-main.
		new Getlist().execute();
		btnback.setVisibility(View.GONE);
		btnbacktomain.setVisibility(View.VISIBLE);
	}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored.
			convertView = inflater.inflate(R.layout.new_workflow_item, null);
			TextView name = (TextView) convertView.findViewById(R.id.nameText);
			TextView filetype = (TextView) convertView
					.findViewById(R.id.filetypeText);
			TextView q_id = (TextView) convertView.findViewById(R.id.q_idText);
			ImageView img = (ImageView) convertView.findViewById(R.id.imgfile);
			name.setText((String) mListItems.get(position).get("name"));
			filetype.setText((String) mListItems.get(position).get("file_type"));
			q_id.setText((String) mListItems.get(position).get("q_id"));

			// The icon is chosen from file_type: "folder" gets the folder icon and any other value
			// gets the category icon.
			if (((String) filetype.getText()).equals("folder")) {
				img.setBackgroundResource(R.mipmap.file_icon_folder);
			} else {

				img.setBackgroundResource(R.mipmap.flow_category);
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from the document view closes this list as well; any other result
		// leaves it open.
		if (requestCode == NEW_DOC_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
}
