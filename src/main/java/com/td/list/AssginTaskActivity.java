/*
 * Shows one person's calendar entries, fetched from the OA server, in a list of day headers and
 * entries, and lets the user open an entry or create a new one for that person. Each onResume
 * starts a Getlist task, which calls getJSONArray off the UI thread and then stores the flat
 * result in the static mListItems. MyListAdapter draws rows from that list, and ClickEvent reads
 * the tapped row back to fill the extras for the detail screen. A map with one key is a day
 * header; a larger map is an entry, and every reader of the list tells the two apart by size.
 */
package com.td.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.newcalendar;
import com.td.lib.BaseActivity;
import com.td.view.calendarview;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssginTaskActivity extends BaseActivity {
	private Button right_oeprate_btn;
	private static String phpsessidName;
	private String weburl;
	private ListView mlistview;

	/**
	 * Flat list of day-header maps (holding only "cal_date") and entry maps (13 keys, including
	 * "cal_date2"), in server order; because it is static, it is shared by every instance and
	 * replaced whole after each load.
	 */
	private static LinkedList<Map<String, Object>> mListItems;// 定义一个集合用于存放标题和内容
	private MyListAdapter adapter;
	private String OaUrl;
	private String Psession, Web_version;
	private TextView title;
	private ImageView loadinggif;
	private LinearLayout layout;
	private LinearLayout nodata_layout;
	private AnimationDrawable anim;
	private SharedPreferences Shared;

	private ImageView mTopImageView;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int NEW_CALENDAR = 1;
	/**
	 * Today in yyyy-MM-dd form, compared against header dates to scroll the list and used as the
	 * default date for a new entry.
	 */
	private String curr_date;
	private String psn_name;
	private String user_id;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assgin_task);
		phpsessidName = this.getString(R.string.sessid_name);
		Shared = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl = this.getString(R.string.url_calendar);
		// Server base URL and session id saved under the "login" preferences; getJSONArray sends
		// Psession as the cookie value named by phpsessidName.
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Web_version = Shared.getString("Web_version", "");

		// psn_name must be read before initView, which puts it into the title.
		Intent Intent = this.getIntent();
		psn_name = Intent.getStringExtra("psn_name");
		user_id = Intent.getStringExtra("user_id");

		initView();// 初始化控件
		anim = new AnimationDrawable();
		// The loading animation keeps running until Getlist.onPostExecute stops it and hides its
		// layout.
		loadinggif.setVisibility(View.VISIBLE);
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		curr_date = formatter.format(new Date());

	}

	private void initView() {// 初始化控件
		right_oeprate_btn = (Button) findViewById(R.id.right_oeprate_btn);
		title = (TextView) findViewById(R.id.textView1);
		layout = (LinearLayout) this.findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		// 无数据显示
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		// 日程列表
		mlistview = (ListView) findViewById(R.id.calendarlist);
		// 快速返回按钮
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		title.setText(psn_name);
		// Taps go to ClickEvent, which ignores day headers.
		mlistview.setOnItemClickListener(new ClickEvent());
		mlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 设置可以多选
	}

	/**
	 * Posts A=loadList and the user_id to the calendar URL and flattens the JSON reply into one
	 * list, putting a header map ahead of each day's entries. For example, a reply holding two
	 * days, with two entries and then one, gives five items: header, entry, entry, header, entry.
	 * Any error is caught here, so the caller gets the items parsed up to that point; a non-200
	 * status gives an empty list.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String urlpath)// 建立连接,获取信息
			throws Exception {
		LinkedList<Map<String, Object>> relist = new LinkedList<Map<String, Object>>();
		HttpPost httpPost = new HttpPost(urlpath);
		// The session travels only as this cookie, so an empty Psession sends the request with no
		// valid session.
		httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);
		// 把用户id包在表单中传过去
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("A", "loadList"));
		params.add(new BasicNameValuePair("user_id", user_id));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			StringBuilder builder = new StringBuilder();
			// 如果返回的状态为200的话
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader bufferedReader2 = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String str = bufferedReader2.readLine();
				// 把所有的值加到builder中
				while (str != null) {
					builder.append(str);
					str = bufferedReader2.readLine();
				}
				String result = builder.toString();

				JSONArray jsonObjs = new JSONArray(result);
				// 遍历解析json返回结果
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = jsonObjs.getJSONObject(i);

					// 日期
					String cal_date = (String) jsonObj.get("cal_date");
					// The header map gets only this key, so its size of 1 is what marks it as a
					// header in getView and onItemClick.
					Map<String, Object> map_d = new HashMap<String, Object>();
					map_d.put("cal_date", cal_date);
					relist.add(map_d);

					// 日历
					JSONArray jsonArr = (JSONArray) jsonObj
							.get("cal_content");
					for (int j = 0; j < jsonArr.length(); j++) {
						JSONObject jsonObJ = jsonArr.getJSONObject(j);
						String q_id = jsonObJ.getString("q_id");
						String cal_time = jsonObJ.getString("cal_time");
						String end_time = jsonObJ.getString("end_time");
						String cal_level_desc = jsonObJ
								.getString("cal_level_desc");
						String cal_level_color = jsonObJ
								.getString("cal_level_color");
						// getString throws if any of these keys is missing; the outer catch then
						// ends parsing for the whole reply.
						String content = jsonObJ.getString("content");
						String cal_type = jsonObJ.getString("cal_type");
						
						String owner_name = jsonObJ.getString("owner_name");
						String tasker_name = jsonObJ.getString("tasker_name");
						String owner_id = jsonObJ.getString("owner_id");
						String tasker_id = jsonObJ.getString("tasker_id");
						String is_create = jsonObJ.getString("is_create");

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("q_id", q_id);
						map.put("cal_time", cal_time);
						map.put("end_time", end_time);
						// Each entry keeps its day under a different key, so that the header test
						// on "cal_date" stays false for entries.
						map.put("cal_date2", cal_date);
						map.put("cal_level_desc", cal_level_desc);
						map.put("content", content);
						map.put("cal_level_color", cal_level_color);
						map.put("cal_type", cal_type);
						map.put("owner_name", owner_name);
						map.put("tasker_name", tasker_name);
						map.put("owner_id", owner_id);
						map.put("tasker_id", tasker_id);
						map.put("is_create", is_create);

						relist.add(map);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return relist;
	}

	private class Getlist extends
			AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			// Starts from the current list; getJSONArray catches its own errors, so in practice
			// this is replaced by the fetched list.
			LinkedList<Map<String, Object>> list = mListItems;
			try {
				list = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the shared list is swapped only here and never while the
			// adapter is drawing.
			mListItems = result;
			anim.stop();
			layout.setVisibility(View.GONE);

			try {
				// An empty list covers both "no entries" and a failed request; both show the
				// no-data layout.
				if (mListItems.size() == 0) { // 判断listitems长度是否为0，为0就说明返回数据有错
					mlistview.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else {
					mlistview.setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);

					// The adapter reads mListItems directly rather than a copy, so it must be
					// created after the assignment above.
					adapter = new MyListAdapter(getApplicationContext());
					// 将适配器中的数据加载到mListView中
					mlistview.setAdapter(adapter);

					// 定位到当天的日期
					for (int i = 0; i < mListItems.size(); i++) {
						Map list_m = mListItems.get(i);
						if (list_m.containsKey("cal_date")
								&& ((String) list_m.get("cal_date")).equals(curr_date)) {
							mlistview.setSelection(i);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 列表项点击，打开日程详情
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// Day headers carry no entry data, so tapping one does nothing.
			if (mListItems.get(position).size() == 1) {
				return;
			}
			TextView cal_time = (TextView) itemView
					.findViewById(R.id.cal_timeText);
			TextView end_time = (TextView) itemView
					.findViewById(R.id.end_timeText);
			TextView content = (TextView) itemView.findViewById(R.id.contentText);
			TextView cal_level_desc = (TextView) itemView.findViewById(R.id.level_descText);
			TextView q_id = (TextView) itemView.findViewById(R.id.q_idText);
			TextView type = (TextView) itemView.findViewById(R.id.typeText);
			TextView color = (TextView) itemView.findViewById(R.id.colorText);
			TextView cal_date = (TextView) itemView.findViewById(R.id.date_Text);
			
			// These values are read back from the row's views, which getView filled from the map,
			// including hidden views such as q_id and type; the cast to String holds because
			// setText was given Strings.
			String qidText = (String) q_id.getText();
			String cal_timeText = (String) cal_time.getText();
			String end_timeText = (String) end_time.getText();
			String contentText = (String) content.getText();
			String cal_level_descText = (String) cal_level_desc.getText();
			String cal_type = (String) type.getText();
			String cal_color = (String) color.getText();
			String cal_dateText = (String) cal_date.getText();
		
			Intent mIntent = new Intent(AssginTaskActivity.this,
					calendarview.class);
			mIntent.putExtra("q_id", qidText);
			mIntent.putExtra("cal_time", cal_timeText);
			mIntent.putExtra("end_time", end_timeText);
			mIntent.putExtra("content", contentText);
			mIntent.putExtra("level_desc", cal_level_descText);
			mIntent.putExtra("type", cal_type);
			mIntent.putExtra("color", cal_color);
			mIntent.putExtra("cal_date", cal_dateText);
			
			// Owner and tasker fields are not drawn in the row, so they come straight from the
			// shared list at the same position.
			mIntent.putExtra("owner_name", (String) mListItems.get(position)
					.get("owner_name"));
			mIntent.putExtra("tasker_name", (String) mListItems.get(position)
					.get("tasker_name"));
			mIntent.putExtra("owner_id",
					(String) mListItems.get(position).get("owner_id"));
			mIntent.putExtra("tasker_id",
					(String) mListItems.get(position).get("tasker_id"));
			mIntent.putExtra("is_create",
					(String) mListItems.get(position).get("is_create"));

			startActivity(mIntent);
		}
	}

	// 读取流
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the whole stream into a byte array 1024 bytes at a time, then closes both
		// streams.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	public final class ViewHolder {
		public TextView cal_timeText;
		public TextView end_timeText;
		public TextView contentText;
		public TextView level_descText;
		public TextView q_idText;
		public TextView typeText;
		public TextView colorText;
		public TextView gangText;
	}

	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call instead of reusing convertView, so every row
			// starts with the layout's default visibilities and only needs GONE set where it
			// applies.
			View view = inflater
					.inflate(R.layout.calendaritem, null);
			// 日期行
			RelativeLayout daterelat = (RelativeLayout) view.findViewById(R.id.date_layout);
			// 日程行
			RelativeLayout calrelat = (RelativeLayout) view
					.findViewById(R.id.cal_layout);
			TextView cal_time = (TextView) view.findViewById(R.id.cal_timeText);
			TextView end_time = (TextView) view.findViewById(R.id.end_timeText);
			ImageView  arrow_img = (ImageView) view.findViewById(R.id.arrow);
			TextView content = (TextView) view.findViewById(R.id.contentText);
			TextView cal_level_desc = (TextView) view
					.findViewById(R.id.level_descText);
			TextView date_Text = (TextView) view.findViewById(R.id.date_Text);
			TextView q_id = (TextView) view.findViewById(R.id.q_idText);
			TextView type = (TextView) view.findViewById(R.id.typeText);
			TextView color = (TextView) view.findViewById(R.id.colorText);
			TextView gang = (TextView) view.findViewById(R.id.gangText);
			TextView cal_date = (TextView) view.findViewById(R.id.cal_dateText);

			// A one-key map is a day header: only the date part is shown and the entry part is
			// hidden.
			if (mListItems.get(position).size() == 1) {// 只显示一个字段 即显示【x月，xx日】的字
					cal_date.setText((String) mListItems.get(position).get(
							"cal_date"));

					daterelat.setVisibility(View.VISIBLE);
					calrelat.setVisibility(View.GONE);
			} else {
				String cal_color = (String) mListItems.get(position).get(
						"cal_level_color");

                // The server's null color arrives through getString as the text "null", so it is
                // treated as having no color.
                if (cal_color.equals("null")) {
                    cal_color = "";
                }

				String cal_qid = (String) mListItems.get(position)
						.get("q_id");
				String cal_timer = (String) mListItems.get(position).get(
						"cal_time");
				String cal_end_timer = (String) mListItems.get(position).get(
						"end_time");

				String contentcal = (String) mListItems.get(position).get(
						"content");

				// 颜色代码不为空时，设置颜色
				color.setText(cal_color);
				// The color is expected as "#RRGGBB"; the tokenizer drops the '#' and the three
				// pairs are parsed as hex. For example, "#FF8800" gives rgb(255, 136, 0).
				if (cal_color.length() > 0) {
					StringTokenizer stringtoken = new StringTokenizer(cal_color,
							"#");
					String hex = stringtoken.nextToken();
					int R_cal = Integer.valueOf(
							hex.substring(0, 2), 16);
					int G_cal = Integer.valueOf(
							hex.substring(2, 4), 16);
					int B_cal = Integer.valueOf(
							hex.substring(4, 6), 16);
					cal_level_desc.setTextColor(Color.rgb(R_cal, G_cal, B_cal));
				}

				// With no end time, only the start time is shown and both the end field and the
				// gang view are hidden.
				if (cal_end_timer.equals("")) {
					cal_time.setText(cal_timer);
					end_time.setVisibility(View.GONE);
					gang.setVisibility(View.GONE);
				} else {
					cal_time.setText(cal_timer);
					end_time.setText(cal_end_timer);
				}
				// An entry with an empty q_id shows no arrow.
				if (cal_qid.length() == 0) {
					arrow_img.setVisibility(View.GONE);
				}
				content.setText(contentcal);
				type.setText((String) mListItems.get(position)
						.get("cal_type"));
				q_id.setText(cal_qid);
				date_Text.setText((String) mListItems.get(position)
						.get("cal_date2"));

				String cal_text = (String) mListItems.get(position).get(
						"cal_level_desc");
				// The level text view is made visible only when there is text to show.
				if (cal_text.length() > 0) {
					cal_level_desc.setVisibility(View.VISIBLE);
					cal_level_desc.setText(cal_text);
				}
				
			}

			return view;
		}

	}

	// 【返回按钮】Onclick调用函数
	public void OnBackToMain(View v) {
		// Wired from the layout's onClick, like OnNewCalendar.
		finish();
	}

	// 【新建按钮】Onclick调用函数
	public void OnNewCalendar(View view) {
		// The person shown here is passed as the single owner, as a list of one map with user_uid
		// and user_name keys.
		List<Map<String,Object>> modals = changeToList(user_id,psn_name);

		Intent Intent = new Intent(this, newcalendar.class);
		Intent.putExtra("q_id", "");
		Intent.putExtra("cal_time", "");
		Intent.putExtra("end_time", "");
		Intent.putExtra("content", "");
		Intent.putExtra("level_desc", "");
		Intent.putExtra("cal_date", curr_date);
		Intent.putExtra("user_id", user_id); //这里传的是执行人的ID
		Intent.putExtra("type", "assgin");
		// ArrayList and HashMap are both Serializable, so the list can be put in the Intent as it
		// is.
		Intent.putExtra("owners",(Serializable)modals);
		// The list is refreshed by onResume when this screen returns, not by the result.
		startActivityForResult(Intent, NEW_CALENDAR);// 返回结果设置为1
	}
	
	// 列表数据转换为表单数据
	private List<Map<String, Object>> changeToList(String id, String name) {
		List<Map<String, Object>> return_list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map_g = new HashMap<String, Object>();
		map_g.put("user_uid", id);
		map_g.put("user_name", name);
		
		return_list.add(map_g);

		return return_list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		// [新建调用]
		case NEW_CALENDAR:
			System.out.println("新建完日程后返回---刷新列表。");
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to this screen, including coming back from the detail or new-entry
		// screen, so the list is reloaded each time.
		new Getlist().execute();// 加载列表
	}
}
