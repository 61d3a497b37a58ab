/*
 * Shows the notes of one category, named by the "q_id" intent extra, in a pull-to-refresh list.
 * The notes are fetched with getJsonArray on AsyncTask background threads, and the results are
 * copied into the shared note_list on the UI thread in onPostExecute. getList does the first load
 * from onResume. getRefresh replaces the list on a pull, after an edit in newnotes, after a delete
 * or on a "refresh" EventBus message, and getMoreList appends the next page. MyAdapter renders
 * note_list directly, so each change to it is followed by notifyDataSetChanged or a new adapter.
 */
package com.td.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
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
import com.android.TongDagov.newnotes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.utils.MessageEvent;
import com.td.utils.OkHttpEngine;
import com.td.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class noteslist extends BaseActivity implements View.OnClickListener {

	private static String phpsessidName = "GOASESSID"; //PHPSESSID 的 cookie 名
	private LinearLayout datanull, layout;
	private Button refreshBtn;
	private ProgressDialog mpDialog;
	private TextView moretext, textnull;
	private ListView noteslist_2;
	private AnimationDrawable anim;
	private SmartRefreshLayout smartRefreshLayout;
	private ImageView loadinggif, createNoteImg;
	private int lastVisibleIndex;
	/**
	 * These values are sent as the request's "A" parameter; getJsonArray adds a paging offset only
	 * for GETMORE_LIST.
	 */
	private static final String GET_LIST = "loadlist";
	private static final String REFRESH_LIST = "getnew";
	private static final String GETMORE_LIST = "getmore";
	private String Psession, Uid;
	private String OaUrl, weburl, deleteNoteUrl;
	private String type_id;
	private String noteTitle = "";
	/**
	 * Compared with the "code" field of the delete response.
	 */
	private static final String resultSuccess = "200";
	private MyAdapter mMyAdapter;
	private List<String> checked_list = new ArrayList<String>();
	/**
	 * Each map holds the strings note_id, content, color and edit_time; the adapter and both click
	 * listeners read it by list position.
	 */
	private List<Map<String, Object>> note_list = new ArrayList<Map<String, Object>>();

	private SharedPreferences Shared;
	private Handler handler;
	/**
	 * is_first_load stays true until getList finishes; hasEdited comes back from newnotes and
	 * tells onResume whether to reload.
	 */
	private boolean is_first_load = true;
	private boolean hasEdited ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteslist);
		// The category id arrives as "q_id" but is sent to the server and to newnotes as type_id.
		type_id = getIntent().getStringExtra("q_id");
		noteTitle = getIntent().getStringExtra("note_title");
		weburl =getString(R.string.url_get_note_list);
		deleteNoteUrl =getString(R.string.url_delete_note);
		// Missing preference keys yield empty strings, which then go unchanged into the URL,
		// cookie and "p" parameter.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");

		noteslist_2 = (ListView) findViewById(R.id.noteslist);
		datanull = (LinearLayout) findViewById(R.id.datanull);
		textnull = (TextView) findViewById(R.id.textnull);
		refreshBtn = (Button) this.findViewById(R.id.refreshbtn);//重新加载button
		moretext = (TextView) this.findViewById(R.id.textView1);//顶部tab
		layout = (LinearLayout) this.findViewById(R.id.linearLayout23);
		loadinggif = (ImageView) this.findViewById(R.id.imageView2);
		smartRefreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refresh_layout);
		createNoteImg= (ImageView) this.findViewById(R.id.create_note_img);
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		this.findViewById(R.id.btn_add).setOnClickListener(this);
		createNoteImg.setOnClickListener(this);

		moretext.setText(noteTitle);
		// With auto load-more on, reaching the end of the list fires onLoadMore, which starts
		// getMoreList.
		smartRefreshLayout.setEnableAutoLoadMore(true);
		//刷新动作
		smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				new getRefresh().execute();
			}
		});
		//加载更多动作
		smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				new getMoreList().execute();
			}
		});
		/*----------------------------------加载刷新动画------------------------------------*/
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		// mpDialog must exist before onResume, which may show it.
		InitProgress();
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		handler = new Handler();
		noteslist_2.setOnItemLongClickListener(new OnLongItemClick());
		noteslist_2.setOnItemClickListener(new OnItemClick());
		// Registration lets Event receive "refresh" messages; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}
	/*-------------------------------------进度条设置-------------------------------------*/
	private void InitProgress() {
		String message = getString(R.string.refreshing_please_wait);
		// The dialog is built here but shown only by onResume; every load task cancels it when
		// done.
		mpDialog = new ProgressDialog(this);
		mpDialog.setCanceledOnTouchOutside(false);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(message);
		mpDialog.setIndeterminate(false);
	}

	/*--------------------------------onResume初始化页面数据--------------------------------*/
	protected void onResume() {
		// The first resume always runs getList; later resumes reload only if newnotes reported an
		// edit.
		if(is_first_load){
			new getList().execute();
		}else {
			if(hasEdited) {
				mpDialog.show();
				new getRefresh().execute();
			}
		}
		super.onResume();
	}

	/*--------------------------------从服务器获取JSON数据--------------------------------*/
	private List<Map<String, Object>> getJsonArray(String atype) {
		String url = OaUrl + weburl;
		// Cookie value, e.g. Psession "abc" gives "GOASESSID=abc".
		String PHPSESSID = phpsessidName + "=" + Psession;
		HttpRequest hr = new HttpRequest();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		params.add(new BasicNameValuePair("A", atype));
		// Packs user id and session with a semicolon, e.g. Uid "7" and Psession "abc" give
		// "7;abc".
		params.add(new BasicNameValuePair("p", Uid + ";" + Psession));
		params.add(new BasicNameValuePair("type_id", type_id));
		if(atype.equals(GETMORE_LIST)){
			// The offset is the number of notes already held, as a string: with 20 notes shown it
			// sends "20".
			params.add(new BasicNameValuePair("CURRITERMS", note_list.size()+""));
		}
			// This blocks on the network, so it is only called from doInBackground.
			String jsonData = hr.getDataList(url, PHPSESSID, params);
			// The server's quoted markers mean no rows. An empty list, not null, is returned so
			// callers treat it as a successful empty result.
			if (jsonData.equals("\"NODATA\"") || jsonData.equals("\"NOMOREDATA\"")) {
				return items;
			}
				try {
					// A non-array reply or a missing key in any element discards the whole page
					// with null. getRefresh and getMoreList then keep the old list, and getList
					// shows the connection-failed panel.
					JSONArray jsonArray = new JSONArray(jsonData);
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, Object> item = new HashMap<String, Object>();
						JSONObject noteJson = jsonArray.getJSONObject(i);
						// The server's q_id for a note is stored under note_id.
						String note_id = noteJson.getString("q_id");
						String content = noteJson.getString("content");
						String edit_time = noteJson.getString("edit_time");
						String color = noteJson.getString("color");
						item.put("note_id", note_id);
						item.put("content", content);
						item.put("color", color);
						item.put("edit_time", edit_time);
						items.add(item);
					}
				} catch (Exception ee) {
					return null;
				}
			return items;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				noteslist.this.finish();
				break;
			case R.id.create_note_img:
				// A new note is opened with an empty q_id and request code 1.
				Intent intent = new Intent(noteslist.this, newnotes.class);
				intent.putExtra("type_id", type_id);
				intent.putExtra("q_id", "");
				startActivityForResult(intent,1);
				break;
			case R.id.btn_add:
				break;
			default:
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back closes the screen; returning true consumes every key event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			noteslist.this.finish();
		}
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// hasEdited changes only when newnotes returns data with result code 1; otherwise it keeps
		// its earlier value. onResume runs after this and reads it.
		if (data != null) {
			if(resultCode==1){
				hasEdited = data.getBooleanExtra("hasEdited", false);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The message is posted while this activity is still registered, so its own Event handler
		// receives it as well as any other subscribers.
		EventBus.getDefault().post(new MessageEvent("refresh"));
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(MessageEvent eventInfo){
		// Messages other than "refresh" are ignored.
		if(eventInfo.getMessage().equals("refresh")){
			 new getRefresh().execute();
		}
	}
	/**
	 * Row count and items come straight from note_list, so the adapter always reflects the list's
	 * current contents.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return note_list.size();
		}

		public Object getItem(int position) {
			return note_list.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.notesitem, null);
			TextView textContent = (TextView) convertView.findViewById(com.evtania.app.R.id.content);
			TextView textTime = (TextView) convertView.findViewById(R.id.edit_time);
			CardView cardView = (CardView) convertView.findViewById(R.id.card_view);

			// The stored color is a decimal index into NoteCategoryList.colorArray, e.g. "2"
			// selects colorArray[2], which Color.parseColor turns into the card color. A
			// non-numeric or out-of-range value throws.
			int colorValue = Integer.valueOf(note_list.get(position).get("color").toString());
			textTime.setText(note_list.get(position).get("edit_time").toString());
			textContent.setText(note_list.get(position).get("content").toString());
			cardView.setCardBackgroundColor(Color.parseColor(NoteCategoryList.colorArray[colorValue]));

				return convertView;
		}
	}

	private class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Intent intent = new Intent();
			intent.setClass(noteslist.this, newnotes.class);
			intent.putExtra("type_id", type_id);
			// All four stored fields go to newnotes with request code 0, which onActivityResult
			// does not check.
			intent.putExtra("q_id", note_list.get(position).get("note_id").toString());
			intent.putExtra("content", note_list.get(position).get("content").toString());
			intent.putExtra("edit_time", note_list.get(position).get("edit_time").toString());
			intent.putExtra("color", note_list.get(position).get("color").toString());
			startActivityForResult(intent,0);
		}
	}

	private class OnLongItemClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
									   long id) {
			// Cancel just closes the dialog; only confirm sends the delete.
			new AlertDialog.Builder(noteslist.this,com.evtania.app.R.style.Theme_AppCompat_Light_Dialog_Alert)
					.setTitle("是否删除该便签？")
					.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					})
					.setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog1, int which) {
							// The note id is read from note_list at the moment confirm is pressed,
							// using the long-pressed position.
							String url = OaUrl+deleteNoteUrl;
							String PHPSESSID = phpsessidName + "=" + Psession;
							FormBody formBody = new FormBody.Builder()
									.add("p", Uid + ";" +Psession)
									.add("q_id", note_list.get(position).get("note_id").toString())
									.build();
							// The post is asynchronous. A transport error is only logged, and the
							// list reloads only when the JSON reply's code equals resultSuccess.
							OkHttpEngine.getInstance(noteslist.this).asynPostHttp(url, formBody, PHPSESSID,new OkHttpEngine.ResultCallback(){
								@Override
								public void onError(Request request, Exception e) {
									Log.e("错误",e+"");
								}

								@Override
								public void onResponse(String response) throws IOException {
									Log.e("json",response);
									try {
										JSONObject jsonObject = new JSONObject(response);
										String code = jsonObject.getString("code");
										if(code.equals(resultSuccess)){
											ToastUtils.show(context,"删除成功");
											new getRefresh().execute();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
						}
					})
					.show();
			return true;
		}

	}

	/**
	 * Replaces the whole list. When the fetch returns null the old rows stay, but the refresh
	 * header and dialog are still closed.
	 */
	private class getRefresh extends AsyncTask<Void, Void, String> {
		private List<Map<String, Object>> fetched;
		@Override
		protected String doInBackground(Void... arg0) {
			 // GET_LIST is sent without an offset, so a refresh starts from the first page again.
			 fetched = getJsonArray(GET_LIST);
			return "OK";
		}
		@Override
		protected void onPostExecute(String result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			if (fetched != null) {
				note_list.clear();
				note_list.addAll(fetched);
			}
				// On the first call the adapter does not exist yet, so it is created and bound. On
				// later calls the existing one is notified. The pull-to-refresh header is closed
				// either way.
				if (mMyAdapter != null) {
					mMyAdapter.notifyDataSetChanged();
					smartRefreshLayout.finishRefresh();
				} else {
					smartRefreshLayout.finishRefresh();
					mMyAdapter = new MyAdapter(noteslist.this);
					noteslist_2.setAdapter(mMyAdapter);
					if (noteslist_2.getVisibility() == View.GONE) {
						noteslist_2.setVisibility(View.VISIBLE);
						datanull.setVisibility(View.GONE);
					}
				}
			// cancel dismisses the dialog whether or not onResume showed it.
			mpDialog.cancel();
			super.onPostExecute(result);
		}
	}

	/**
	 * Appends the next page. An empty page adds nothing but still closes the load-more footer.
	 */
	private class getMoreList extends AsyncTask<Void, Void, String> {
		private List<Map<String, Object>> fetched;
		@Override
		protected String doInBackground(Void... arg0) {
			fetched = getJsonArray(GETMORE_LIST);
			return "OK";
		}
		@Override
		protected void onPostExecute(String result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			if (fetched != null) {
				// New rows go after the existing ones, e.g. 20 held plus 10 fetched makes 30, and
				// the next request then sends "30".
				note_list.addAll(fetched);
			}
				if (mMyAdapter != null) {
					mMyAdapter.notifyDataSetChanged();
					smartRefreshLayout.finishLoadMore();
				} else {
					smartRefreshLayout.finishLoadMore();
					mMyAdapter = new MyAdapter(noteslist.this);
					noteslist_2.setAdapter(mMyAdapter);
					if (noteslist_2.getVisibility() == View.GONE) {
						noteslist_2.setVisibility(View.VISIBLE);
						datanull.setVisibility(View.GONE);
					}
				}
			mpDialog.cancel();
			super.onPostExecute(result);
		}
	}

	/**
	 * The result string separates a parse failure ("") from success ("OK"), which may still be
	 * empty.
	 */
	private class getList extends AsyncTask<Void, Void, String> {
		private List<Map<String, Object>> fetched;
		@Override
		protected String doInBackground(Void... arg0) {
			fetched = getJsonArray(GET_LIST);
			// Null here is a parse failure; an empty list from a no-data marker still counts as
			// "OK".
			if (fetched == null) {
				return "";
			}
			return "OK";
		}
		@Override
		protected void onPostExecute(String result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			if (fetched != null) {
				note_list.clear();
				note_list.addAll(fetched);
			}
			if (result.equals("OK")) {
				// With no notes, the empty panel is shown with its layout text and no retry
				// button. No adapter is created, so a later getRefresh builds one.
				if (note_list.size() == 0) {
					noteslist_2.setVisibility(View.GONE);
					datanull.setVisibility(View.VISIBLE);
					refreshBtn.setVisibility(View.GONE);
				} else {
					mMyAdapter = new MyAdapter(noteslist.this);
					noteslist_2.setAdapter(mMyAdapter);
					noteslist_2.setVisibility(View.VISIBLE);
					datanull.setVisibility(View.GONE);
				}
			} else if (result.equals("")) {
				noteslist_2.setVisibility(View.GONE);
				datanull.setVisibility(View.VISIBLE);
				// On failure, the empty panel shows the connection message and a retry button. The
				// button restarts the animation, clears the list and runs getList again.
				textnull.setText(getString(R.string.connection_failed));
				refreshBtn.setVisibility(View.VISIBLE);
				refreshBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							anim.start();
							layout.setVisibility(View.VISIBLE);
							note_list.clear();
							new getList().execute();
					}
				});
			}
			// This is cleared whatever the outcome, so later resumes never rerun getList; after a
			// failure only the retry button does.
			is_first_load=false;

			super.onPostExecute(result);
			// Closes the refresh header in case a pull began while the first load was running.
			smartRefreshLayout.finishRefresh();

		}
	}
}
