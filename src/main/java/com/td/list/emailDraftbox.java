/*
 * Loads a list of mail entries from the server and shows them in a pull-to-refresh list, using the
 * server address, session and user ID saved in the "login" preferences. Getlist fills the static
 * mListItems on first open. A pull-down prepends entries newer than the head item's q_id.
 * Scrolling to the bottom or tapping the footer appends the next page, requested by the current
 * item count. MyListAdapter draws rows straight from that shared list and tells a tap from a
 * horizontal swipe, which reveals a per-row delete button. Detail, delete and long-press actions
 * change the list and then call listViewRefresh, and the adapter only exists once Getlist has
 * finished with a non-empty list.
 */
package com.td.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.android.TongDagov.newemail;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.emailDraftboxview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class emailDraftbox extends Activity implements AbsListView.OnScrollListener {

	private HttpRequest httprequest;
	/**
	 * OaUrl is the server base that every request path is appended to, and Psession is passed with
	 * every request; weburl comes from a string resource and is always used as OaUrl + weburl.
	 */
	private String OaUrl, Psession, weburl, Uid;
	private SharedPreferences Shared;
	/**
	 * Screen density, used by showtoast to turn a 50 dp offset into pixels; for example, a density
	 * of 2.0 gives a 100 px offset.
	 */
	private float density;
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	private LinearLayout layout, nodata_layout;
	private RelativeLayout morebutton, loadingLayout;
	private TextView moretext;
	private View moreview;

	/**
	 * Static count of entries returned by the last pull-down. getRefresh writes it on a background
	 * thread and showtoast reads it and resets it on the UI thread.
	 */
	private static int newsnum = 0;
	/**
	 * The delete button most recently revealed by a left swipe; the next touch-down on any row
	 * hides it, so a new touch first clears the last revealed button.
	 */
	private Button btnDel;
	/**
	 * Static list shared by every part of the screen. Each map holds the same ten string keys
	 * parsed from the server: q_id, read_flag, subject, send_time, to_name, has_attachment,
	 * important_desc, to_user_id, detail_url and content. Getlist replaces it, while refresh,
	 * load-more, delete and markRead change it in place.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private MyListAdapter adapter;
	private AnimationDrawable anim;
	private ImageView loadinggif, mTopImageView;
	/**
	 * Index of the last visible row, kept up to date by onScroll and compared with the adapter
	 * count in onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	/**
	 * Created on the UI thread in onCreate, so runnables posted from background work run on the UI
	 * thread; it also delays MoreTask by 2000 ms.
	 */
	private Handler handler;

	/**
	 * Reads the saved session values, finds the views, wires the listeners, starts the loading
	 * animation and then starts Getlist. No adapter is set here, because Getlist.onPostExecute
	 * creates it once the data has arrived.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emaildraftbox);

		Shared = getSharedPreferences("login", Activity.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");

		weburl = getString(R.string.url_email_draftbox);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		// The footer is inflated without a parent; Getlist attaches it to the list only when the
		// first load returns 7 or more entries.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.emaillist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);

		httprequest = new HttpRequest();
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();

		mlistview.setBackToTopView(mTopImageView);
		actualListView = mlistview.getRefreshableView();
		// A pull-down runs a GetDataTask whose onPostExecute first does the base work (notify and
		// end the refresh animation) and then shows the toast with the count of new entries.
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetDataTask() {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						showtoast();
					}
				}.execute();
			}
		});
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading row replaces the more button at once, so repeated taps during the
				// delay cannot reach the button.
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
				// Waits 2000 ms and then starts MoreTask, which fetches in the background and
				// restores the buttons when it is done.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new MoreTask().execute();
					}
				}, 2000);
			}
		});

		// The AnimationDrawable built above is replaced by the image's own background; calling
		// stop before start restarts the frames from the first one.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start(); // 在页面打开时候就开始读取中gif动画效果

		// Getlist runs in the background, so adapter stays null until its onPostExecute runs with
		// at least one entry.
		new Getlist().execute();

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		density = dm.density;

		// 点击邮件打开详情
		actualListView.setOnItemClickListener(new ClickEvent());

		// 邮件被长按，弹出操作菜单
		actualListView.setOnItemLongClickListener(listViewLongClickListener);
		// 邮件列表滚动加载
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 设置多选模式
	}

	/*
	 * 把请求到的数据填充到mListItems
	 */
	private void toJson(String json) throws JSONException {
		// Runs on the UI thread from MoreTask.onPostExecute and appends each object of the
		// response to the end of mListItems in response order, then notifies the adapter. The
		// back-to-top button is shown when more than 14 entries were loaded before this page; for
		// example, 15 loaded entries show it.
		if (mListItems.size() > 14)
			mTopImageView.setVisibility(View.VISIBLE);
		// The server marks the end of the pages with the quoted JSON string NOMOREDATA. On it, the
		// scroll listener and the footer click listener are removed, so no further automatic loads
		// start, and the footer text says that everything is loaded.
		if (json.equals("\"NOMOREDATA\"")) {
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
		// Every element must carry all ten keys. getString throws JSONException on a missing key,
		// which MoreTask catches, and the entries appended before it stay in the list.
		JSONArray jArray = new JSONArray(json);
		int length = jArray.length();
		System.out.println("获取更多邮件的数量为：：：：：：：：：：：：：：：" + length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = jArray.getJSONObject(i);
			String q_id = jsonObj.getString("q_id");
			String read_flag = jsonObj.getString("read_flag");
			String subject = jsonObj.getString("subject");
			String send_time = jsonObj.getString("send_time");
			String to_name = jsonObj.getString("to_name");
			String has_attachment = jsonObj.getString("has_attachment");
			String important_desc = jsonObj.getString("important_desc");
			String to_user_id = jsonObj.getString("to_user_id");
			String detail_url = jsonObj.getString("detail_url");
			String content = jsonObj.getString("content");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("to_name", to_name);
			map.put("has_attachment", has_attachment);
			map.put("important_desc", important_desc);
			map.put("to_user_id", to_user_id);
			map.put("detail_url", detail_url);
			map.put("content", content);
			mListItems.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	/*
	 * 这里是下拉刷新的主要逻辑
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		/**
		 * Any failure in getRefresh is printed and dropped, and "OK" is returned in every case, so
		 * onPostExecute always ends the refresh animation.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try {
				getRefresh(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// onRefreshComplete hides the pull-down header; the notify redraws rows from
			// mListItems as they stand now.
			adapter.notifyDataSetChanged();
			mlistview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/*
	 * 重新绘制-刷新listview
	 */
	public void listViewRefresh() {
		// Runs the plain GetDataTask, which has no toast, so redraws after dialogs and detail
		// results fetch newer entries without showing a count.
		new GetDataTask().execute();
	}

	/*
	 * 判断listitemindex未读邮件时，将其定为已读邮件。
	 */
	public void isRead(int index) {
		// The q_id is read on the calling thread before the thread starts. The background thread
		// sends a PUT to the changeflag path and only logs an "OK" reply; the local read_flag is
		// not changed here.
		System.out.println("------------" + "正在执行标记已读邮件   isRead()" + " ------------");
		final String q_id = (String) mListItems.get(index).get("q_id");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String marksucceed = httprequest.putRequest(OaUrl + "/mobile/email/changeflag/id/" + q_id, Psession);
				if (marksucceed.equals("OK")) {
					System.out.println("标记成功！！！！！！！！！！！！！");
				}
			}
		}).start();
	}
	/*
	 * 删除邮件提示对话框
	 */
	public void deleteEmailDialog(final int position) {
		// The dialog keeps the map rather than the position, so the confirm handler finds the
		// entry's current index with indexOf. For example, an entry opened at position 3 is found
		// at 5 after a refresh has prepended two entries.
		final Map<String, Object> item = mListItems.get(position);
		AlertDialog alertDialog = new AlertDialog.Builder(emailDraftbox.this).setTitle("删除提示!").setIcon(android.R.drawable.ic_menu_delete).setMessage("确认删除此邮件吗？")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.out.println("点击删除！！！");
					int current = mListItems.indexOf(item);
					// deleteEmail reads q_id at this index synchronously, so it must run before
					// the remove below; the other order would send the q_id of the next entry.
					deleteEmail(current);
					mListItems.remove(current);
					listViewRefresh();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
		alertDialog.show();
	}

	/*
	 * 邮件删除情况下，在云端删除之
	 */
	public void deleteEmail(int index) {
		System.out.println("------------" + "正在执行标记已读邮件   isRead()" + " ------------");
		// Same pattern as isRead, but with the deleteoutbox path. The reply is only logged, and
		// the local list is left for the caller to change.
		final String q_id = (String) mListItems.get(index).get("q_id");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String deletesucceed = httprequest.putRequest(OaUrl + "/mobile/email/deleteoutbox/id/" + q_id, Psession);
				if (deletesucceed.equals("OK")) {
					System.out.println("删除成功！！！！！！！！！！！！！");
				}
			}
		}).start();
	}
	/*
	 * 点击某条邮件的触发事件
	 */
	public void itemClickEvent(View view,int position) {
		// Values are read back from the hidden TextViews that MyListAdapter filled, not from
		// mListItems, so view must be a row built by that adapter.
		TextView q_idText = (TextView) view.findViewById(R.id.q_idText);
		TextView to_nameText = (TextView) view.findViewById(R.id.from_nameText);
		TextView send_timeText = (TextView) view.findViewById(R.id.send_timeText);
		TextView subjectText = (TextView) view.findViewById(R.id.subjectText);
		TextView importantText = (TextView) view.findViewById(R.id.importantText);
		TextView to_user_idText = (TextView) view.findViewById(R.id.from_user_idText);
		TextView detail_urlText = (TextView) view.findViewById(R.id.detail_urlText);
		adapter.notifyDataSetChanged();
		String q_id = (String) q_idText.getText();
		String to_name = (String) to_nameText.getText();
		String send_time = (String) send_timeText.getText();
		String subject = (String) subjectText.getText();
		String important_desc = (String) importantText.getText();
		String to_user_id = (String) to_user_idText.getText();
		String detail_url = (String) detail_urlText.getText();
		// The full detail address is the prefix that getDetailAddress builds from OaUrl, followed
		// by the entry's relative detail_url.
		String detailurl = httprequest.getDetailAddress(OaUrl)
				+ detail_url;
		// 通过Intent把邮件信息传递给下一个页面
		Intent intent = new Intent(emailDraftbox.this, emailDraftboxview.class);
		intent.putExtra("q_id", q_id);
		intent.putExtra("position",position);
		intent.putExtra("to_name", to_name);
		intent.putExtra("send_time", send_time);
		intent.putExtra("subject", subject);
		intent.putExtra("important_desc", important_desc);
		intent.putExtra("to_user_id", to_user_id);
		intent.putExtra("detail_url", detailurl);
		startActivityForResult(intent, 10);
	}

	/*
	 * 标记相应list 为已读邮件
	 */
	private void markRead(int i) {
		// Only unread entries ("0") are replaced, with a new map that copies the other nine keys
		// and sets read_flag to "1" at the same index, so the next redraw drops the unread icon.
		// Any other flag value leaves the entry as it is.
		if (mListItems.get(i).get("read_flag").equals("0")) {
			Map<String, Object> newmap = new HashMap<String, Object>();
			newmap.put("q_id", mListItems.get(i).get("q_id"));
			newmap.put("subject", mListItems.get(i).get("subject"));
			newmap.put("send_time", mListItems.get(i).get("send_time"));
			newmap.put("to_name", mListItems.get(i).get("to_name"));
			newmap.put("has_attachment", mListItems.get(i).get("has_attachment"));
			newmap.put("important_desc", mListItems.get(i).get("important_desc"));
			newmap.put("read_flag", "1");
			newmap.put("to_user_id", mListItems.get(i).get("to_user_id"));
			newmap.put("detail_url", mListItems.get(i).get("detail_url"));
			newmap.put("content", mListItems.get(i).get("content"));
			mListItems.set(i, newmap);
		}
	}

	/*
	 * 获取邮件列表，用于初始化mListItems
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String http) throws Exception {
		// Runs on Getlist's background thread and always returns a new list. The list is empty for
		// the quoted NODATA reply and for the "IsLost" reply, which first opens the login screen
		// with a RELOGIN extra and finishes this screen.
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		String emaillist = httprequest.getDataList(http, Psession, "email", Uid);// 参数为：请求地址；该用户的cookin;要获取的数据页面的用户ID
		if (emaillist.equals("\"NODATA\"")) {
			return list;
		}
		if (emaillist.equals("IsLost")) {
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(this, login.class);
			startActivity(intent);
			finish();
			//如果用户登陆信息丢失，启动login界面，结束当前邮件列表页面。
			return list;
		}
		// Each element becomes one map in response order; a missing key throws out of the method,
		// and Getlist catches it.
		JSONArray jArray = new JSONArray(emaillist);
		int length = jArray.length();
		System.out.println("获取所有邮件的数量为：：：：：：：：：：：：：：：" + length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = jArray.getJSONObject(i);
			String q_id = jsonObj.getString("q_id");
			String read_flag = jsonObj.getString("read_flag");
			String subject = jsonObj.getString("subject");
			String send_time = jsonObj.getString("send_time");
			String to_name = jsonObj.getString("to_name");
			String has_attachment = jsonObj.getString("has_attachment");
			String important_desc = jsonObj.getString("important_desc");
			String to_user_id = jsonObj.getString("to_user_id");
			String detail_url = jsonObj.getString("detail_url");
			String content = jsonObj.getString("content");

			System.out.println("content=\n" + content);
			System.out.println("has_attachment===" + has_attachment);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("to_name", to_name);
			map.put("has_attachment", has_attachment);
			map.put("important_desc", important_desc);
			map.put("to_user_id", to_user_id);
			map.put("detail_url", detail_url);
			map.put("content", content);
			list.add(map);
		}
		return list;
	}

	/*
	 * 下拉刷新的时候执行的方法
	 */
	public void getRefresh(String http) throws Exception {
		// The head entry's q_id is sent as last_id so the server returns only newer entries; on an
		// empty list, get(0) throws, and GetDataTask catches and prints it.
		String last_id = (String) mListItems.get(0).get("q_id");
		System.out.println("LAST_ID=================================" + last_id);
		String emaillist = httprequest.getDataRefresh(http, Psession, "email", last_id);
		JSONArray jArray = new JSONArray(emaillist);
		// newsnum is set before the entries are added, so showtoast reports the count of the reply
		// even if the UI-thread insert has not run yet.
		newsnum = jArray.length();
		System.out.println("刷新邮件个数为：：：：：：：：：" + newsnum);
		final LinkedList<Map<String, Object>> fresh = new LinkedList<Map<String, Object>>();
		// Walks the response from last to first because each item goes in with addFirst, and the
		// batch is then put at the head of the list on the UI thread, so the response order
		// survives there. For example, a response of [A, B, C] is
		// added as C, then B, then A, and the list then starts A, B, C. The condition i + 1 > 0 is
		// the same as i >= 0.
		for (int i = newsnum - 1; i + 1 > 0; i--) {
			JSONObject jsonObj = jArray.getJSONObject(i);
			String q_id = jsonObj.getString("q_id");
			String read_flag = jsonObj.getString("read_flag");
			String subject = jsonObj.getString("subject");
			String send_time = jsonObj.getString("send_time");
			String to_name = jsonObj.getString("to_name");
			String has_attachment = jsonObj.getString("has_attachment");
			String important_desc = jsonObj.getString("important_desc");
			String to_user_id = jsonObj.getString("to_user_id");
			String detail_url = jsonObj.getString("detail_url");
			String content = jsonObj.getString("content");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("to_name", to_name);
			map.put("has_attachment", has_attachment);
			map.put("important_desc", important_desc);
			map.put("to_user_id", to_user_id);
			map.put("detail_url", detail_url);
			map.put("content", content);
			fresh.addFirst(map);
		}
		// Parsing stays on the background thread, but the list is changed only inside this posted
		// runnable, so the adapter always sees the list changed on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mListItems.addAll(0, fresh);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/*
	 * 上拉加载更多的数据
	 */
	public void getMore(String http) throws Exception {
		// The offset is the current item count as a string; for example, with 20 entries loaded it
		// asks for entries from "20". onActivityResult calls this directly, and the entries are
		// appended in response order.
		String emaillist = httprequest.getDataMore(http, Psession, "email", String.valueOf(mListItems.size())); // 在这里需要获取more数据
		System.out.println("`~~~~~~~~~~~~~~~~`" + String.valueOf(mListItems.size()));
		if (mListItems.size() > 14)
			mTopImageView.setVisibility(View.VISIBLE);

		// Same end-of-pages handling as in toJson: auto-loading and the footer click are switched
		// off and the footer shows that all items are loaded.
		if (emaillist.equals("\"NOMOREDATA\"")) {
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}

		JSONArray jArray = new JSONArray(emaillist);
		int length = jArray.length();
		System.out.println("获取更多邮件的数量为：：：：：：：：：：：：：：：" + length);
		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = jArray.getJSONObject(i);
			String q_id = jsonObj.getString("q_id");
			String read_flag = jsonObj.getString("read_flag");
			String subject = jsonObj.getString("subject");
			String send_time = jsonObj.getString("send_time");
			String to_name = jsonObj.getString("to_name");
			String has_attachment = jsonObj.getString("has_attachment");
			String important_desc = jsonObj.getString("important_desc");
			String to_user_id = jsonObj.getString("to_user_id");
			String detail_url = jsonObj.getString("detail_url");
			String content = jsonObj.getString("content");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("read_flag", read_flag);
			map.put("subject", subject);
			map.put("send_time", send_time);
			map.put("to_name", to_name);
			map.put("has_attachment", has_attachment);
			map.put("important_desc", important_desc);
			map.put("to_user_id", to_user_id);
			map.put("detail_url", detail_url);
			map.put("content", content);
			mListItems.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes both streams and returns
	 * the bytes; an empty stream gives an empty array.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		// 创建一个输出流对象
		byte[] buffer = new byte[1024];
		// 创建字符数组
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
			// 读取输入流写入到字节流中
		}
		outSteam.close(); // 关闭输出流
		inStream.close(); // 关闭输入流
		return outSteam.toByteArray(); // 返回字节数组
	}
	/*
	 * 显示刷新之后的新邮件的个数，通过自定义的toast显示
	 */
	public void showtoast() {
		// The toast uses its own layout with white text and sits at the top at full width, 50 dp
		// down. Its text is either the no-new-mail string or the count followed by the
		// item_newemail string; for example, 3 gives "3" and then that string.
		View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(toastRoot);
		TextView toastinfo = (TextView) (toastRoot.findViewById(R.id.toastinfo));
		if (newsnum == 0) {
			toastinfo.setText(getString(R.string.no_newemail));
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		} else {
			String newCountText = getString(R.string.item_newemail);
			toastinfo.setText(String.valueOf(newsnum) + newCountText);
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		}
		newsnum = 0;// 显示后将新邮件个数重置为0
	}

	public void OnBackToMain(View view) {
		this.finish();
	}

	/**
	 * Fetches the first page off the UI thread into the static mListItems. If the fetch throws,
	 * the field keeps its earlier value, which on first open is null.
	 */
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			try {
				mListItems = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			// A null list becomes empty, and the size then picks the layout: 0 shows the no-data
			// view, 1 to 6 sets the adapter without a footer, and 7 or more adds the load-more
			// footer before setAdapter, as ListView on older platform versions requires for
			// footers.
			anim.stop();
			layout.setVisibility(View.GONE);
			if (mListItems == null)
				mListItems = new LinkedList<Map<String, Object>>();
			try {
				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else if (mListItems.size() < 7) {
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				} else {
					System.out.println("actualListView的大小=====" + actualListView.getCount());
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * Loads the next page. onPreExecute swaps the more button for the loading row, doInBackground
	 * fetches by the current item count, and onPostExecute parses the reply through toJson and
	 * restores the button even when parsing fails.
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {

		// 如果需要在后台任务开始之前做些UI操作，可重写此方法
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return httprequest.getDataMore(OaUrl + weburl, Psession, "email", String.valueOf(mListItems.size()));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result); // 这里是对刚才UI操作的一个结束
			try {
				toJson(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Forwards the ListView's item position to itemClickEvent.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			itemClickEvent(view, i);

		}
	}
	/**
	 * Reads mListItems directly with no copy of its own, so every change to that list needs a
	 * notify before the next redraw. getItemId is just the position, and downX and currentX are
	 * shared by all rows.
	 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private float downX,currentX;
		
		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		} 

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mListItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int position1 = position;
			// convertView is ignored, so each call inflates a fresh row with its own listeners,
			// and the visibility defaults from the layout hold until the flags below turn views
			// on.
			View tempView = inflater.inflate(R.layout.emailitem, null);
			
			//装载删除按钮
			final Button btnDelete = (Button) tempView.findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("点击了弹出来的删除按钮-----------"+"position====" + position1);	
					deleteEmailDialog(position1);
				}
			});
			
			// Tells a tap from a swipe by horizontal travel. Touch-down records x and hides the
			// last revealed delete button. Touch-up with more than 10 px to the left reveals this
			// row's button, more than 10 px to the right hides it, and anything else sets isClick.
			// Touch-move applies the same rule at 15 px. For example, a press at x 200 released at
			// x 180 travels 20 px left, so the button shows and the click is ignored. It always
			// returns false, so the click listener still runs after touch-up and decides by
			// isClick.
			tempView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						System.out.println("MotionEvent.ACTION_DOWN");
						downX = motionEvent.getX();
						if (btnDel != null) {
							btnDel.setVisibility(View.GONE);
						}
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						System.out.println("ACTION_UP");
						currentX = motionEvent.getX();
						
						if (downX-currentX>10) {
							System.out.println("滑动了列表```X>U");
							isClick = false;//代表滑动了列表
							btnDelete.setVisibility(View.VISIBLE);
							overridePendingTransition(R.anim.slide_bottom_in, 0);
							btnDel = btnDelete;
							return false;
						}
						if (currentX-downX>10) {
							System.out.println("删除了列表```U>X");
							isClick = false;//代表滑动了列表
							btnDelete.setVisibility(View.GONE);
							return false;
						}						
						System.out.println("点击!!!"+"position====="+position1);
						isClick = true;//代表没滑动
						
						return false;
					} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
						System.out.println("ACTION_MOVE");
						currentX = motionEvent.getX();	
						if (downX - currentX > 15) {
							System.out.println("滑动了列表```X>U");
							isClick = false;//代表滑动了列表
							btnDelete.setVisibility(View.VISIBLE);
							btnDel = btnDelete;
							return false;
						} else if (currentX - downX > 15) {
							System.out.println("删除了列表```U>X");
							isClick = false;//代表滑动了列表
							btnDelete.setVisibility(View.GONE);
							return false;
						}

					} else {
						System.out.println("其他状态");
						return false;
					}
					System.out.println("达到最后");
					System.out.println("距离最上端-----" + actualListView.getScrollY());
					return false;
				}
			});
			
			//点击
			tempView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("MyAdapter中OnClickListener点击了--------"+ position1);					
					// Only a touch-up with 10 px or less of travel sets isClick, so the end of a
					// swipe does not open the detail screen.
					if (isClick) {
						System.out.println("真正成功点击邮件----------"+position1);
						itemClickEvent(v, position1);
					}
					
				}
			});
			// Returns false, so the row itself never consumes a long press.
			tempView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					System.out.println("view被长按```````");
					return false;
				}
			});
			ImageView iconUnread = (ImageView) tempView.findViewById(R.id.unread_flag);
			TextView to_nameText = (TextView) tempView.findViewById(R.id.from_nameText);
			TextView subjectText = (TextView) tempView.findViewById(R.id.subjectText);
			TextView send_timeText = (TextView) tempView.findViewById(R.id.send_timeText);
			TextView q_idText = (TextView) tempView.findViewById(R.id.q_idText);
			TextView importantText = (TextView) tempView.findViewById(R.id.importantText);
			TextView to_user_idText = (TextView) tempView.findViewById(R.id.from_user_idText);
			TextView detail_urlText = (TextView) tempView.findViewById(R.id.detail_urlText);
			ImageView attachView = (ImageView) tempView.findViewById(R.id.attachView);
			TextView contentText = (TextView) tempView.findViewById(R.id.contentText);
			to_nameText.setText((String) mListItems.get(position).get("to_name"));
			subjectText.setText((String) mListItems.get(position).get("subject"));
			send_timeText.setText((String) mListItems.get(position).get("send_time"));
			q_idText.setText((String) mListItems.get(position).get("q_id"));
			to_user_idText.setText((String) mListItems.get(position).get("to_user_id"));
			detail_urlText.setText((String) mListItems.get(position).get("detail_url"));
			contentText.setText((String) mListItems.get(position).get("content"));
			String read_flag = (String) mListItems.get(position).get("read_flag");
			String has_attachment = (String) mListItems.get(position).get("has_attachment");
			String important_desc = (String) mListItems.get(position).get("important_desc");

			// important_desc "1" and "2" select the two red labels, and any other value leaves the
			// label as the layout defines it. A read_flag of "0" shows the unread icon, and a
			// has_attachment of "1" shows the attachment icon.
			if (important_desc.equals("1")) {
				importantText.setVisibility(View.VISIBLE);
				importantText.setText(getString(R.string.important));
				importantText.setTextColor(Color.RED);
			}
			if (important_desc.equals("2")) {
				importantText.setVisibility(View.VISIBLE);
				importantText.setText(getString(R.string.verymuchimportant));
				importantText.setTextColor(Color.RED);
			}
			if (read_flag.equals("0")) {
				iconUnread.setVisibility(View.VISIBLE);
			}
			if (has_attachment.equals("1")) {
				attachView.setVisibility(View.VISIBLE);
			}
			return tempView;
		}
	}

	/**
	 * Handles only request code 10 from the detail screen. Result 5 carries readPositionList;
	 * result 4 carries the same list plus deletedPosition. A list refresh follows for any result
	 * code of that request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("emailOutbox  onActivityResult ");
		if (requestCode == 10) // 表示已经返回列表页
		{
			if (resultCode == 5) {
				ArrayList<Integer> datalist = data.getIntegerArrayListExtra("readPositionList");// 获取传递过来的已读位置的信息

				System.out.println("resultCode==emailview.ISREAD_RESULT_CODE---" + datalist);
				for (int i = 0; i < datalist.size(); i++) {
					int position = datalist.get(i);
					// A position past the loaded items first tries to load one more page, and
					// markRead is skipped for a position still out of reach.
					if (position > mListItems.size() - 1) {
						try {
							getMore(OaUrl + weburl);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (position < mListItems.size())
						markRead(position); // 将对应位置的邮件标记为已读
				}

			} else if (resultCode == 4) {
				// 删除邮件
				System.out.println("resultCode==emailview.DELETE_RESULT_CODE");
				ArrayList<Integer> datalist = data.getIntegerArrayListExtra("readPositionList");// 获取传递过来的已读位置的信息

				System.out.println("resultCode==emailview.ISREAD_RESULT_CODE---" + datalist);
				for (int i = 0; i < datalist.size(); i++) {
					int position = datalist.get(i);
					if (position > mListItems.size() - 1) {
						try {
							getMore(OaUrl + weburl);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (position < mListItems.size())
						markRead(position); // 将对应位置的邮件标记为已读
				}
				int deleteposition = data.getIntExtra("deletedPosition", 0);
				// The removal comes after the read marks, so the positions in readPositionList
				// refer to the list before removal; deletedPosition defaults to 0 when the extra
				// is missing.
				mListItems.remove(deleteposition);
			}
			listViewRefresh();
		}
	}

	// 实现OnScrollListener接口
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		System.out.println("距离最上端---onScroll--" + mlistview.getScrollY());
	}

	/**
	 * Load-more starts when the scroll has stopped and lastVisibleIndex equals the adapter count,
	 * one past the last data row in adapter terms; for example, with 20 entries, lastVisibleIndex
	 * must be 20. It then uses the same 2000 ms delay as the footer button.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// 滚动到底部并停止时加载更多
		if (lastVisibleIndex == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new MoreTask().execute();
				}
			}, 2000); // 延迟2秒后获取更多

		}
		System.out.println("距离最上端---onScrollStateChanged--" + mlistview.getScrollY());
	}
	/*
	 * 发新邮件的触发事件
	 */
	public void OnNewEmail(View view){
		Intent intent = new Intent(this, newemail.class);
		startActivity(intent);		
	}
	public final class ViewHolder {
		public TextView to_nameText;
		public TextView q_idText;
		public TextView subjectText;
		public TextView subject_colorText;
		public TextView click_count;
		public TextView send_timeText;
		public TextView importantText;
		public ImageView attachView;
	}
	
	@Override
	protected void onResume() {
		System.out.println("    emailOutbox---- onResume方法被调用——————————————");
		super.onResume();
	}

	@Override
	protected void onRestart() {
		System.out.println("    emailOutbox---- onRestart方法被调用——————————————");
		super.onRestart();
	}
	/**
	 * Returns false for every event, so it never consumes a touch.
	 */
	private View.OnTouchListener listViewTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			return false;
		}
	};
	

	/**
	 * The long-pressed entry's map is given to emailItemMenuDialog, and when the dialog closes,
	 * its isDelete and isRead flags decide what runs. Returning true consumes the long press.
	 */
	private AdapterView.OnItemLongClickListener listViewLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			System.out.println("邮件被长按，应弹出操作菜单。----");
			final Map<String, Object> item = mListItems.get(position);
			final emailItemMenuDialog dialog = new emailItemMenuDialog(emailDraftbox.this, mListItems.get(position));
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					System.out.println("``````````````邮件是否已读????????" + dialog.isRead());
					System.out.println("``````````````邮件是否删除????????" + dialog.isDelete());
					// The refresh is started before the delete or read action. The delete dialog
					// and isRead look the mail up again by its entry from the long press.
					listViewRefresh();
					if (dialog.isDelete()) {
						// indexOf finds the entry's current index, since the refresh started just
						// above may have prepended entries ahead of it.
						deleteEmailDialog(mListItems.indexOf(item));
					}
					if (dialog.isRead()) {
						isRead(mListItems.indexOf(item));
					}
				}
			});
			return true;// 消费本次长按事件，false则长按和点击都会触发
		}
	};
	/**
	 * Shared by all rows: each row's touch listener sets it on touch-up or touch-move, and each
	 * row's click listener reads it. It starts false.
	 */
	private boolean isClick = false;

}
